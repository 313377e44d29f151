/*
 * An entry with a rank, a display label and a count.
 */
package com.eldelin.fuugo.catalog.media;

public interface Rankable {

  public int getRank();

  public String getLabel();

  public int getCount();
}
