/*
 * A Section that keeps a reference to another ContentItem, the container it represents. toString
 * prints both titles.
 */
package com.eldelin.fuugo.catalog.sections;

import com.eldelin.fuugo.catalog.media.ContentItem;

import java.util.Vector;

/**
 * Placeholder section for a container whose content is not yet loaded.
 */
public class LoadMoreSection extends Section {
  private final ContentItem container;

  public LoadMoreSection(ContentItem container,
      int id,
      String url,
      Vector<ContentItem> childrens) {
    // The type is always PLAYLIST, whatever type the container has.
    super(ContentItem.ContentType.PLAYLIST, id, url, childrens);
    this.container = container;
  }

  @Override
  public String toString() {
    // Reads the container's title, so a null container makes this throw NullPointerException.
    return "LoadMoreSection@name=" +
        getProperty(ContentItem.MetadataKey.TITLE) +
        ", container=" + container.getProperty(ContentItem.MetadataKey.TITLE);
  }

  public ContentItem getContainer() {
    return this.container;
  }
}
