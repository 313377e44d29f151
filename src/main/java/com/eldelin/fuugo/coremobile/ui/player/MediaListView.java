/*
 * Defines a list of a section's content items. Callers set its section, move focus to an item,
 * listen for focus and selection, and control visibility, enablement, animation and reset.
 */
package com.eldelin.fuugo.coremobile.ui.player;

import android.view.animation.Animation;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView;

@Deprecated
public interface MediaListView {
    @Deprecated
    void setCallbackDuringFling(boolean enabled);

    void setVisible(boolean visible);

    void refresh();

    @Deprecated
    void setMediaItemFocusListener(SectionView.MediaItemFocusListener listener);

    void setEnabled(boolean enabled);

    void startAnimation2(Animation anim);

    void setFocusToItem(ContentItem item);

    /**
     * Listener types come from SectionView, so selections are reported through that class's
     * callback contract.
     */
    void setMediaItemSelectionListener(SectionView.MediaItemSelectionListener listener);

    void setSection(Section section);

    void reset();

    @Deprecated
    ContentItem getSelectedMediaItem();
}
