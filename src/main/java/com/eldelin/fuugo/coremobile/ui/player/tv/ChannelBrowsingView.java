/*
 * Shows the channels of a catalog section in a grid and lets the user pick one. The constructor
 * creates the adapter and registers this view as its listener. onFinishInflate then binds the grid
 * and its empty view to that adapter, so setSection, the listener setters and focus calls must
 * come after inflation. setSection chooses a one- or three-column layout. reset, showItems and
 * setData rebuild the item list through buildItemList, and onSectionSelected later replaces the
 * program cells of a channel once its data arrives.
 */
package com.eldelin.fuugo.coremobile.ui.player.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.catalog.sections.LiveSection;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.adapter.RefreshingMediaItemAdapter;
import com.eldelin.fuugo.coremobile.ui.epg2.PlaceholderProgramItem;
import com.eldelin.fuugo.coremobile.ui.epg2.TitledProgramItem;
import com.eldelin.fuugo.coremobile.ui.player.MediaListView;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;

import java.util.Vector;

@Deprecated
public class ChannelBrowsingView extends FrameLayout implements MediaListView, SectionSelectionListener {

	/**
	 * Created in the constructor, so it exists before inflation, while gridView stays null until
	 * onFinishInflate runs.
	 */
	private RefreshingMediaItemAdapter adapter;
	private Section section = null;
	private GridView gridView;
	/**
	 * Set only by setSection for a LiveSection; a later section of another type keeps the previous
	 * value.
	 */
	private boolean hasHeaders = false;

	public ChannelBrowsingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new RefreshingMediaItemAdapter(context);
		// Registers this view so that adapter callbacks reach onSectionSelected.
		adapter.setExternalListener(this);		
		adapter.setLoadingEnabled(true);
	}
	
	public void setBackgroundSelector(int resourceId) {
		this.adapter.setBackgroundResource(resourceId);
	}

	@Override
	public String toString() {
		return "ChannelBrowsingView@Section="+section;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every method that dereferences gridView depends on this assignment having happened.
		gridView = (GridView) findViewById(AppResources.id.video_selector_list);
		
		View emptyView = findViewById(AppResources.id.empty_view);
		gridView.setEmptyView(emptyView);
		
		gridView.setAdapter(adapter);
	}


	@Override
	public void reset() {
		Log.i("ChannelBrowsingView", "start() - "+this);
		
		// reset rebuilds from the section's own children, while showItems takes a supplied list;
		// both do nothing but log when no section is set.
		if (section!=null) {
			Vector<ContentItem> sectionItems = section.getChildren();
			this.adapter.setItems(this.buildItemList(sectionItems));
			this.adapter.start2();
		} else {
			Log.i("ChannelBrowsingView", "... - WARNING - invalid Section!");
		}		
	}
	
	public void showItems(Vector<ContentItem> sectionItems) {
		Log.i("ChannelBrowsingView", "start() - "+this+", "+sectionItems);
		if (section!=null) {
			this.adapter.setItems(this.buildItemList(sectionItems));
			this.adapter.start2();
		} else {
			Log.i("ChannelBrowsingView", "... - WARNING - invalid Section!");
		}
	}
	
	public void setData(Vector<ContentItem> sectionItems) {
		// Unlike showItems, this needs no section and does not call start2.
		this.adapter.setItems(this.buildItemList(sectionItems));
	}

	// With EPG data the grid shows three columns per channel: the channel, its current and its next program.
	private Vector<ContentItem> buildItemList(Vector<ContentItem> sectionItems) {
		// Example: with two EpgChannels, one lacking a next program, the result holds 3 headers
		// plus 2 × 3 cells, 9 items in all, and the missing cell is a PlaceholderProgramItem.
		// Items that are not EpgChannels are dropped in this mode. Without headers the same vector
		// is returned as is.
		if (this.hasHeaders) {
			Vector<ContentItem> result = new Vector<ContentItem>();
			
			TitledProgramItem headerItem = new TitledProgramItem("Channel");
			result.add(headerItem);
			headerItem = new TitledProgramItem("Now");
			result.add(headerItem);
			headerItem = new TitledProgramItem("Next");
			result.add(headerItem);

			for (ContentItem ch:sectionItems) {
				if (ch instanceof EpgChannel) {
					EpgChannel epgCh = (EpgChannel) ch;
					result.add(epgCh);
					Program epgCurrent = epgCh.getCurrentProgram();
					if (epgCurrent!=null) {
						result.add(epgCurrent);
					} else {
						// A channel is marked expanded when either program slot is empty;
						// onSectionSelected clears the flag when it fills the slots.
						epgCh.setExpanded(true);
						result.add(new PlaceholderProgramItem());
					}
					Program epgNext = epgCh.getNextProgram();
					if (epgNext!=null) {
						result.add(epgNext);
					} else {
						epgCh.setExpanded(true);
						result.add(new PlaceholderProgramItem());
					}
				}

			}
			
			return result;
			
		} else {
			return sectionItems;
		}
	}

	@Override
	public void refresh() {
		this.adapter.stop3();
	}
	
	@Override
	public void setSection(Section section) {
		this.section = section;
		// Runs before the layout change, taking the adapter's metric from the section's tile
		// style.
		this.updateWidth3();
		// For any other section type, the column count and hasHeaders stay as they were.
		if (this.section instanceof LiveSection) {
			hasHeaders = ((LiveSection)this.section).getHasEpg();
			if (!hasHeaders) {
				// Without EPG a single stretched column shows one channel per row; with EPG three
				// columns match the three cells per row built by buildItemList.
				gridView.setNumColumns(1);
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			} else {
				gridView.setNumColumns(3);
			}
		}
	}
	
	private void updateWidth3() {
		if (section!=null) {
			Metric metric = ScreenMetrics.getInstance().getMetric3(getContext(), section.getTileStyle());
			Log.i("ChannelBrowsingView", "updateWidth() - "+metric);
			adapter.setConfig(metric);
		}
	}

	@Override
	public void setFocusToItem(ContentItem item) {
		if (section!=null) {
			Log.i("ChannelBrowsingView", "setFocusToItem() - "+item+", "+this.adapter.indexOfItem(item));
			// In header mode the index counts header and program cells too, so it is a grid
			// position, not a channel number.
			gridView.setSelection(this.adapter.indexOfItem(item));
			gridView.requestFocus();
			this.adapter.setHighlightedItem(item);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	@Override
	public void setMediaItemSelectionListener(final SectionView.MediaItemSelectionListener listener) {
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks made before a section is set are ignored.
				if (section!=null) {
					ContentItem item = adapter.getMediaItem(position);
					// TitledProgramItem cells, such as the three headers, neither notify the
					// listener nor become highlighted.
					if (!(item instanceof TitledProgramItem)) {
						listener.onItemSelected(item);
						adapter.setHighlightedItem(item);
					}
				}
			}			
		});
	}

	@Override
	public void setMediaItemFocusListener(SectionView.MediaItemFocusListener listener) { }

	@Override
	public void setCallbackDuringFling(boolean cb) {
	}
	
	public void setLoadingEnabled(boolean enabled) {
		this.adapter.setLoadingEnabled(enabled);
	}

	@Override
	public ContentItem getSelectedMediaItem() {
		// Always null; the selection is not tracked here.
		return null;
	}

	@Override
	public void startAnimation2(Animation animation) {
		this.startAnimation(animation);
	}

	@Override
	public void onSectionSelected(SectionSelectionListener sender, ContentItem item, boolean success) {
		// Only callbacks whose sender is this view itself are handled.
		if (sender==this) {
			Log.i("ChannelBrowsingView", "onLoaded() - "+item+", success: "+success);
			if (item instanceof EpgChannel) {
				EpgChannel ch = (EpgChannel) item;
				ch.setExpanded(false);
				// The two cells after the channel are replaced, first with the current program and
				// then with the next one; in the three-column layout these are the Now and Next
				// cells of its row.
				this.adapter.replaceNextItem(ch, ch.getCurrentProgram());
				this.adapter.replaceItemAfterNext(ch, ch.getNextProgram());
				this.adapter.notifyDataSetChanged();
			}
		}
	}

	public void setFocusIndexes(final int focusedIndex, final int unfocusedIndex) {
		 // Replaces any earlier focus listener on the grid. Each focus change swaps the adapter's
		 // background resource and redraws the whole grid.
		 this.gridView.setOnFocusChangeListener(new OnFocusChangeListener(){

			    @Override
			    public void onFocusChange(View v, boolean hasFocus){
			      if(hasFocus)
			      {
			    	  adapter.setBackgroundResource(focusedIndex);
			    	  adapter.notifyDataSetChanged();
			      }
			      else
			      {
			    	  adapter.setBackgroundResource(unfocusedIndex);
			    	  adapter.notifyDataSetChanged();
			      }
			    }

			   });
		 
	}

	public void setActivationTextColor(int color) {
		this.adapter.setHighlightColor(color);
	}

	public void setHeadersVisible(boolean visible) {
		// Passes the flag to the adapter's setShowLogicalNumber; it does not affect hasHeaders or
		// the header row.
		this.adapter.setShowLogicalNumber(visible);
	}
	
}
