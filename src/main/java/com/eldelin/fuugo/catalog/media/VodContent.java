package com.eldelin.fuugo.catalog.media;

import java.util.Date;

/**
 * Extends the ConentItem class by the properties
 * that are specific for Video on demand.
 */
public interface VodContent extends ContentItem {
  public boolean isDownloaded();
  public boolean isLiked();
  public boolean isPinned();
  public boolean isDisliked();
  public boolean isPlayable();
  public Date getExpiryDate();
  /** 
   * Provides information about the asset is new.
   */
  public boolean isNew();
}
