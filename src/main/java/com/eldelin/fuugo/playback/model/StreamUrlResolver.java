package com.eldelin.fuugo.playback.model;

import java.io.Serializable;

public interface StreamUrlResolver extends Serializable {
  /**
   * Resolves a stream url for the given item.
   */
  public String accepts(ProtectedItem protectedItem);
  
  /**
   * Returns a message for the given item.
   */
  public String getMessageFor(ProtectedItem protectedItem);
  
}
