package com.eldelin.fuugo.playback.model;

/**
 * Represents a video for playback that requires authorization.
 */
public interface ProtectedItem extends MediaItem {
  /**
   * Identifies the subscription that authorizes this item.
   */
  public String getSubscriptionId();
}
