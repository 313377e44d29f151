/*
 * Callback for a section's new selected state; it also receives a listener.
 */
package com.eldelin.fuugo.callbacks;

import com.eldelin.fuugo.catalog.media.ContentItem;

public interface SectionSelectionListener {

  void onSectionSelected(SectionSelectionListener listener,
      ContentItem section,
      boolean selected);
}
