/*
 * A UI cell showing one section, with its selection, focus, position and redraw.
 */
package com.eldelin.fuugo.callbacks;

import com.eldelin.fuugo.catalog.media.ContentItem;

public interface SectionCell {
  boolean isSelected();
  boolean isFocused();
  int getPosition();
  ContentItem getSection();
  void refresh();
}
