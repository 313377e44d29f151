/*
 * Declares the two playback commands, play and pause, handed to callbacks.
 */
package com.eldelin.fuugo.playback.model;

/**
 * Controls playback.
 */
public interface PlaybackControls {
  void play();
  void pause();
}
