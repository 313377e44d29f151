package com.eldelin.fuugo.playback.model;

import android.net.Uri;

/**
 * Receives callbacks from {@link PlayerSession}.
 */
public interface PlayerCallback {
  /**
   * erroredUrl identifies the stream that failed.
   */
  void onError4(MediaItem item, int errorCode, String errorText, String erroredUrl);
  
  void onPlaybackStart(MediaItem item, Uri uri, long duration, PlaybackControls controls);
  
  /**
   * @return true when playback is complete
   */
  @Deprecated
  boolean isPlaybackComplete();
}
