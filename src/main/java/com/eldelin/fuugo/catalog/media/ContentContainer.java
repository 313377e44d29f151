/*
 * A ContentItem holding children in an indexed Vector, with adding, expanding, reloading, a title
 * and a navigability flag.
 */
package com.eldelin.fuugo.catalog.media;

import java.util.Vector;

public interface ContentContainer extends ContentItem {

  public ContentItem getChild(int index);

  public void setExpanded(boolean expanded);

  public void addChild(ContentItem item);

  public Vector<ContentItem> getChildren();

  public void reload();
  
  public boolean isNavigable();
  
  public String getTitle();
}
