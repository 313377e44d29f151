/*
 * Holds seek and autoplay settings for one stream URL; it is serializable because QualityUrl,
 * itself serializable, keeps a non-transient reference to it.
 */
package com.eldelin.fuugo.playback.model;

import java.io.Serializable;

public class PlayerParam implements Serializable {
  /**
   * The three ways a stream may allow seeking, stored in seekMode.
   */
  public static enum SeekMode { NOT_SEEKABLE, NATIVE, BACKEND };
  
  private long seekPosition;
  private SeekMode seekMode;
  private boolean seekEnabled;
  private boolean autoplay;

  @Override
  public String toString() {
    return "PlayerParam@" + "seek=" + seekMode + ", duration=" + seekPosition;
  }

  public void setSeekPosition(long seekPosition) {
    this.seekPosition = seekPosition;
  }
  
  public long getSeekPosition() {
    return seekPosition;
  }

  public SeekMode getSeekMode() {
    return seekMode;
  }

  public boolean isSeekEnabled() {
    return seekEnabled;
  }

  public boolean isAutoplay() {
    return autoplay;
  }
  
}
