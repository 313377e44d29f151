package com.eldelin.fuugo.coremobile.ui.sections;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.AppResources.AppDrawableRes;
import com.eldelin.fuugo.coremobile.AppResources.AppIdRes;
import com.eldelin.fuugo.coremobile.AppResources.AppLayoutRes;
import com.eldelin.fuugo.coremobile.ui.MediaItemLayouts;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView.MediaItemSelectionListener;
import com.eldelin.fuugo.core.ui.metrics.Metric;

import java.util.Vector;

public class TableRowFactory {

	public static class TableRowHolder {
		public final TableRow row;
		public final Vector<MediaItemViewHolder> items = new Vector<TableRowFactory.MediaItemViewHolder>();
		
		TableRowHolder(TableRow r) {
			row = r;
		}

		void addItem(MediaItemViewHolder h) {
			items.add(h);
		}		
	}
	
	public static class MediaItemViewHolder {
		public final ContentItem item;
		public final ImageView imageView;
		public final TextView titleView;
		
		MediaItemViewHolder(ContentItem i, ImageView iv, TextView tv) {
			item = i;
			imageView = iv;
			titleView = tv;
		}
	}
	
	public static Vector<TableRowHolder> createRows(Context context, Vector<ContentItem> items, int columns, MediaItemSelectionListener listener, String fallBackTitle, Metric metric) {
		Log.i("TableRowFactory", "createTableRows() - items: " + items.size() + ", columns per row: " + columns);
		
		Vector<TableRowFactory.TableRowHolder> rows = new Vector<TableRowFactory.TableRowHolder>();
		// A count not above the column number becomes one row marked as last, so it is padded with
		// placeholders.
		if(items.size() <= columns) {
			Log.i("TableRowFactory", "... data fits on single row");
			/* data should be fit into a single row */
			TableRowHolder row = createRow(context, items, columns, true, listener, fallBackTitle, metric);
			rows.add(row);
		} else {
			/* data should be fit into multiple rows */
			
			/* calculate amount of rows needed */
			int amountOfRows = (int)Math.ceil(((double)items.size()) / ((double)columns));
			
			Log.i("TableRowFactory", "... number of rows needed: " + amountOfRows);
			
			int index = 0;
			for(int i = 0; i < amountOfRows; i++) {
				
				/* every new table row contains at maximum columns items */
				Vector<ContentItem> currentItems = new Vector<ContentItem>();
				// The shared index walks the source list once, so later rows start where earlier
				// ones stopped and only the last may be short.
				for(int x = 0; x < columns; x++) {
					if(index < items.size()) {
						currentItems.add(items.get(index));
						index++;
					}
				}
				boolean isLastRow = false;
				if(i == amountOfRows-1) {
					isLastRow = true;
				}
				
				TableRowHolder row = createRow(context, currentItems, columns, isLastRow, listener, fallBackTitle, metric);
				rows.add(row);
			}
		}
		return rows;
	}
	
	private static TableRowHolder createRow(Context context, Vector<ContentItem> items, int columns, boolean isLastRow, final MediaItemSelectionListener l, String fallBackTitle, Metric metric) {
		Log.i("TableRowFactory", "createTableRow() - last row: " + isLastRow);
		TableRow row = new TableRow(context);
		TableRowHolder rowHolder =  new TableRowHolder(row);
		
		/* use single defined spacing between views */
		Resources res = context.getResources();
		int spacing = res.getDimensionPixelSize(AppResources.DimenIds.spacer_media_item_horizontal);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LayoutParams paramsFirst	= createLayoutParams(spacing, !isLastRow, true, false);
		LayoutParams paramsMiddle	= createLayoutParams(spacing, !isLastRow, false, false);
		LayoutParams paramsLast		= createLayoutParams(spacing, !isLastRow, false, true);
		
		for(final ContentItem item : items) {
			
			Log.i("TableRowFactory", "... " + item.getProperty(MetadataKey.TITLE));
			
			/* item may be added at first, in the middle or at last position so different settings are required */
			LayoutParams params;
			// Position is found by identity, so with a single item it counts as first and gets the
			// full spacing on both sides.
			if(items.firstElement() == item) {
				params = paramsFirst;
			} else if (items.lastElement() == item){
				params = paramsLast;
			} else {
				params = paramsMiddle;
			}
			
			View v = createItemView(inflater, item, rowHolder, metric);
			
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(l != null) {
						l.onItemSelected(item);
					}
				}
			});			
			
			styleItemView(v);
			row.addView(v, params);
		}
		
		/* fill up the row with empty items so that all items get the same size */
		if(isLastRow && items.size() < columns) {
			int spacesToAdd = columns-items.size();
			Log.i("TableRowFactory", "... add " + spacesToAdd + " empty place holder(s)");
			if(spacesToAdd > 0) {
				addPlaceholders(inflater, spacesToAdd, row, paramsMiddle);
			}
		}
		
		return rowHolder;
	}
	

	
	private static View createItemView(LayoutInflater inflater, ContentItem item, TableRowHolder rowHolder, Metric metric) {
		
		View v = MediaItemLayouts.inflateItem(inflater, metric);
		
		/* set the text views */
		TextView titleView = (TextView)v.findViewById(AppIdRes.adapter_media_item_primary_text);
		if(titleView != null) {
			titleView.setText(Html.fromHtml(item.getProperty(MetadataKey.TITLE)));
		}
		
		TextView subtitleView = (TextView)v.findViewById(AppIdRes.adapter_media_item_secondary_text);
		
		if(subtitleView != null) {
			String subtitle = item.getSubtitle();
			if(subtitle != null && !subtitle.isEmpty()) {
				subtitleView.setText(Html.fromHtml(subtitle));
			} else {
				subtitleView.setVisibility(View.GONE);
			}
		}
		
		TextView descView = (TextView)v.findViewById(AppIdRes.adapter_media_item_tertiary_text);
		
		if(descView != null) {
			String desc = item.getProperty(MetadataKey.DESCRIPTION);
			if(desc != null && !desc.isEmpty()) {
				descView.setText(Html.fromHtml(desc));
			} else {
				descView.setVisibility(View.GONE);
			}
		}		

		
		ImageView imageView = (ImageView)v.findViewById(AppIdRes.adapter_media_item_imageview);
		// The image view's height and width come from the metric's sectionCount and pageCount
		// fields, not from the layout file.
		imageView.getLayoutParams().height 	= metric.sectionCount;
		imageView.getLayoutParams().width 	= metric.pageCount;
		imageView.setImageResource(AppDrawableRes.default_background);
		// Only the image and title are kept in the holder; subtitle and description are set once
		// here and not tracked.
		rowHolder.addItem(new MediaItemViewHolder(item, imageView, titleView));
		
		return v;
	}
	
	private static void addPlaceholders(LayoutInflater inflater, int place_holder_count, TableRow row, LayoutParams params) {
		for(int i = 0; i < place_holder_count; i++) {
			// Inflated without a parent so the layout params passed to addView apply instead of
			// the file's root params.
			View placeHolder = inflater.inflate(AppLayoutRes.tablerow_placeholder, null);
			/* item should be unable to get focus */
			placeHolder.setFocusable(false);
			row.addView(placeHolder, params);
		}		
	}
	
	/**
	 * Adds the item styles and the touch and focus listeners to a view.
	 */
	private static void styleItemView(final View v) {
		v.setFocusable(true);
		
		v.setBackgroundResource(AppDrawableRes.shape_media_item_idle);
		
		/* change behavior based on the users interaction */
		v.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				/* set background style according to current action */
				if(arg1.getAction() == MotionEvent.ACTION_CANCEL || arg1.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(AppDrawableRes.shape_media_item_idle);
				} else {
					v.setBackgroundResource(AppDrawableRes.shape_media_item_pressed);
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the pressed state is shown.
				return false; /* retains default behavior */
			}
		});		
		
		v.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) {
					v.setBackgroundResource(AppDrawableRes.shape_media_item_focused);
				
				} else {
					v.setBackgroundResource(AppDrawableRes.shape_media_item_idle);
				}
			}
		});
		
	}	
	
	/**
	 * Generate and return layout parameters for a view.
	 * 
	 * @param spacing					the margin to apply between items
	 * @param applyMarginToBottom		whether a bottom margin is applied; false for the last row
	 * @param isFirstElement			if this is the first element of the row
	 * @param isLastElement				if this is the last element of the row
	 * 
	 * @return layout parameters to use for a view.
	 */
	private static LayoutParams createLayoutParams(int spacing, boolean applyMarginToBottom, boolean isFirstElement, boolean isLastElement) {		
		/* calculate the margin to apply at bottom dependent on if it's the last row or not */
		int bottomMargin = 0;
		// Bottom margin is left off the last row so the table adds no trailing gap.
		if(applyMarginToBottom) {
			/* only place a margin at bottom if it's not the last row*/
			bottomMargin = spacing;
		}
		
		LayoutParams params = new LayoutParams();
		
		/* each view spans a single column */
		params.span = 1;
		
		/* set the margin to separate views; inner edges get half the spacing so that neighbouring views add up to the full spacing */
		params.setMargins(isFirstElement ? spacing : spacing/2, 0, isLastElement ? spacing : spacing/2, bottomMargin);
		
		return params;	
	}	
}
