/*
 * Shows a vertical strip of thumbnail rows whose focus row stays fixed while the item list moves
 * through it. After inflation, one row is built per slot above the focus row, plus the focus row
 * and one row below it. Only the focus row gets the focused background, and once laid out it
 * reports its top and bottom to a listener. setMediaItems must come before setFocusToItem, because
 * focusing looks the item up in that list. setFocusToItem works out which slice of the list fills
 * the rows, so that the focused item lands in the focus row. focusNext and focusPrevious step one
 * item through the same path.
 */
package com.eldelin.fuugo.coremobile.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.coremobile.AppResources;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Vector;

@Deprecated
public class FixedFocusPointListView extends LinearLayout {

	/**
	 * Static, so it is shared by every instance. It is read only while rows are built in
	 * onFinishInflate, so set it before inflation.
	 */
	private static boolean cropImages = false;

	private FocusAreaGeometryListener focusAreaGeometryListener;

	private Vector<ContentItem> mediaItems = new Vector<ContentItem>();
	private ContentItem focusedItem = null;

	/**
	 * Number of rows up to and including the focus row. The focus row is at index viewCount-1.
	 */
	private int viewCount = 5;
	/**
	 * Rows in top-to-bottom order, so list index equals row position.
	 */
	private Vector<View> itemViews = new Vector<View>();



	public FixedFocusPointListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public static void setCropImages(boolean crop) {
		cropImages = crop;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		createItemViews();
	}


	/**
	 * The focus row reports its geometry only once, after its first layout, so set the listener
	 * before then or the report is missed.
	 */
	public void setFocusAreaGeometryListener(FocusAreaGeometryListener l) {
		this.focusAreaGeometryListener = l;

	}

	public void setMediaItems(final Vector<ContentItem> mediaItems) {
		this.mediaItems = mediaItems;
		Log.i("FixedFocusPointListView", "setMediaItems()");
		for (ContentItem i: this.mediaItems) {
			Log.i("FixedFocusPointListView", "... " + i);
		}
	}

	@TargetApi(16)
	private void createItemViews()
	{
		Log.i("FixedFocusPointListView", "createView() - nro of views: " + viewCount);

		Metric metric = ScreenMetrics.getInstance().getMetric3(getContext(), Section.TileStyle.MEDIUM_16_TO_9_L5);

		// With viewCount 5 this builds six rows: rows 0–3 above the focus row, row 4 as the focus
		// row, and row 5 below it.
		for (int i=0; i<viewCount+1; i++)
		{
			final View itemView = MediaItemLayouts.inflateItemFromContext(getContext(), metric);

			if (i == viewCount-1) 
			{
				itemView.setBackgroundResource(AppResources.AppDrawableRes.shape_media_item_focused);

				ViewTreeObserver viewTreeObserver = itemView.getViewTreeObserver();
				if (viewTreeObserver.isAlive()) 
				{
					// The listener removes itself on its first call, so it reports only the first
					// layout.
					viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
					{
						@SuppressWarnings("deprecation")
						@Override
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						public void onGlobalLayout() 
						{
							// removeOnGlobalLayoutListener exists only from API 16; older versions
							// need the deprecated name.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} 
							else {
								itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}

							if (FixedFocusPointListView.this.focusAreaGeometryListener != null) 
							{
								FixedFocusPointListView.this.focusAreaGeometryListener.onFocusAreaChanged(itemView.getTop(), itemView.getBottom());
							}
						}
					});
				}
			}
			else
			{
				itemView.setBackgroundDrawable(null);
			}

			final ImageView imageView = (ImageView) itemView.findViewById(AppResources.AppIdRes.adapter_media_item_imageview);

			final View text = itemView.findViewById(AppResources.AppIdRes.adapter_media_item_primary_text);
			text.setVisibility(View.GONE);

			if (cropImages) 
			{
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				if (Build.VERSION.SDK_INT >= 16) {
					imageView.setCropToPadding(true);
				}
			}

			final int padding = getResources().getDimensionPixelSize(AppResources.DimenIds.spacer_medium);
			imageView.setPadding(padding, padding, padding, padding);

			// Alpha fades with distance from the focus row, giving 0.1, 0.3, 0.6, 0.7 above, 1.0
			// at the focus row and 0.7 below. The steps are tied to viewCount 5, and any row past
			// index 5 keeps its default alpha.
			if (i == 0)
			{
				itemView.setAlpha(0.1f);
			}
			else if (i == 1)
			{
				itemView.setAlpha(0.3f);
			}
			else if (i == 2)
			{
				itemView.setAlpha(0.6f);
			}
			else if (i == 3)
			{
				itemView.setAlpha(0.7f);
			}
			else if (i == 4)
			{
				itemView.setAlpha(1.0f);
			}
			else if (i == 5)
			{
				itemView.setAlpha(0.7f);
			}

			addView(itemView);
			itemViews.add(itemView);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// The size is that of the largest child that is not GONE, not the sum of the children, so
		// INVISIBLE rows still count.
		int maxWidth = 0;
		int maxHeight = 0;

		int childWidthSpec = MeasureSpec.makeMeasureSpec (MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec (MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);

		int count = getChildCount();

		for (int i=0; i<count; i++) 
		{
			View child = getChildAt(i);

			if (child.getVisibility() != GONE)
			{
				child.measure (childWidthSpec, childHeightSpec);
				maxWidth = Math.max (maxWidth, child.getMeasuredWidth ());
				maxHeight = Math.max (maxHeight, child.getMeasuredHeight ());
			}
		}

		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
	}


	public void setFocusToItem(final ContentItem item) 
	{
		Log.i("FixedFocusPointListView", "setFocusToItem() - " + item);

		// Items not in the list are ignored. contains and indexOf use equals, so a duplicated item
		// resolves to its first position.
		if (mediaItems.contains(item)) 
		{
			focusedItem = item;

			int begin = 0;
			int end = 0;
			int index = mediaItems.indexOf(item);
			int beforeFocusViews = 0;

			// If item 2 is focused, beforeFocusViews is 4-2=2, begin is 0 and end is 6, so rows
			// 0–1 are hidden and item 2 lands in row 4. If item 7 is focused, beforeFocusViews is
			// 0 and begin is 3, so the range 3..9 again puts item 7 in row 4.
			if (index < viewCount-1) 
			{
				beforeFocusViews = (viewCount -1) - index;
			}
			else 
			{
				beforeFocusViews = 0;
			}

			if (beforeFocusViews > 0) 
			{
				begin = 0;
			}
			else 
			{
				begin = index - viewCount + 1;
			}

			end = begin + (viewCount+1);

			// subList treats end as exclusive, so clipping end to size keeps the range valid near
			// the list's end.
			if (end > mediaItems.size()-1) 
			{
				end = mediaItems.size();
			}

			updateItemViews(beforeFocusViews, begin, end);
		}
	}

	private void updateItemViews(int beforeFocusViews, int begin, int end) 
	{
		// Compared by reference. When the last item is focused, nothing follows it, so the row
		// below the focus row is hidden.
		boolean lastItemFocused = mediaItems.lastElement() == focusedItem;

		for (int i=0; i<itemViews.size(); i++) 
		{
			final View itemView = itemViews.get(i);
			
			if (i < beforeFocusViews || (i ==itemViews.size()-1 && lastItemFocused)) {
				itemView.setVisibility(View.INVISIBLE);
			}
			else {
				itemView.setVisibility(View.VISIBLE);
			}
		}

		// Position i of the slice fills row i+beforeFocusViews. Slice entries past the last row
		// are skipped.
		List<ContentItem> mi = mediaItems.subList(begin, end);

		for (int i = 0; i < mi.size(); i++) 
		{
			ContentItem item = mi.get(i);
			// Each item maps to its own row, also when the same item is listed twice.
			int index = i + beforeFocusViews;
			if (index < itemViews.size()) 
			{
				final View itemView = itemViews.get(index);
				final ImageView imageView = (ImageView) itemView.findViewById(AppResources.AppIdRes.adapter_media_item_imageview);
				// Loads the thumbnail without using Picasso's memory cache, and shows the default
				// background if loading fails.
				Picasso.with(getContext()).load(item.getImageUrl2(ContentItem.ImageType.THUMBNAIL)).skipMemoryCache().error(AppResources.AppDrawableRes.default_background).into(imageView);
			}
		}
	}


	/**
	 * With no focused item, indexOf returns -1 and nothing changes. With an empty list the
	 * last-item check is true, so it only logs.
	 */
	public void focusNext() {
		if (!isLastItemFocused()) {
			int index = mediaItems.indexOf(focusedItem);
			if (index != -1)
			{
				index++;
				setFocusToItem(mediaItems.get(index));
			}
		}
		else
		{
			Log.i("FixedFocusPointListView", "focusNext() - last video played");
		}

	}

	public void focusPrevious() {
		if (!isFirstItemFocused()) {
			int index = mediaItems.indexOf(focusedItem);
			if (index != -1) 
			{
				index--;

				setFocusToItem(mediaItems.get(index));
			}
		}
		else {
			Log.i("FixedFocusPointListView", "focusPrevious() - first video");
		}
	}


	/**
	 * Both checks use indexOf, so a duplicated item is judged by its first position.
	 */
	private boolean isLastItemFocused() {
		return mediaItems.indexOf(focusedItem) == mediaItems.size()-1;
	}

	private boolean isFirstItemFocused() {
		return mediaItems.indexOf(focusedItem) == 0;
	}


	public ContentItem getFocusedItem() {
		return focusedItem;
	}


	/**
	 * Receives the focus row's top and bottom edges in this view's coordinates.
	 */
	public interface FocusAreaGeometryListener
	{

		public void onFocusAreaChanged(final int top, final int bottom);
	};

}
