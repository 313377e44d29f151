/*
 * Binds sections to holders, reloads, reports idleness, manages selection listeners, and decides
 * whether a section may be opened.
 */
package com.eldelin.fuugo.callbacks;

import com.eldelin.fuugo.catalog.media.ContentItem;

public interface SectionController {
  void bindSection(ContentItem section, Object holder);

  void reload();

  boolean isIdle();

  void addListener(SectionSelectionListener l);

  void removeListener(SectionSelectionListener l);

  boolean canOpen(ContentItem section);

  void openSection(ContentItem section);
}
