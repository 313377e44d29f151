package com.eldelin.fuugo.catalog.sections;

import com.eldelin.fuugo.catalog.media.ContentItem;

import java.util.Vector;

/**
 * Live screen section.
 */
public class LiveSection extends Section {
  private boolean hasEpg = false;

  /**
   * Children are handed to the base section as given; the EPG flag starts false until setHasEpg is
   * called.
   */
  public LiveSection(ContentItem.ContentType type,
      int id,
      String url,
      Vector<ContentItem> childrens) {
    super(type, id, url, childrens);
  }

  @Override
  public String toString() {
    // Shows title, numeric id and EPG flag for logging; the title comes from the TITLE property.
    return "LiveSection@name=" +
        getProperty(ContentItem.MetadataKey.TITLE) +
        ", id= " + getNumericId() +
        ", hasEpg=" + hasEpg;
  }

  /**
   * Get info whether the channel has EPG.
   */
  public boolean getHasEpg() {
    return hasEpg;
  }

  /**
   * Set new value for `hasEpg`.
   */
  public void setHasEpg(boolean hasEpg) {
    this.hasEpg = hasEpg;
  }
}
