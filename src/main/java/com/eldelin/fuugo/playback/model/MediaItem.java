package com.eldelin.fuugo.playback.model;

import java.io.Serializable;
import java.util.Vector;

/**
 * Represents a volatile or persistent video for playback or other use.
 */
public interface MediaItem extends Serializable {

  @Deprecated
  int getId();

  String getExternalId();
  
  String getUniqueId();
  
  Vector<QualityUrl> getQualities();
  
  QualityUrl getSelectedQuality();
  
  MediaInfo2 getInfo();
  
  /**
   * Stores a free-form state string on the item.
   */
  void setState(String state);
}
