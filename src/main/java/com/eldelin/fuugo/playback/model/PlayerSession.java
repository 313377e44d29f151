package com.eldelin.fuugo.playback.model;

import java.util.Vector;

/**
 * Controls playback. Fetched from {@link Player} 
 */
public interface PlayerSession {
  public void addListener(PlayerCallback listener);
  public void removeListener(PlayerCallback listener);
  public void playVideo(MediaItem media);
  void playVideoAt(MediaItem media, long time);
  public void setPlaylist(Vector<MediaItem> playlist);
  public String getSessionId();
  /**
   * Formats a seconds/duration pair as display text.
   */
  String formatProgress(int seconds, int duration);
  /**
   * @return position/progress of current item
   */
  long getPosition();
}
