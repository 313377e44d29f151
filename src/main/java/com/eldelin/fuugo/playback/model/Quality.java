/*
 * Quality levels a stream URL is tagged with; VideoFactory defaults to AUTO.
 */
package com.eldelin.fuugo.playback.model;

  public enum Quality {
    LOW,
    HIGH,
    AUTO
  };
