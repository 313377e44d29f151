/*
 * A ContentContainer for a channel schedule. It has a channel name, a settable start and end date
 * window, a loaded flag, and lookups of the current, next and time-ranged Program entries.
 */
package com.eldelin.fuugo.catalog.media;

import java.util.Date;
import java.util.Vector;

public interface EpgChannel extends ContentContainer {

  public String getChannelName();

  public Date getStartDate();

  public void setStartDate(Date start);
  
  public void setEndDate(Date end);

  public boolean isLoaded();

  public Date getEndDate();

  public Program getCurrentProgram();

  public Program getNextProgram();

  public Vector<Program> getProgramsBetween(Date start, Date end);

}
