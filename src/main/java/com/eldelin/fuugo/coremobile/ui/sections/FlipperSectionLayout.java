/*
 * Splits one section's children into pages of rows × columns items, each page a
 * MediaItemSectionTable inside a ViewFlipper, and flips between them with vertical slides. Pages
 * are built once, from the first onMeasure or setSection that finds both a nonzero size and a
 * section. Rows and columns come from default shared preferences and the item size from the
 * measured size, and the size is registered once in ScreenMetrics. reset() marks the layout
 * started and starts the first page once pages exist; on each flip the old page is refreshed and
 * the new one reset.
 */
package com.eldelin.fuugo.coremobile.ui.sections;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.data.epg.MediaItemLoader;

import java.util.Vector;

/**
 * Vertically flipping section layout.
 */
public class FlipperSectionLayout extends LinearLayout implements SectionView {

	private ViewFlipper flipper = null;
	
	private Section section = null;
	private MediaItemLoader mediaItemLoader = new MediaItemLoader();
	/**
	 * Page tables in the same order as the flipper's children; updateCurrentTable maps the
	 * flipper's current view back to an index here.
	 */
	private Vector<MediaItemSectionTable> tables = new Vector<MediaItemSectionTable>();
	private MediaItemSectionTable currentTable = null;

	private MediaItemSelectionListener selectionListener = null;
	private FlipperSectionListener flipperListener = null;

	private boolean started = false;
	/**
	 * Guards startIfReady so that the first page is reset only once.
	 */
	private boolean tableStarted = false;
	/**
	 * Capacity of a full page, used to tell partly filled pages apart.
	 */
	private int itemsPerPage = 0;
	
	public FlipperSectionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		flipper = (ViewFlipper) this.findViewById(AppResources.AppIdRes.section_flipper);
	}

    @Override
    public String toString() {
        return "FlipperSectionLayout@section=" + section;
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Takes the full spec sizes whatever the measure mode.
        setMeasuredDimension(measuredWidth, measuredHeight);
        
        // Pages are laid out only the first time, while tables is still empty.
        if(tables.isEmpty()) {
            if(measuredWidth != 0 && measuredHeight != 0 && section != null) {
                Log.i("FlipperSectionLayout", "onMeasure() - " + measuredWidth + ", " + measuredHeight);
                layoutPages();
            }
        }
	}

	@Override
	public void setSection(Section section) {
		this.section = section;

        // If the view is already measured, pages are built now; otherwise the next onMeasure
        // builds them.
        if(section.getTotalCount() > 0 && getMeasuredHeight() > 0) {
            layoutPages();
        }
	}

    private void layoutPages() {
        if(this.isAlternatePresentation()) {
            layoutThumbnailPages();
        } else {
            layoutIconPages();
        }
    }

    private boolean isAlternatePresentation() {
        // beállítás állapota
        String presentation = PreferenceManager.getDefaultSharedPreferences(this.getContext())
                .getString("live_selector_presentation", "image plus text");
        // Any stored value other than the default string selects thumbnail pages.
        return !presentation.equals("image plus text");
    }
    
    private int getMaxRows() {
    	// The preference is stored as a string, falls back to a resource value and is parsed as an
    	// int.
    	return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getContext())
                .getString("live_selector_rows", this.getResources().getString(AppResources.AppStringRes.nro_of_rows_in_live_selector)));
    }
    
    private int getMaxColumns() {
    	return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getContext())
                .getString("live_selector_columns", this.getResources().getString(AppResources.AppStringRes.nro_of_columns_in_live_selector)));
    }

	private void layoutIconPages() {
		Log.i("FlipperSectionLayout", "computeRequiredPagesForLayout3()");

		// Top padding is counted three times, as room above and below the pages.
		int rootHeight = this.getMeasuredHeight() - (this.getPaddingTop()) * 3;  // top + bottom area

		ScreenMetrics metrics = ScreenMetrics.getInstance();

		int maxRows = this.getMaxRows();
		// Example: a 4 px spacer and 3 rows give 24 px; with a root height of 624 the item height
		// is (624 - 24) / 3 = 200.
		int totalVerticalSpacers = this.getResources().getDimensionPixelSize(AppResources.DimenIds.spacer_media_item_horizontal) * maxRows * 2;
		
		int itemHeight = (rootHeight - (totalVerticalSpacers)) / maxRows;
		
		// Added only if no metric exists for this tile style, so later layouts do not replace it.
		if(!metrics.hasMetric(Section.TileStyle.LIVEPAGE_VIDEO_SELECTOR)) {
			metrics.addMetric(new Metric(Section.TileStyle.LIVEPAGE_VIDEO_SELECTOR, Section.SectionLayout.LAYOUT_3, 0, itemHeight, itemHeight, ContentItem.ImageType.ICON));
		}
		
		int maxItemsPerPage = maxRows * this.getMaxColumns();
		// Example: 25 items at 3 × 4 = 12 per page give ceil(25 / 12) = 3 pages.
		int pages = (int)Math.ceil((double)section.getTotalCount() / maxItemsPerPage);
		
		Log.i("FlipperSectionLayout", "... " + "item height: " + itemHeight);
		Log.i("FlipperSectionLayout", "... " + "root height: " + rootHeight);
		Log.i("FlipperSectionLayout", "... " + "max rows: " + maxRows);
		Log.i("FlipperSectionLayout", "... " + "max columns: " + this.getMaxColumns());
		Log.i("FlipperSectionLayout", "... " + "max items per page: " + maxItemsPerPage);
		Log.i("FlipperSectionLayout", "... " + "spacers total height: " + totalVerticalSpacers);
		Log.i("FlipperSectionLayout", "... " + "pages needed: " + pages);
		
		if(this.flipperListener != null) {
			this.flipperListener.onPagesNeeded(pages);
		}

		this.populatePages(pages, maxItemsPerPage, this.getMaxColumns());
		
		this.startIfReady();
	}

    private void layoutThumbnailPages() {
        Log.i("FlipperSectionLayout", "computeRequiredPagesForLayout5()");

        int rootWidth = this.getMeasuredWidth() - (this.getPaddingLeft()) * 2;  // left + right area
        int rootHeight = this.getMeasuredHeight() - (this.getPaddingTop()) * 3;  // top + bottom area

        ScreenMetrics metrics = ScreenMetrics.getInstance();

        int maxRows = this.getMaxRows();
        int maxColumns = this.getMaxColumns();

        int verticalSpacerWidth = this.getResources().getDimensionPixelSize(AppResources.DimenIds.spacer_media_item_horizontal);
        int totalVerticalSpacers = maxRows * verticalSpacerWidth * 2;
        // Horizontal spacing uses the same dimension, twice per column.
        int totalHorizontalSpacers = verticalSpacerWidth * maxColumns * 2;

        int itemHeight = (rootHeight - (totalVerticalSpacers)) / maxRows;
        // Example: root width 800, 4 columns, 4 px spacer: (800 - 32) / 4 = 192.
        int itemWidth = (rootWidth - (totalHorizontalSpacers)) / maxColumns;

        if(!metrics.hasMetric(Section.TileStyle.LIVEPAGE_VIDEO_SELECTOR)) {
            metrics.addMetric(new Metric(Section.TileStyle.LIVEPAGE_VIDEO_SELECTOR, Section.SectionLayout.LAYOUT_5, 0, itemWidth, itemHeight, ContentItem.ImageType.THUMBNAIL));
        }

        int maxItemsPerPage = maxRows * maxColumns;
        int pages = (int)Math.ceil((double)section.getTotalCount() / maxItemsPerPage);

		Log.i("FlipperSectionLayout", "... " + "item height: " + itemHeight);
		Log.i("FlipperSectionLayout", "... " + "root height: " + rootHeight);
		Log.i("FlipperSectionLayout", "... " + "max rows: " + maxRows);
		Log.i("FlipperSectionLayout", "... " + "max columns: " + maxColumns);
		Log.i("FlipperSectionLayout", "... " + "max items per page: " + maxItemsPerPage);
		Log.i("FlipperSectionLayout", "... " + "spacers total width: " + totalHorizontalSpacers);
		Log.i("FlipperSectionLayout", "... " + "spacers total height: " + totalVerticalSpacers);
		Log.i("FlipperSectionLayout", "... " + "pages needed: " + pages);
        
		if(this.flipperListener != null) {
			this.flipperListener.onPagesNeeded(pages);
		}
		
		this.populatePages(pages, maxItemsPerPage, maxColumns);
		
		this.startIfReady();
	}
	
	private void startIfReady() {
		Log.i("FlipperSectionLayout", "startIfReady() - " + started + ", " + tableStarted + ", " + currentTable);
		// Needs reset() called, the page not yet started, and a first page present; page layout
		// and reset() can each be the call that meets these.
		if(started && !tableStarted && currentTable != null) {
			currentTable.reset();
			tableStarted = true;
		}
	}

	@Override
	public Section getSection() {
		return section;
	}

	@Override
	public void setMediaItemSelectionListener(MediaItemSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
		// Tables built later get the listener in addPageTable.
		for(MediaItemSectionTable table : tables) {
			table.setMediaItemSelectionListener(selectionListener);
		}
	}

	public void setMediaItemFocusListener(MediaItemFocusListener mediaItemFocusedListener) {
		
	}
	
	public void setFlipperSectionListener(FlipperSectionListener flipperListener) {
		this.flipperListener = flipperListener;
	}

	@Override
	public void reset() {
		Log.i("FlipperSectionLayout", "start()");
		started = true;
		startIfReady();
	}
	
	private void populatePages(int pages, int maxItemsPerPage, int maxColumns) {
		// create page sections
		// divide section into subsections
        this.itemsPerPage = maxItemsPerPage;
		// A copy, consumed from the front so that the section's own list stays whole.
		Vector<ContentItem> mediaItems2 = new Vector<ContentItem>();
		mediaItems2.addAll(section.getChildren());
		
		Vector<Section> pageSections = new Vector<Section>();
		// create page sections
		for(int page = 0; page < pages; page++) {
			// create a section for tables
			Vector<ContentItem> pageMediaItems2 = new Vector<ContentItem>();
			int counter = 0;
			// Moves up to maxItemsPerPage items into this page; the last page takes the rest, e.g.
			// 25 items at 12 per page give pages of 12, 12 and 1.
			for(int i = 0; i < maxItemsPerPage; i++) {
				if(mediaItems2.size() > 0 && counter < maxItemsPerPage) {
					pageMediaItems2.add(mediaItems2.firstElement());
					mediaItems2.remove(mediaItems2.firstElement());
					counter++;
				}
			}
			Section pageSection = new Section(ContentItem.ContentType.LIVESTREAM, 0, "flipper-section-" + page, pageMediaItems2);
            pageSection.setViewType(this.section.getViewType());
			pageSection.setTileStyle(Section.TileStyle.LIVEPAGE_VIDEO_SELECTOR);
			pageSections.add(pageSection);
		}
		
		// update table pages on tables
        if(pages == 1 && section.getChildren().size() < this.itemsPerPage) {
            LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP;
            this.flipper.setLayoutParams(lp);
        }

        for(Section pageSection : pageSections) {
			addPageTable(pageSection, maxColumns);
		}
		 
		// display first
		if(!tables.isEmpty()) {
			// Only this table is reset later by startIfReady; the others wait until they are
			// flipped to.
			this.currentTable = tables.firstElement();
		} else {
			Log.w("FlipperSectionLayout", "populate() - WARNING - no content!");
		}
	}
	
	private void addPageTable(Section pageSection, int columns) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MediaItemSectionTable pageTable =
        		(MediaItemSectionTable)inflater.inflate(AppResources.AppLayoutRes.section_media_item_table, null);
        pageTable.setTitleVisible(false);
        pageTable.setSection(pageSection);
		pageTable.setMediaItemLoader(mediaItemLoader);
		pageTable.setMediaItemSelectionListener(selectionListener);
		pageTable.setNroOfColumns(columns);
        pageTable.setFixedWidth(true);
		this.tables.add(pageTable);
        flipper.addView(pageTable);
	}

	@Override
	public void refresh() {
		// Reloads the loader shared by all pages, then refreshes each table.
		this.mediaItemLoader.reload();
		for(MediaItemSectionTable table : this.tables) {
			table.refresh();
		}
	}

	@Override
	public void setActive(boolean state) {
		if(state) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean isVisibleSection() {
		return getVisibility() != GONE;
	}
	
	@Override
	public void destroy() {
		
	}
	
	public void showNextPage() {
		Log.i("FlipperSectionLayout", "showNext()");
		this.flipper.setInAnimation(AnimationUtils.loadAnimation(this.getContext(), AppResources.Anim.transition_in_from_bottom));
		this.flipper.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(), AppResources.Anim.transition_out_from_bottom));
		// ViewFlipper wraps from the last page to the first, and showPrevious wraps the other way.
		this.flipper.showNext();
		
		this.updateCurrentTable();
	}
	
	public void showPreviousPage() {
		Log.i("FlipperSectionLayout", "showPrevious()");
		this.flipper.setInAnimation(AnimationUtils.loadAnimation(this.getContext(), AppResources.Anim.transition_in_from_top));
		this.flipper.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(), AppResources.Anim.transition_out_from_top));

        this.flipper.showPrevious();

		this.updateCurrentTable();
	}
	
	private void updateCurrentTable() {
		View view = flipper.getCurrentView();
		int idx = -1;
		for(int i = 0; i < tables.size(); i++) {
			if(tables.get(i) == view) {
				idx = i;
				break;
			}
		}
		
		if(idx != -1) {
			// The outgoing table is refreshed before the incoming one is reset.
			this.currentTable.refresh();
			this.currentTable = this.tables.get(idx);
			this.currentTable.reset();

            this.updateFlipperLayout();
		}
	}

    private void updateFlipperLayout() {
        // Pages that are not full sit at the top, full ones are centered vertically.
        int itemsOnPage = this.currentTable.getSection().getChildren().size();

        LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if(itemsOnPage < this.itemsPerPage) {
            lp.gravity = Gravity.TOP;
        } else {
            lp.gravity = Gravity.CENTER_VERTICAL;
        }
        this.flipper.setLayoutParams(lp);
    }

	public interface FlipperSectionListener {
		/**
		 * Given the page count each time pages are laid out, before the tables are created.
		 */
		void onPagesNeeded(int pages);
	}

}
