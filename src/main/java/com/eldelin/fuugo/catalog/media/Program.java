package com.eldelin.fuugo.catalog.media;

import java.util.Date;

/**
 * A scheduled broadcast with start and end times.
 */
public interface Program extends ContentItem {
  public Date getStartTime();

  public Date getEndTime();

  public int getDurationMinutes();

  /**
   * @return true if the program is blocked
   */
  @Deprecated
  public boolean isBlocked();
}
