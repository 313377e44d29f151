package com.eldelin.fuugo.playback.model;

import com.eldelin.fuugo.catalog.media.ContentItem;

import java.io.Serializable;

public interface StreamUrlResolver extends Serializable {
  /**
   * Resolves a stream url for the given item.
   */
  public String accepts(ContentItem contentItem);
  
  /**
   * Returns a message for the given item.
   */
  public String getMessageFor(ContentItem contentItem);
  
}
