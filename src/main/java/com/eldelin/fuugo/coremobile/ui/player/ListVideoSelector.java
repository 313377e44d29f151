/*
 * A vertical list of a section's media items for the player, backed by a MediaItemAdapter built in
 * the constructor. The view registers itself as that adapter's external listener, and
 * onSectionSelected acts only on callbacks whose source is this view. onFinishInflate must run
 * before setSection, setFocusToItem or setMediaItemSelectionListener, because those use the list
 * it looks up. setSection stores the section and sizes the list from the section's tile metric.
 * reset loads the section's children into the adapter and calls start2 on it. Load replies either
 * swap in a lone container's children or redraw the list.
 */
package com.eldelin.fuugo.coremobile.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.MediaItemLayouts;
import com.eldelin.fuugo.coremobile.ui.adapter.MediaItemAdapter;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView;
import com.eldelin.fuugo.utils.Size;

import java.util.Vector;

@Deprecated
public class ListVideoSelector extends FrameLayout implements MediaListView, SectionSelectionListener {

    /**
     * Stays null until setSection is called; reset, updateWidth2, setFocusToItem and the click
     * handler do nothing while it is null.
     */
    private Section section = null;
    /**
     * Set only in onFinishInflate; any method that uses it before inflation fails on null.
     */
    private ListView videoList;
    private MediaItemAdapter adapter;

    public ListVideoSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created before inflation, so adapter-only setters such as setBackgroundSelector and
        // setLoadingEnabled already work on a freshly constructed view.
        adapter = new MediaItemAdapter(context);
        adapter.setExternalListener(this);
    }

    public void setBackgroundSelector(int resId) {
        adapter.setBackgroundResource(resId);
    }

    @Override
    public String toString() {
        return "ListVideoSelector@Section=" + section;
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        videoList = (ListView) findViewById(AppResources.AppIdRes.video_selector_list);
        View emptyView = findViewById(AppResources.AppIdRes.empty_view);
        // The ListView shows this view in its place whenever the adapter reports no items.
        videoList.setEmptyView(emptyView);
        videoList.setAdapter(adapter);
    }

    // region MediaListView
    @Override public void reset() {
        Log.i("ListVideoSelector", "start() - " + this);
        // Without a section the adapter keeps whatever items it already had, for example from
        // setData.
        if (section != null) {
            Vector<ContentItem> items = section.getChildren();
            adapter.setItems(items);
            adapter.start2();
        } else {
            Log.i("ListVideoSelector", "... - WARNING - invalid Section!");
        }
    }

    /**
     * Replaces only the adapter's items and leaves the section untouched, so focus and load
     * replies, which look at the section's children, can stop matching what the list shows.
     */
    public void setData(Vector<ContentItem> data) {
        adapter.setItems(data);
    }

    @Override public void refresh() {
        adapter.stop3();
    }

    @Override public void setSection(Section selectedSection) {
        section = selectedSection;
        // Sizing reads videoList's layout params, which is why setSection has to come after
        // inflation.
        updateWidth2();
    }

    // Sizes the list to the tile layout of the current section
    private void updateWidth2() {
        if (section != null) {
            Metric metric = ScreenMetrics.getInstance().getMetric3(getContext(), section.getTileStyle());
            Log.i("ListVideoSelector", "updateWidth() - " + metric);
            adapter.setConfig(metric);
            // The LAYOUT_3 style uses the fixed curtain width from resources. Every other layout
            // measures one tile, so the list is exactly one item wide.
            if (metric.layout == Section.SectionLayout.LAYOUT_3) {
                videoList.getLayoutParams().width = getResources().getDimensionPixelSize(AppResources.AppDimenRes.curtain_width);
            } else {
                Size itemSize = MediaItemLayouts.measureItem(getContext(), metric);
                videoList.getLayoutParams().width = itemSize.width;
            }
        }
    }

    @Override public void setFocusToItem(ContentItem item) {
        if (section != null) {
            // The index comes from the section's children. It points at the matching row only
            // while the adapter holds that same list, as it does after reset.
            int position = section.getChildren().indexOf(item);
            videoList.setSelection(position);
            adapter.setHighlightedItem(item);
        }
    }

    @Override public void setVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void setMediaItemSelectionListener(final SectionView.MediaItemSelectionListener listener) {
        // Each call replaces the previous click listener. The row position maps directly to the
        // adapter's item at that position.
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (section != null) {
                    ContentItem item = adapter.getMediaItem(i);
                    listener.onItemSelected(item);
                    // The clicked item is highlighted after the listener has been told about it.
                    adapter.setHighlightedItem(item);
                }
            }
        });
    }

    /**
     * This list does not report focus changes, so the given listener is ignored.
     */
    @Override public void setMediaItemFocusListener(SectionView.MediaItemFocusListener mediaItemFocusListener) {
    }

    /**
     * There are no fling-time callbacks here, so the flag has no effect.
     */
    @Override public void setCallbackDuringFling(boolean callbackDuringFling) {

    }

    public void setLoadingEnabled(boolean enabled) {
        adapter.setLoadingEnabled(enabled);
    }

    @Override
    public ContentItem getSelectedMediaItem() {
        // No selection is tracked. Picks reach callers only through the item-click listener.
        return null;
    }

    // endregion

    // region View Animation
    @Override public void startAnimation2(Animation animation) {
        startAnimation(animation);
    }
    // endregion

    public void setActivationTextColor(int activeTextColor) {
        adapter.setHighlightColor(activeTextColor);
    }

    // region SectionSelectionListener
    @Override public void onSectionSelected(SectionSelectionListener source, ContentItem params, boolean success) {
        // Callbacks coming from any other source are ignored.
        if (source == this) {
            Log.i("ListVideoSelector", "onLoaded() - " + params + ", success: " + success);
            boolean handled = false;
            if (params instanceof ContentContainer) {
                ContentContainer container = (ContentContainer)params;
                // Only the reply for the section's lone unresolved container replaces both the
                // section's items and the adapter's items, keeping the two in step.
                Vector<ContentItem> current = section.getChildren();
                // Example: the section holds one item with id 7 and the reply is a non-navigable
                // container with id 7. Both the section and the adapter then take the container's
                // children.
                if (!container.isNavigable() && current.size() == 1
                        && current.firstElement().getNumericId() == container.getNumericId()) {
                    section.setItems(container.getChildren());
                    adapter.setItems(container.getChildren());
                    handled = true;
                }
            }
            if (!handled) {
                // Otherwise the list is redrawn if any section child shares the reply's id. The
                // redraw runs once for each matching child.
                for (ContentItem mediaItem : section.getChildren()) {
                    if (mediaItem.getNumericId() == params.getNumericId()) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    // endregion
}
