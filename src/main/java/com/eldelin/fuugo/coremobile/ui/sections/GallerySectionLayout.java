/*
 * Displays a section's child content items in a horizontal Gallery, with an optional title, a
 * decoration foreground and a placeholder when there is nothing to show. Inflation must come
 * first, because onFinishInflate assigns the gallery that most methods use without a null check.
 * setSection must then run before reset, because setSection creates the adapter that reset and the
 * height update dereference. It picks an adapter by tile style, applies decoration, sizes the
 * content root and updates the title. reset fills the adapter directly or starts an asynchronous
 * load, and loaded content comes back through onSectionSelected, which either replaces the items
 * or refreshes the matching row.
 */
package com.eldelin.fuugo.coremobile.ui.sections;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.e.a.homescreen.MixedSection;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.coremobile.R;
import com.eldelin.fuugo.coremobile.ui.LoadMoreListener;
import com.eldelin.fuugo.coremobile.ui.MediaItemLayouts;
import com.eldelin.fuugo.coremobile.ui.adapter.MediaItemAdapter;
import com.eldelin.fuugo.coremobile.ui.adapter.ProductAdapter;
import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.utils.Size;

import java.util.Vector;

public class GallerySectionLayout extends LinearLayout implements SectionView, SectionSelectionListener {

    //============ PRIVATE

    private Gallery gallery;
    /**
     * Replaced by a new instance on every setSection and null before the first call; attachAdapter
     * checks for null before handing it to the gallery.
     */
    private MediaItemAdapter adapter;
    private Section section = null;
    /**
     * Only when true does scrollToCenter move the initial selection.
     */
    private boolean focusToCenter = false;
    private LoadMoreListener loadMoreListener = null;
    /**
     * Comes from the supportsDecorations XML attribute and defaults to false, so applyDecoration
     * does nothing unless the layout opts in.
     */
    private boolean supportsDecorations = false;
    private ImageView emptyImage;
    /**
     * Passed to setLoadingEnabled on each adapter that createAdapter builds, and on the current
     * adapter whenever setCaptionsVisible runs.
     */
    private boolean captionsVisible = true;
    /**
     * When true, a click or setFocusToItem also marks the item as highlighted in the adapter.
     */
    private boolean activeOnSelection = false;

    //============
    //============ CREATION

    public GallerySectionLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The styled attributes must be recycled once read; supportsDecorations is the only value
        // taken from them.
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.SectionLayout);
        supportsDecorations = ta.getBoolean(R.styleable.SectionLayout_supportsDecorations, false);
        ta.recycle();
    }

    //============
    //============ LIFECYCLE

    /**
     * Looks up the child views once the layout has been inflated.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Until this assignment runs, the methods that call gallery directly would hit a null
        // reference.
        gallery = (Gallery) findViewById(R.id.section_gallery);

        View emptyView = findViewById(R.id.gallery_empty_view);
        // The Gallery shows this view by itself whenever the adapter reports no items.
        gallery.setEmptyView(emptyView);

        // Covers the case where setSection ran before inflation: attachAdapter skipped then
        // because gallery was still null, so the adapter is attached here instead.
        attachAdapter();

        // Gap between items is twice the shared horizontal spacer; for a spacer of 4 px the gap is
        // 8 px.
        gallery.setSpacing(2 * ScreenMetrics.getInstance().mediaItemHorizontalSpacer);

        emptyImage = (ImageView) findViewById(R.id.empty_section_image);
    }

    /**
     * Sets data for this section.
     */
    @Override
    public void setSection(Section section) {

        // apply STATE from section!
        this.section = section;

        // createAdapter has to run before updateHeight2, which passes the computed metric to
        // adapter.setConfig.
        createAdapter();
        applyDecoration();
        updateHeight2();
        updateTitle();
    }

    @Override
    public Section getSection() {
        return section;
    }

    /**
     * Requires setSection to have run first, since both section and adapter are dereferenced.
     */
    public void reloadItems() {
        adapter.setItems(section.getChildren());
    }

    @Override
    public String toString() {
        return "GallerySectionLayout@" + section;
    }

    // ============ public API

    public void setUnselectedAlpha(float f) {
        gallery.setUnselectedAlpha(f);
    }

    public void setActiveOnSelection(boolean bol) {
        activeOnSelection = bol;
    }

    // ============ private implementation

    private void createAdapter() {
        Section.TileStyle tileStyle = section.getTileStyle();

        // Only these two promo product tile styles get a ProductAdapter; every other style uses
        // the plain MediaItemAdapter.
        if (tileStyle == Section.TileStyle.ENORMOUS_PROMO_PRODUCT ||
            tileStyle == Section.TileStyle.LARGE_PROMO_PRODUCT_L15) {
            adapter = new ProductAdapter(getContext());
        } else {
            adapter = new MediaItemAdapter(getContext());
        }

        adapter.setBackgroundResource(R.drawable.selector_media_item_gallery);
        // Registers this layout as the adapter's external listener.
        adapter.setExternalListener(this);

        adapter.setLoadingEnabled(captionsVisible);

        // Replaces any adapter from an earlier setSection once the gallery exists.
        attachAdapter();
    }

    private void attachAdapter() {
        if (gallery != null && adapter != null) {
            gallery.setAdapter(adapter);
        }
    }

    private void applyDecoration() {
        if (supportsDecorations) {
            if (section != null && section.hasFlags()) {
                Log.i("GallerySectionLayout", "initDecoration() - " + section.getFlags() + ", " + this);
                FrameLayout root = (FrameLayout) findViewById(R.id.section_gallery_content_root);
                // The section's flags value is used as a drawable resource id and set as the
                // foreground of the content root.
                root.setForeground(getResources().getDrawable(section.getFlags()));
            }
        }
    }

    public void setTitleVisible(boolean visible) {
        // The title view may be absent from the layout, so every lookup checks for null.
        TextView view = (TextView) findViewById(R.id.textView);

        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void updateTitle() {
        if (section != null) {

            TextView view = (TextView) findViewById(R.id.textView);
            if (view != null) {

                String title = section.getProperty(ContentItem.MetadataKey.TITLE);

                // hide if empty or already hidden
                if (title.isEmpty() || view.getVisibility() == View.GONE) {
                    view.setVisibility(View.GONE);
                }

                // otherwise show
                else {
                    view.setText(title);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updateHeight2() {
        if (section != null) {

            // Tile style and section extras pick the metric, which sets both the adapter's item
            // config and the measured item size.
            Metric metric = ScreenMetrics.getInstance().getMetric2(getContext(), section.getTileStyle(), section.getExtras());
            Log.i("GallerySectionLayout", "updateHeight() - " + metric);

            adapter.setConfig(metric);

            Size size = MediaItemLayouts.measureItem(getContext(), metric);
            View root = findViewById(R.id.section_gallery_content_root);
            // Only the height is changed, set to the measured item height so the row fits exactly
            // one item tall.
            root.getLayoutParams().height = size.height;
        }
    }

    @Override
    public void setMediaItemSelectionListener(final MediaItemSelectionListener selectionListener) {
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used as an index into the section's children, not into the
                // adapter, so it relies on the two lists lining up; the empty check skips clicks
                // on the background placeholder shown for sections with no children.
                if (section != null) {
                    Vector<ContentItem> v = section.getChildren();
                    if (!v.isEmpty()) {
                        ContentItem item = v.elementAt(position);
                        selectionListener.onItemSelected(item);

                        if (activeOnSelection) {
                            adapter.setHighlightedItem(item);
                        }
                    }
                }
            }
        });
    }

    public void setMediaItemFocusListener(final MediaItemFocusListener focusListener) {

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Like the click handler, this looks up the focused item by position in the
                // section's children.
                if (section != null && !section.getChildren().isEmpty()) {
                    ContentItem i = section.getChildren().elementAt(position);
                    focusListener.onItemFocused(i);

                    if (loadMoreListener != null) {
                        // check for end of list: if the last item is selected, load more!
                        if ( i == section.getChildren().lastElement() ) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Deprecated
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void reset() {
        Log.i("GallerySectionLayout", "start() - " + this);

        if (section != null) {
            // The empty-section image is hidden on each reset, before any items are loaded.
            emptyImage.setVisibility(View.GONE);

            if (section instanceof MixedSection) {

                MixedSection mixedSection = (MixedSection) section;
                // A focusable MixedSection is loaded through its SectionController, with this
                // layout registered as the listener; the reply arrives in onSectionSelected.
                if (mixedSection.isFocusable()) {
                    SectionController sectionController = mixedSection.getPlaylistData();
                    if (sectionController != null) {
                        sectionController.addListener(this);
                        sectionController.openSection(mixedSection);
                    }
                } else {
                    // A non-focusable MixedSection shows its children right away, or the
                    // background placeholder when it has none.
                    if (!mixedSection.getChildren().isEmpty()) {
                        adapter.setItems(mixedSection.getChildren());
                        scrollToCenter();
                    } else {
                        showBackgroundItem();
                    }
                }
            } else {
                Vector<ContentItem> items = section.getChildren();
                // A lone unresolved container is opened by a new MediaItemLoader, and the adapter
                // is cleared until onSectionSelected receives the container's children.
                if (isSingleUnresolvedItem(items)) {
                    adapter.setItems(new Vector<ContentItem>());
                    MediaItemLoader loader = new MediaItemLoader();
                    loader.addListener(this);
                    loader.openSection(items.firstElement());
                } else {
                    adapter.setItems(items);
                    scrollToCenter();
                }
            }

            // start2 runs after every branch of a valid section, including the ones still waiting
            // for an asynchronous load.
            adapter.start2();

        } else {
            Log.i("GallerySectionLayout", "... - WARNING - invalid Section!");
        }
    }

    /**
     * True only for exactly one item that is a ContentContainer whose isNavigable() is false; such a
     * lone placeholder is opened to fetch its children.
     */
    private static boolean isSingleUnresolvedItem(Vector<ContentItem> items) {
        if (items.size() == 1) {
            ContentItem item = items.firstElement();
            if (item instanceof ContentContainer && !((ContentContainer) item).isNavigable()) {
                return true;
            }
        }

        return false;
    }

    private void scrollToCenter() {
        // Example: with 5 columns and 3 items, selection goes to 3 / 2 = 1; with 12 items it goes
        // to 5 / 2 = 2, so the selected item sits near the middle of the visible slots.
        if (focusToCenter && section != null) {
            Metric metric = ScreenMetrics.getInstance().getMetric2(getContext(), section.getTileStyle(), section.getExtras());
            int numSlots = metric.columns;
            int numItems = section.getItemCount();
            if (section.getItemCount() < numSlots) {
                gallery.setSelection(numItems / 2);
            } else {
                gallery.setSelection(numSlots / 2);
            }
        }
    }

    @Override
    public void refresh() {

        if (adapter != null) {

        }
    }

    @Override
    public void destroy() {

    }

    // ============ SectionController related stuff

    @Override
    public void onSectionSelected(SectionSelectionListener listener, ContentItem content, boolean success) {

        // Only replies addressed to this layout are processed; other listeners' replies are
        // ignored.
        if (listener == this) {

            Log.i("GallerySectionLayout", "onLoaded() - " + content + ", success: " + success);
            boolean synced = false;

            // a MixedSection is handled completely here
            if (content instanceof MixedSection) {
                MixedSection mixedSection = (MixedSection) content;
                // Marking it synced keeps the id-based refresh below from running for a
                // MixedSection.
                synced = true;

                if (!mixedSection.getChildren().isEmpty()) {
                    adapter.setItems(mixedSection.getChildren());
                } else {
                    showBackgroundItem();
                }

                // Runs whether or not the mixed section had children.
                mixedSection.markComplete();
            }

            else {

                // response to an openSection(..) request for a ContentContainer
                if (content instanceof ContentContainer) {

                    ContentContainer container = (ContentContainer) content;
                    // Only the reply for this section's lone unresolved container (opened in reset)
                    // replaces the section items; other containers fall through to the refresh.
                    Vector<ContentItem> current = section.getChildren();
                    // The reply counts only while the section still holds its one unresolved
                    // placeholder and the numeric ids match; any other container falls through to
                    // the refresh.
                    if (isSingleUnresolvedItem(current) && current.firstElement().getNumericId() == container.getNumericId()) {
                        synced = true;

                        // success: sync container items with ours
                        if (!container.isNavigable()) {
                            if (!container.getChildren().isEmpty()) {
                                // The section's own items are replaced too, so later clicks and
                                // focus lookups index into the resolved children.
                                section.setItems(container.getChildren());
                                adapter.setItems(container.getChildren());

                                if (focusToCenter) {
                                    scrollToCenter();
                                }
                            } else {
                                showBackgroundItem();
                            }
                        }
                    }
                }

                // some other item was loaded: refresh if it is one of ours (lookup by id)
                if (!synced) {
                    Vector<ContentItem> items = section.getChildren();
                    // The first child whose numeric id matches the loaded content triggers a
                    // redraw, and the loop stops there.
                    for (ContentItem item : items) {
                        if (item.getNumericId() == content.getNumericId()) {

                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    private void showBackgroundItem() {
        Vector<ContentItem> single = new Vector<ContentItem>();
        // Builds a one-item list holding an invalid item made from the section's background image
        // URL, so the gallery shows that image instead of an empty row.
        ContentItem invalidItem = JceMediaItemFactory.createInvalidItem(section.getImageUrl2(ContentItem.ImageType.BACKGROUND));
        single.add(invalidItem);
        adapter.setItems(single);
    }

    // ============ SectionLayout methods

    public void setFocusToCenter(boolean focusToCenter) {
        this.focusToCenter = focusToCenter;
    }

    public void setFocusToItem(ContentItem item) {
        if (section != null) {
            // indexOfItem can give -1, which setFocusToIndex ignores.
            int index = section.indexOfItem(item);

            if(activeOnSelection) {
                adapter.setHighlightedItem(item);
            }

            setFocusToIndex(index);
        }
    }

    public void setFocusToIndex(final int index) {
        if (index > -1) {
            // The selection is posted to the gallery's message queue, so it runs after pending
            // layout work; passing false selects without animation.
            gallery.post(new Runnable() {
                @Override
                public void run() {
                    gallery.setSelection(index, false);
                }
            });
        }
    }

    @Override
    public void setActive(boolean active) {
        if (active) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public boolean isVisibleSection() {
        // Only GONE counts as hidden, so an INVISIBLE section is still reported as visible.
        return getVisibility() != GONE;
    }

    public void setCallbackDuringFling(boolean b) {
        gallery.setCallbackDuringFling(b);
    }

    public ContentItem getSelectedMediaItem() {
        // The cast assumes the adapter returns ContentItem objects from getItem.
        return (ContentItem) gallery.getSelectedItem();
    }

    public void setCaptionsVisible(boolean b) {
        // Stored so that adapters created later by createAdapter get the same setting.
        captionsVisible = b;
        if (adapter != null) {
            adapter.setLoadingEnabled(b);
        }
    }
}
