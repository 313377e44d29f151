/*
 * Resolves a DataAddress against the pages given to setPages and reports the result through a
 * Callback. resolveContent picks a path by selection level; sections and items are looked up with
 * findSection, and focusable children the loader can open are opened first. Opened items report
 * back later through onSectionSelected, which reaches this resolver only after a resolve has
 * registered it with the loader. setPages and setCallback must be called before resolving.
 */
package com.eldelin.fuugo.core.utils;

import android.util.Log;

import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;

import java.util.Vector;

@Deprecated
public class DataAddressResolver implements SectionSelectionListener {

    /**
     * Called on every section and item path, found or not, so it must be set before resolveContent
     * or onSectionSelected runs.
     */
    private Callback callback;
    /**
     * When true, containers are expanded while a load is under way and collapsed once it reports
     * or turns out to be unnecessary.
     */
    private boolean showLoading = false;
    /**
     * Stays null until setPages; findSection then logs and returns null, which the resolve paths
     * turn into an error callback.
     */
    private Vector<Page> pages = null;

    private SectionController contentLoader = new MediaItemLoader();

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPages(Vector<Page> pages) {
        this.pages = pages;
    }

    public boolean hasPages() {
        return pages != null;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * Detaches this resolver before reloading, so results of the reload are not delivered here;
     * resolving a section or item registers it again.
     */
    public void load() {
        contentLoader.removeListener(this);
        contentLoader.reload();
    }

    /**
     * Returns the first page whose id matches, or null; unlike findSection it does not check for a
     * missing page list.
     */
    public Page findPage(DataAddress address) {
        Page page = null;
        for (Page p : pages) {
            if (p.getId() == address.getPageId()) {
                page = p;
                break;
            }
        }

        return page;
    }

    public com.eldelin.fuugo.e.a.homescreen.Section findSectionFor(DataAddress address) {
        return findSection(address.getPageId(), address.getSectionId());
    }

    /**
     * Level 0 is a page, 1 a section, and every other value, negatives included, is handled as an
     * item address.
     */
    public void resolveContent(DataAddress address) {
        Log.i("DataAddressResolver", "resolveContent() - " + address);
        int level = address.getSelectionLevel();
        if (level == 0) {
            resolveByPage(address);
        }
        else if (level == 1) {
            resolveBySection(address);
        }
        else {
            resolveByItem(address);
        }
    }

    // page-level addresses are only logged
    private void resolveByPage(DataAddress address) {
        Log.i("DataAddressResolver", "resolveByPage()");
    }

    private void resolveBySection(DataAddress address) {
        Section section = findSection(address.getPageId(), address.getSectionId());
        Log.i("DataAddressResolver", "resolveBySection() - " + section);

        if (section != null) {

            Vector<ContentItem> children = section.getChildren();
            boolean itemsLoaded = true;

            contentLoader.addListener(this);
            for (ContentItem item : children) {
                if (showLoading && (item instanceof ContentContainer)) {
                    ((ContentContainer) item).setExpanded(true);
                }
                // Each openable focusable child starts its own load, and each reports separately
                // through onSectionSelected.
                if (item.isFocusable() && contentLoader.canOpen(item)) {
                    Log.i("DataAddressResolver", "... needs to be loaded first: " + item);
                    contentLoader.openSection(item);
                    itemsLoaded = false;
                }
            }
            // firstElement cannot fail here, since itemsLoaded only turns false inside the loop,
            // so at least one child exists. A non-empty section needing no loads goes to
            // showSection.
            if (!itemsLoaded) callback.showItem(children.firstElement());
            else if (children.size() > 0) {
                callback.showSection(section);
            }
            else {
                callback.showError("INTERNAL ERROR: section contains no data!");
            }
        }
        else {
            callback.showError("INTERNAL ERROR: unable to find section!");
        }
    }

    private void resolveByItem(DataAddress address) {
        ContentItem item = findMediaItem(address.getPageId(), address.getSectionId(), address.getContentId());
        Log.i("DataAddressResolver", "resolveByItem() - " + item);
        if (item != null) {
            if (showLoading && (item instanceof ContentContainer)) {
                ((ContentContainer) item).setExpanded(true);
            }
            if (item.isFocusable()) {
                Log.i("DataAddressResolver", "... needs to be loaded first: " + item);
                // A focusable item the loader cannot open, and that no queued load brings, is
                // shown as already loaded.
                if (contentLoader.canOpen(item)) {
                    contentLoader.addListener(this);
                    contentLoader.openSection(item);
                    // Shown at once while the load runs; the finished item arrives later through
                    // onSectionSelected.
                    callback.showItem(item);
                }
                else if (contentLoader.isIdle()) {
                    // Nothing is queued: no load of this item is under way, so no result will
                    // follow. A queued load of it reports through onSectionSelected instead.
                    if (showLoading && (item instanceof ContentContainer)) {
                        ((ContentContainer) item).setExpanded(false);
                    }
                    callback.showLoadedItem(item);
                }
            }
            else {
                callback.showLoadedItem(item);
            }
        }
        else {
            callback.showError("INTERNAL ERROR: unable to find content: " + address);
        }
    }

    private Section findSection(int pageId, int sectionId) {
        Section s = null;
        if (pages != null) {
            // The label lets a match leave both loops, so with repeated ids the first matching
            // section of the first matching page wins; a section with the right id but of another
            // Section type is skipped.
            page_loop: for(Page p : pages) {
                if (p.getId() == pageId) {
                    for(com.eldelin.fuugo.e.a.homescreen.Section sOg : p.getSections()) {
                        if (sOg.getNumericId() == sectionId && sOg instanceof Section) {
                            s = (Section)sOg;
                            break page_loop;
                        }
                    }
                }
            }
            if (s == null) {
                Log.w("DataAddressResolver", "findSection() - WARNING - unable to find Section: " + pageId + ", " + sectionId);
            }
        }
        else {
            Log.w("DataAddressResolver", "findSection() - ERROR - you must call setPages() first!");
        }
        return s;
    }

    private ContentItem findMediaItem(int pageId, int sectionId, int contentId) {
        ContentItem item = null;
        Section section = findSection(pageId, sectionId);
        if (section != null) {
            // Still null when the section has no child with this id, which resolveByItem reports
            // as missing content.
            item = section.getChild(contentId);
        }
        else {
            Log.w("DataAddressResolver", "findMediaItem() - WARNING - unable to find Section: " + pageId + ", " + sectionId);
        }
        return item;
    }

    //--------------------------------------------------------------
    // an item has finished loading - show it or report the failure

    @Override
    public void onSectionSelected(SectionSelectionListener observer, ContentItem item, boolean selected) {
        // Collapses the container opened for loading, then shows it when selected is true or
        // reports the failure with the item's title.
        Log.i("DataAddressResolver", "onLoaded() - " + item);
        if (showLoading && (item instanceof ContentContainer)) {
            ((ContentContainer)item).setExpanded(false);
        }
        if (selected) {
            callback.showLoadedItem(item);
        }
        else {
            callback.showError("INTERNAL ERROR: search failed: " + item.getProperty(ContentItem.MetadataKey.TITLE));
        }
    }

    //--------------------------------------------------------------

    public interface Callback {

        /**
         * showItem receives something still loading, showLoadedItem content that is ready, and
         * showError a message for a failed lookup or load.
         */
        public void showSection(Section section);
        public void showItem(ContentItem container);
        public void showError(String message);
        public void showLoadedItem(ContentItem contentItem);
    }
}
