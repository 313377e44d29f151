/*
 * Shows a section's content items as a grid of table rows and fills in images and titles as item
 * content arrives. reset() builds the rows through TableRowFactory, or an empty view or a
 * background placeholder instead. It then registers this table with the SectionController and
 * queues loads for focusable items, while other items get their image at once through Picasso.
 * Load results come back through onSectionSelected, which either swaps in a non-navigable
 * container's children and rebuilds the grid, or sets one item's image and title. refresh()
 * unregisters and drops pending handler messages. Deprecated paging shows a window of `columns`
 * items at a time.
 */
package com.eldelin.fuugo.coremobile.ui.sections;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.coremobile.R;
import com.eldelin.fuugo.coremobile.ui.MediaItemLayouts;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.utils.Size;
import com.squareup.picasso.Picasso;

import java.util.Vector;

public class MediaItemSectionTable extends SectionTable implements SectionSelectionListener {

	/**
	 * Set through setSection; reset() throws IllegalStateException while this is still null.
	 */
	protected Section section = null;
	/**
	 * Derived in setSection from the section's tile style and extras: sectionType picks which
	 * image URL to load, and pageCount and sectionCount are passed to Picasso as the resize width
	 * and height.
	 */
	private Metric imageSpec = null;
	/**
	 * Row holders currently added to tableLayout; populateTable2 only builds rows while this is
	 * empty, so it must be cleared before any rebuild.
	 */
	private Vector<TableRowFactory.TableRowHolder> cells = new Vector<TableRowFactory.TableRowHolder>();
	
	private SectionView.MediaItemSelectionListener selectionListener = null;
	private SectionController itemLoader = null;

	private ImageView emptyImage;

	/**
	 * True only while the row added by setEmptyView is in the table, which tells removeEmptyView
	 * whether to clear it.
	 */
	private boolean emptyViewShown = false;
	
	/**
	 * Dpad navigation is a deprecated paging feature.
	 */
	@Deprecated
	private boolean dpadNavigationEnabled = false;
	@Deprecated
	private ImageView navLeftButton = null;
	@Deprecated
	private ImageView navRightButton = null;
	@Deprecated
	private int navStart = 0;
	@Deprecated
	private int navEnd = 0;
	@Deprecated
	private int navigateUpFocusId = -1;

	public MediaItemSectionTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The arrow buttons are looked up only if paging was enabled before inflation; otherwise
		// they stay null and the paging methods cannot run.
		if (dpadNavigationEnabled) {
			navLeftButton = (ImageButton) findViewById(R.id.tableLayout_nav_left_button);
			navLeftButton.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					navigateLeft2();
				}
			});
			navRightButton = (ImageButton) findViewById(R.id.tableLayout_nav_right_button);
			navRightButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					navigateRight2();
				}
			});
		}
		
		emptyImage = (ImageView) findViewById(R.id.empty_section_image);
	}

	@Override
	public String toString() {
		if (section != null) {
			return "MediaItemSectionTable@section=" + section.getProperty(ContentItem.MetadataKey.TITLE);
		} else {
			return "MediaItemSectionTable@section=INVALID";
		}
	}

	@Override
	public void setSection(Section section) {
		this.section = section;
		// Must be called again for each new section so imageSpec matches its tile style; a null
		// section fails here on getTileStyle().
		imageSpec = ScreenMetrics.getInstance().getMetric2(getContext(), section.getTileStyle(), section.getExtras());
	}

	@Override
	public Section getSection() {
		return section;
	}

	/**
	 * Set dpad navigation enabled on this table view, by default it is disabled.
	 * 
	 * When enabled, left/right arrow buttons page through the items of the
	 * section. It has to be set before the view is inflated.
	 * 
	 * @param enable
	 * 		If true the navigation arrows will be used, false otherwise
	 */
	@Deprecated
	public void setDpadNavigationEnabled(boolean enable) {
		Log.i("MediaItemSectionTable", "setDpadNavigationEnabled() - " + this + ", " + enable);
		dpadNavigationEnabled = enable;
	}
	
	public void setMediaItemLoader(SectionController mediaItemLoader) {
		this.itemLoader = mediaItemLoader;
	}

	@Override
	public void setMediaItemSelectionListener(SectionView.MediaItemSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}
	
	public void setMediaItemFocusListener(SectionView.MediaItemFocusListener focusListener) {
	}

	@Override
	public void reset() {
		// Also needs setMediaItemLoader first, since itemLoader is used without a null check
		// further down.
		if (section == null) {
			throw new IllegalStateException("set section data first!");
		}
		Log.i("MediaItemSectionTable", "start() - " + this);

		setTitleAndDescription(section);	
		if (section.getProperty(ContentItem.MetadataKey.TITLE).isEmpty()) {
			setTitleVisible(false);
		}
		
		// initialize content from here.
		Vector<ContentItem> items = section.getChildren();

		if (dpadNavigationEnabled) {
			// Arrows appear only when the section reports more items than it holds; the window
			// starts at the first page, e.g. columns 4, total 20, 8 children gives navStart 0,
			// navEnd 4.
			if (section.getTotalCount() > items.size()) {
				navEnd = columns;
				navLeftButton.setVisibility(VISIBLE);
				navRightButton.setVisibility(VISIBLE);
				updateNavButtons2();
			}
		}
		emptyImage.setVisibility(View.GONE);

		// A lone non-navigable container gets the empty view until its children arrive in
		// onSectionSelected.
		if (hasOnlyEmptyContainer(items)) {
			setEmptyView(imageSpec);
		} else {
			populateTable2(items);
		}
		
		// register ourself to receive load callbacks from the item loader
		itemLoader.addListener(this);
		loadContentForEachCell2(items);
		launchApplication(section);
	}

	/**
	 * Only the single-container case is tested. A list of any other size, or one item that is not
	 * a ContentContainer, always returns false. The container branch returns true when isNavigable()
	 * is false: such a container's children stand in for it once they are loaded.
	 */
	private static boolean hasOnlyEmptyContainer(Vector<ContentItem> items) {
		if (items.size() == 1) {
			ContentItem first = items.firstElement();
			if (first instanceof ContentContainer) {
				if (((ContentContainer) first).isNavigable() == false) {
					return true;
				}
			}
		}
		return false;
	}

	private void populateTable2(Vector<ContentItem> items) {
		Log.i("MediaItemSectionTable", "populateTable() - " + this);
		// A second call while rows exist only logs; callers that rebuild call clearCells first.
		if (cells.size() == 0) {
			if (items.size() > 0) {
				Log.i("MediaItemSectionTable", "... create rows now, items: " + items.size());
				cells = TableRowFactory.createRows(getContext(), items, columns, selectionListener, section.getViewType(), imageSpec);
				
				for (TableRowFactory.TableRowHolder row : cells) {
					tableLayout.addView(row.row);
				}
				emptyViewShown = false;
				
				// Newly built rows have no up-focus target, so the stored one is reapplied to
				// them.
				if (navigateUpFocusId != -1) {
					setNavigateUpFocusId(navigateUpFocusId);
				}
			} else {
				// set conventional data indicating no media items in this section.
				Log.w("MediaItemSectionTable", "... has no data: " + section);
				// With no items, a single invalid item carrying the section's background image URL
				// fills the table.
				showBackgroundPlaceholder();
			}
		} else {
			Log.w("MediaItemSectionTable", "... already populated: " + section);
		}
	}

	/**
	 * Builds one cell for an invalid item and loads the section background into it; the rows are
	 * added on top of whatever tableLayout holds, so callers clear it first when it is not empty.
	 */
	private void showBackgroundPlaceholder() {
		Vector<ContentItem> items = new Vector<ContentItem>();
		ContentItem data = JceMediaItemFactory.createInvalidItem(section.getImageUrl2(ContentItem.ImageType.BACKGROUND));
		items.add(data);
		cells = TableRowFactory.createRows(getContext(), items, columns, selectionListener, section.getViewType(), imageSpec);
		for (TableRowFactory.TableRowHolder row : cells) {
			tableLayout.addView(row.row);
		}
		emptyViewShown = false;
		setImage(data);
	}
	
	/**
	 * Queue loading of the items that need it, the other items get their
	 * image set directly.
	 */
	private void loadContentForEachCell2(Vector<ContentItem> items) {
		Log.i("MediaItemSectionTable", "loadContentForEachCell() - " + this);
		for (ContentItem item : items) {
			// Focusable items need their content loaded by the loader; canOpen guards against
			// opening an item that is already queued.
			if (item.isFocusable()) {
				// queue the load
				if (itemLoader.canOpen(item)) {
					itemLoader.openSection(item);
				} else {
					Log.i("MediaItemSectionTable", "... already in download queue: " + item.getProperty(ContentItem.MetadataKey.TITLE));
				}
			} else {
				// Non-focusable items are shown as they are, so their image is set right away.
				setImage(item);
			}
		}
	}

	private void setImage(ContentItem item) {
		String url = item.getImageUrl2(imageSpec.sectionType);
		// An empty URL falls back to the default drawable instead of a network load.
		if (url.length() > 0) {
			ImageView imageView = findImageView(item);
			loadImage(url, imageView);
		} else {
			setDefaultBackgroundImage(item);
			Log.w("MediaItemSectionTable", "setImage() - WARNING - no thumbnail available: " + item);
		}
	}

	/**
	 * Matches by object identity, so the item must be the very instance given to createRows;
	 * returns null when no cell holds it.
	 */
	private ImageView findImageView(ContentItem item) {
		for (TableRowFactory.TableRowHolder row : cells) {
			for (TableRowFactory.MediaItemViewHolder holder : row.items) {
				if (holder.item == item) {
					return holder.imageView;
				}
			}
		}
		return null;
	}

	private void loadImage(String url, ImageView into) {
		if (into != null) {
			// The image is center-cropped to imageSpec's size, bypasses the memory cache, and
			// shows default_background if loading fails; a null view is skipped.
			Picasso.with(getContext()).load(url)
					.resize(imageSpec.pageCount, imageSpec.sectionCount)
					.centerCrop()
					.skipMemoryCache()
					.error(R.drawable.default_background)
					.into(into);
		}
	}

	@Override
	public void refresh() {
		Log.i("MediaItemSectionTable", "stop() - " + this);
		itemLoader.removeListener(this);
		handler.removeCallbacksAndMessages(null);
		removeEmptyView();
	}

	private void removeEmptyView() {
		if (emptyViewShown) {
			tableLayout.removeAllViews();
			emptyViewShown = false;
		}
	}

	@Override
	public void onSectionSelected(SectionSelectionListener source, ContentItem parentItem, boolean isTrusted) {
		if (source == this) {
			int index = section.indexOfItem(parentItem);
			if (index != -1) {
				Log.i("MediaItemSectionTable", "onLoaded() - " + this + ", " + parentItem);
				Vector<ContentItem> allItems = section.getChildren();
				for (ContentItem ci : allItems) {
					if (ci.getNumericId() == parentItem.getNumericId()) {
						if (isTrusted) {
							// replace dummy items in this section with loaded items from parent section
							if (parentItem instanceof ContentContainer) {
								ContentContainer subSection = (ContentContainer) parentItem;
								if (subSection.isNavigable() == false) {
									section.setItems(subSection.getChildren());
									Vector<ContentItem> items2 = section.getChildren();
									if (items2.isEmpty() == false) {
										clearCells();
										populateTable2(items2);
										loadContentForEachCell2(items2);
									} else {
										clearCells();
										// A container that loaded no children leaves the table
										// showing the section's background placeholder.
										showBackgroundPlaceholder();
									}
								} else {
									setImage(parentItem);
								}
							} else {
								setImage(parentItem);
							}
						} else {
							setDefaultBackgroundImage(parentItem);
						}						
						updateTitle(parentItem);
					}
				}
			}
		}
	}

	/**
	 * Empties both the holder list and the table's views, which populateTable2 requires before it
	 * will build rows again.
	 */
	private void clearCells() {
		cells.clear();
		tableLayout.removeAllViews();
	}
	
	private void setDefaultBackgroundImage(ContentItem item) {
		ImageView imageView = findImageView(item);
		if (imageView != null) {
			imageView.setImageResource(R.drawable.default_background);
		} else {
			Log.w("MediaItemSectionTable", "setDefaultBackgroundImage() - WARNING - can't find ImageView for: " + this + ", " + item);
		}
	}

	private void updateTitle(ContentItem item) {
		TextView primaryText = findTitleView(item.getNumericId());
		if (primaryText != null) {
			primaryText.setText(Html.fromHtml(item.getProperty(ContentItem.MetadataKey.TITLE)));
		} else {
			Log.w("MediaItemSectionTable", "updatePrimaryText() - WARNING - can't find TextView for: " + item);
		}
	}
	
	/**
	 * Unlike findImageView this matches by numeric id, so any item with the same id finds the
	 * title view.
	 */
	private TextView findTitleView(int id) {
		for (TableRowFactory.TableRowHolder row : cells) {
			for (TableRowFactory.MediaItemViewHolder holder : row.items) {
				if (holder.item.getNumericId() == id) {
					return holder.titleView;
				}
			}
		}
		return null;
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
		return getVisibility() != GONE;
	}

	
	/**
	 * Adds one row as wide as a full row of items with their side margins: e.g. columns 3, item
	 * width 200 and smallSpacer 8 give 3*200 + 3*16 = 648 pixels, at one item's height.
	 */
	private void setEmptyView(Metric spec) {
		TableRow row = new TableRow(getContext());
		Size size = MediaItemLayouts.measureItem(getContext(), spec);
		ScreenMetrics metrics = ScreenMetrics.getInstance();
		int height = size.height;
		int width = columns * size.width + columns * metrics.smallSpacer * 2;
		TableRow.LayoutParams params = new TableRow.LayoutParams(width, height);
		params.span = 1;
		params.setMargins(metrics.smallSpacer, 0, 
			metrics.smallSpacer, metrics.smallSpacer);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the size comes from the params passed to addView.
		View emptyView = inflater.inflate(R.layout.tablerow_empty_view, null);
		row.addView(emptyView, params);

		tableLayout.addView(row);
		emptyViewShown = true;
	}
	
	/**
	 * Nothing is released here; refresh() does the unregistering.
	 */
	@Override
	public void destroy() {
	}

	// ============================================================================
	// DEPRECATED NAVIGATION CODE. 

	@Deprecated
	private void navigateLeft2() {
		Log.i("MediaItemSectionTable", "navigateLeft() - " + columns + ", " + navStart + ", " + navEnd);
		if (navStart > 0) {
			navStart -= columns;
			if (navStart < 0) navStart = 0;
			navEnd = navStart + columns;
			animateNavigation(R.anim.transition_out_from_left);
			updateNavButtons2();
		}
	}
	
	@Deprecated
	private void navigateRight2() {
		int max = section.getChildren().size();
		Log.i("MediaItemSectionTable", "navigateRight() - " + columns + ", " + navStart + ", " + navEnd + ", max: " + max);
		if (navEnd + columns < max) {
			navStart += columns;
			navEnd += columns;
			animateNavigation(R.anim.transition_out_from_right);
			updateNavButtons2();
		} else {
			navStart += columns;
			navEnd = max;
			animateNavigation(R.anim.transition_out_from_right);
			updateNavButtons2();
		}
	}

	@Deprecated
	private void animateNavigation(int transitionAnimation) {
		Log.i("MediaItemSectionTable", "navigate() - " + columns + ", " + navStart + ", " + navEnd);
		Vector<ContentItem> items = section.getChildren();
		final Vector<ContentItem> selected = new Vector<ContentItem>();
		for (int i = navStart; i < navEnd; i++) {
			selected.add(items.get(i));
		}
		
		Log.i("MediaItemSectionTable", "all");
		for (ContentItem item : items) {
			Log.i("MediaItemSectionTable", "... " + item);
		}
		Log.i("MediaItemSectionTable", "selected");
		for (ContentItem item : selected) {
			Log.i("MediaItemSectionTable", "... " + item);
		}
		
		tableLayout.clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(getContext(), transitionAnimation);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// purge previous cells
				clearCells();

				if (hasOnlyEmptyContainer(selected)) {
					setEmptyView(imageSpec);					
				} else {
					populateTable2(selected);
				}
				loadContentForEachCell2(selected);
			}
		});
		tableLayout.startAnimation(anim);
		
	}

	@Deprecated
	private void updateNavButtons2() {
		Log.i("MediaItemSectionTable", "updateNavButtons() - " + navStart + ", " + navEnd);
		if (navStart == 0) {
			navLeftButton.setEnabled(false);
		} else {
			navLeftButton.setEnabled(true);
		}
		
		int max = section.getChildren().size();
		if (navEnd == max) {
			navRightButton.setEnabled(false);
		} else {
			navRightButton.setEnabled(true);
		}
	}

	@Deprecated
	public void setNavigateUpFocusId(int id) {
		navigateUpFocusId = id;
		if (cells.size() > 0) {
			TableRow firstRow = cells.firstElement().row;
			for (int col = 0; col < firstRow.getChildCount(); col++) {
				firstRow.getChildAt(col).setNextFocusUpId(id);
			}
		}
		
		if (navLeftButton != null && navRightButton != null) {
			navLeftButton.setNextFocusUpId(id);
			navRightButton.setNextFocusUpId(id);
		}
	}
}
