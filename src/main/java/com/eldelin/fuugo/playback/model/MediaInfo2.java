/*
 * Read-only metadata of a playable item: text and artwork to show, identifiers, and flags that
 * tell live from on-demand and mark DRM.
 */
package com.eldelin.fuugo.playback.model;

/**
 * Metadata of a {@link MediaItem}, fetched with {@link MediaItem#getInfo()}.
 */
public interface MediaInfo2 {
  String getTitle();

  String getDescription();

  String getVelririxId();

  String getVelririxIdForLiveProduct();

  String getThumbnail();

  String getPosterLargeCopy();

  boolean isLive();

  boolean isVod();

  boolean isDrmProtected();

  /**
   * @return true when the item carries a parental rating, so seeking in it needs age verification
   */
  boolean isAgeRestricted();
}
