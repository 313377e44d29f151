/*
 * Shows a catalog section as a horizontally paged grid of tiles with a row of page indicator dots:
 * a LinearLayout whose ViewPager is fed by a FragmentStatePagerAdapter of per-page grid fragments.
 * setSection turns the section's grid or box metric into row and column counts. Once the view has
 * been measured, reset gets the items in one of three ways (from the section, through the
 * section's own controller, or by downloading a lone container) and splits them into PageData
 * pages for the adapter. Each page fragment lays its items out in a GridLayout sized from the
 * pager size recorded in onMeasure, and binds text and images as its loader delivers items. Tile
 * clicks come back here, where the selected item is tracked and the MediaItemSelectionListener is
 * told. setRowCountPolicy, setMaxRows and setAutoScaling must be called before setSection, because
 * it reads their values.
 */
package com.eldelin.fuugo.coremobile.ui.sections;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.e.a.homescreen.MixedSection;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.coremobile.R;
import com.eldelin.fuugo.coremobile.ui.MediaItemLayouts;
import com.eldelin.fuugo.coremobile.ui.curtainpages.FragmentHelper;
import com.eldelin.fuugo.core.ui.metrics.BoxMetric;
import com.eldelin.fuugo.core.ui.metrics.GridMetric;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.core.utils.NoOpFactory;
import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.utils.Size;
import com.eldelin.fuugo.utils.SystemHelper;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Acts as click target for every tile, through the adapter, and as listener for section loaders,
 * so both user input and loaded data flow back into this one object.
 */
public class ViewPagerSectionLayout extends LinearLayout implements View.OnClickListener, SectionView, SectionSelectionListener {
    private SectionPagerAdapter mPagerAdapter;
    private ViewPager mPager;
    /**
     * Holds one dot view per page, in page order. onPageSelected picks the dot to mark by its
     * index in this vector, so the order must match the adapter's pages.
     */
    private Vector<View> mIndicators;
    /**
     * Last tile chosen by onClick or setFocusToItem. onClick uses it to reset the previous tile's
     * background to idle.
     */
    private ContentItem mSelectedMediaItem = null;
    private MediaItemSelectionListener mMediaItemSelectionListener;
    private Section mSection = null;
    /**
     * When false, the height of this view is fixed from the measured item size
     * (updateLayoutHeight) instead of page fragments scaling their cells to the pager.
     */
    private boolean mAutoScaling = true;
    private RowCountPolicy mRowCountPolicy = RowCountPolicy.CONFIG_DEFINED;
    /**
     * Set once, on the first onMeasure that has a section and a non-zero size. reset loads nothing
     * until then.
     */
    private boolean mMeasured = false;
    /**
     * mStarted and mPendingStart record that reset was asked for, so a reset that comes before
     * measurement is replayed from onMeasure.
     */
    private boolean mStarted = false;
    private boolean mPendingStart = false;
    /**
     * Rows per page. setSection takes it from the metric, setMaxRows sets it directly, and
     * adjustRowsForPages may lower it after the pages are built.
     */
    private int mRowCount = 1;
    private int mColumnCount = 5;
    /**
     * Created lazily in downloadFirstItem, with this view registered as its listener. refresh
     * releases it again.
     */
    private SectionController mMediaItemLoader = null;
    private View mEmptyView;
    private ImageView mEmptySectionImage;
    private boolean mShowIndicators = true;
    /**
     * Static, so one cap is shared by every instance. -1 means no cap.
     */
    private static int mMaxPageCount = -1;
    private boolean mInfiniteLoopingEnabled = false;

    /**
     * The context must be an ActionBarActivity, because initAdapter casts it to get the support
     * FragmentManager. Any other context throws ClassCastException during construction.
     */
    public ViewPagerSectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIndicators = new Vector<View>();
        initAdapter(context);
    }

    /**
     * Only page counts computed after this call are affected, in all instances at once, because
     * the field is static.
     */
    public static void setMaxPageCount(int maxPages) {
        mMaxPageCount = maxPages;
    }

    private void initAdapter(final Context context) {
        // The adapter uses the Activity's FragmentManager, not the ChildFragmentManager
        FragmentManager fm = ((ActionBarActivity)context).getSupportFragmentManager();
        mPagerAdapter = new SectionPagerAdapter(fm);
        // Each page fragment gets this listener for its tiles, so every tile click ends in onClick
        // below.
        mPagerAdapter.setItemClickListener(this);
    }

    @Override
    public String toString() {
        return "ViewPagerSectionLayout@Section=" + mSection;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must provide pager, empty_view and empty_section_image. Other
        // methods also look up textView and indicator_panel.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        // FragmentStatePagerAdapter adds page fragments to the pager by the pager's id, and every
        // section shares the activity's FragmentManager. If this layout is inflated more than
        // once, the layout id alone would be the same in each copy, so the pager gets an id from
        // SystemHelper.nextId().
        mPager.setId(SystemHelper.nextId());
        // Page fragments restored by the system lack their settings (see GridLayoutFragment), so
        // the pager keeps no state that would hand them back to the adapter instead of new pages.
        mPager.setSaveEnabled(false);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPx) {
            }

            @Override
            public void onPageSelected(int position) {
                // With infinite looping the pager reports a virtual position up to 1000 times the
                // page count. Folding it back, for example 1234 with 3 pages to 1, lets it match
                // an indicator index.
                if (mInfiniteLoopingEnabled) {
                    // Use the real position instead of the virtual one
                    position = mPagerAdapter.getRealPosition(position);
                }

                // Exactly one dot is marked: the one whose index equals the page position. All the
                // others are reset to unmarked.
                for (View indicator : mIndicators) {
                    if (mIndicators.indexOf(indicator) == position) {
                        indicator.setBackgroundResource(R.drawable.shape_indicator_marked);
                    } else {
                        indicator.setBackgroundResource(R.drawable.shape_indicator_unmarked);
                    }
                }
            }
        });

        // The empty view is shown while data is being fetched and hidden by showItems.
        mEmptyView = findViewById(R.id.empty_view);
        mEmptySectionImage = (ImageView) findViewById(R.id.empty_section_image);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call comes first so the pager has its own measured size before it is read
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec size is taken whatever the mode, so a pass with a size of 0 skips setup and
        // waits for a later pass with a real size.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        if ((mSection != null) && (measuredWidth != 0) && (measuredHeight != 0)) {
            // This block runs only once. Later size changes do not update the item size the
            // adapter hands to new page fragments.
            if (!mMeasured) {
                mMeasured = true; // Must be set before start() is called below
                Metric metric = ScreenMetrics.getInstance().getMetric2(getContext(), mSection.getTileStyle(), mSection.getExtras());
                Log.i("ViewPagerSectionLayout", "onMeasure()");
                Log.i("ViewPagerSectionLayout", "... " +  metric +  ", " + mPager.getMeasuredHeight());
                // The pager's measured size becomes the width and height each GridLayoutFragment
                // fits its grid into.
                mPagerAdapter.setItemSize(mPager.getMeasuredWidth(), mPager.getMeasuredHeight());

                // Take care of the situation where the section was set,
                // then start() was called and finally the view was measured
                if(mStarted && mPendingStart) {
                    // We have been already started, so we need to
                    // update the adapter with the data ASAP
                    mPendingStart = false;
                    // mMeasured is already true here, so reset goes on to load and show data
                    // instead of only recording the request.
                    reset();
                }
            }
        }
    }

    /**
     * Call this before setSection, which reads it to decide whether to fix the height. The adapter
     * copies the value into each page fragment it creates later.
     */
    public void setAutoScaling(boolean value) {
        mAutoScaling = value;

        mPagerAdapter.setAutoScaling(value);
    }

    /**
     * setSection reads the policy, so set it first. The adapter also passes it to each page
     * fragment, where AUTO_ADJUST centres the grid vertically even when it overflows.
     */
    public void setRowCountPolicy(RowCountPolicy policy) {
        Log.i("ViewPagerSectionLayout", "setRowCountPolicy() - " + policy);
        mRowCountPolicy = policy;
        mPagerAdapter.setRowCountPolicy(policy);
    }

    public void setMaxRows(int rows) {
        if (mRowCountPolicy != RowCountPolicy.USER_DEFINED_MAX_ROWS) {
            throw new IllegalStateException("You must set RowCountPolicy to USER_DEFINED_MAX_ROWS first!");
        }
        Log.i("ViewPagerSectionLayout", "setMaxRows() - " + rows);
        // setSection keeps this value as the row count, and adjustRowsForPages may lower it to the
        // rows the items actually need.
        mRowCount = rows;
    }

    @Override
    public void setSection(Section section) {
        // mSection is assigned before the metric check, so it stays set even when the check below
        // throws.
        mSection = section;
        Metric metric = ScreenMetrics.getInstance().getMetric2(getContext(), section.getTileStyle(), section.getExtras());
        if ((metric instanceof GridMetric) || (metric instanceof BoxMetric)) {
            Log.i("ViewPagerSectionLayout", "setSection() - " + metric);
            mPagerAdapter.setMetric(metric);
            mPagerAdapter.setTitle(section.getProperty(ContentItem.MetadataKey.TITLE));
            if (mRowCountPolicy != RowCountPolicy.USER_DEFINED_MAX_ROWS) {
                // CONFIG_DEFINED and AUTO_ADJUST take the rows from the metric. AUTO_ADJUST then
                // adds one, so a metric with 2 rows gives 3.
                mRowCount = metricRows(metric);
            }
            if (mRowCountPolicy == RowCountPolicy.AUTO_ADJUST) {
                mRowCount++;
            }
            mColumnCount = metricColumns(metric);
            // The adapter keeps its own copy of the grid size and uses it for page fragments
            // created after this point.
            mPagerAdapter.setGridSize(mRowCount, mColumnCount);
            if (mAutoScaling == false) {
                // A fixed height is needed only without auto scaling. With auto scaling the
                // fragments fit their cells to whatever size the pager gets.
                updateLayoutHeight();
            }
            updateTitle();

            if (section instanceof MixedSection) {
                // Mixed sections make the adapter report every page as changed, so the next
                // notifyDataSetChanged rebuilds all page fragments with the new items.
                mPagerAdapter.setRecreateOnChange(true);
            }
        } else {
            throw new IllegalArgumentException("ViewPagerSectionLayout accepts only GridMetric or BoxMetric: " + metric);
        }
    }

    /**
     * For a GridMetric the rows come from rowCount, for a BoxMetric from its gutter field. Any
     * other Metric throws.
     */
    private static int metricRows(Metric metric) {
        int rows = 0;
        if (metric instanceof GridMetric) {
            rows = ((GridMetric) metric).rowCount;
        }
        else
        if (metric instanceof BoxMetric) {
            rows = ((BoxMetric) metric).gutter;
        }
        else {
            throw new IllegalArgumentException("invalid Metric: " + metric);
        }
        return rows;
    }

    private static int metricColumns(Metric metric) {
        int columns = 0;
        if (metric instanceof GridMetric) {
            columns = ((GridMetric) metric).columns;
        }
        else
        if (metric instanceof BoxMetric) {
            columns = ((BoxMetric) metric).columns;
        }
        else {
            throw new IllegalArgumentException("invalid Metric: " + metric);
        }
        return columns;
    }

    /**
     * Returns the metric's pageCount field. GridLayoutFragment uses it as the width side of the
     * cell aspect ratio.
     */
    private static int metricCellWidth(Metric metric) {
        int width = 0;
        if (metric instanceof GridMetric) {
            width = ((GridMetric)metric).pageCount;
        }
        else
        if (metric instanceof BoxMetric) {
            width = ((BoxMetric)metric).pageCount;
        }
        else {
            throw new IllegalArgumentException("invalid Metric: " + metric);
        }
        return width;
    }

    /**
     * Returns the metric's sectionCount field. GridLayoutFragment uses it as the height side of
     * the cell aspect ratio.
     */
    private static int metricCellHeight(Metric metric) {
        int height = 0;
        if (metric instanceof GridMetric) {
            height = ((GridMetric)metric).sectionCount;
        }
        else
        if (metric instanceof BoxMetric) {
            height = ((BoxMetric)metric).sectionCount;
        }
        else {
            throw new IllegalArgumentException("invalid Metric: " + metric);
        }
        return height;
    }
    
    /**
     * Height is built up as spacer_pager times rows times 2, plus item height times rows, plus an
     * optional indicator row and title. For example, a 4px spacer, 2 rows and 100px items give 16
     * + 200 = 216px for the pager before the extras are added.
     */
    private void updateLayoutHeight() {
        Metric m = ScreenMetrics.getInstance().getMetric2(getContext(), mSection.getTileStyle(), mSection.getExtras());
        Size measuredItem = MediaItemLayouts.measureItem(getContext(), m);
        // Each row gets spacer_pager above and below its items, which matches the margins
        // applyItemMargins gives inner cells.
        int totalHeight = getResources().getDimensionPixelSize(R.dimen.spacer_pager) * mRowCount * 2;
        int itemHeight = measuredItem.height * mRowCount;
        totalHeight += itemHeight;
        // The pager gets only the tile area. Indicator and title heights are added afterwards, for
        // this view alone.
        mPager.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, totalHeight));
        if (mShowIndicators) {
            totalHeight += getResources().getDimensionPixelSize(R.dimen.indicator_height);
        }
        TextView textView = (TextView) findViewById(R.id.textView);
        if (textView != null) {
            // The title counts only if it is a direct child of this view. It is measured
            // unconstrained to get its natural height.
            if (textView.getParent() == this) {
                int textWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int textHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                textView.measure(textWidthSpec, textHeightSpec);
                totalHeight += textView.getMeasuredHeight();
            }
        }

        // Apply the exact height
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, totalHeight);
        // The bottom margin separates this section from the next one in the parent LinearLayout.
        lp.setMargins(0, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.spacer_section_vertical));
        setLayoutParams(lp);
    }

    /**
     * Returns the items that fall in the given page's index window. For example 2 rows by 5
     * columns gives 10 per page, so page 1 holds indices 10 to 19. Each item is placed by its own
     * position in the list.
     */
    private Vector<ContentItem> itemsForPage(int page, Vector<ContentItem> items, int rowCount, int columnCount) {
        int itemsPerPage = rowCount * columnCount;
        int offset = page * itemsPerPage;
        int max = offset + itemsPerPage;
        
        Vector<ContentItem> data = new Vector<ContentItem>();
        // A page past the end of the list yields an empty vector, not an error.
        for (int index = 0; index < items.size(); index++) {
            ContentItem item = items.get(index);
            if ((index >= offset) && (index < max)) {
                data.add(item);
            }
        }
        
        return data;        
    }

    @Override
    public Section getSection() {
        return mSection;
    }

    /**
     * A title that is already GONE stays hidden even when the section has a name. An empty name
     * hides the TextView.
     */
    private void updateTitle() {
        if (mSection != null) {
            TextView textView = (TextView) findViewById(R.id.textView);
            if (textView != null) {
                String sectionName = mSection.getProperty(ContentItem.MetadataKey.TITLE);
                if (sectionName.isEmpty() == false) {
                    if (textView.getVisibility() != View.GONE) {
                        textView.setText(sectionName);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    textView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void reset() {
        // Until the view is measured, reset only records the request, and onMeasure calls it again
        // later.
        Log.i("ViewPagerSectionLayout", "start() - is measured: " + mMeasured);
        mStarted = true;
        mPendingStart = true;
        if (mMeasured) {
            // A focusable mixed section fetches its items through its own controller and answers
            // in onSectionSelected. A non-focusable one shows the children it already has, or a
            // placeholder when it has none.
            if (mSection instanceof MixedSection) {
                MixedSection mixedSection = (MixedSection) mSection;
                if (mixedSection.isFocusable()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    SectionController controller = mixedSection.getPlaylistData();
                    if (controller != null) {
                        controller.addListener(this);
                        controller.openSection(mixedSection);
                    }
                }
                else {
                    if (!mixedSection.getChildren().isEmpty()) {
                        showItems(mixedSection.getChildren());
                    }
                    else {
                        showBackgroundPlaceholder();
                    }
                }
            } else if (isSingleContainer(mSection.getChildren())) {
                // A section whose only child is a non-navigable container shows the empty view
                // without its image, downloads that container, and displays the result in
                // onSectionSelected. Any other section shows its children, but only when the
                // adapter has no pages yet.
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptySectionImage.setVisibility(View.GONE);
                // There is only one item in the section and it is a ContentContainer
                downloadFirstItem();
            } else if (mPagerAdapter.hasPages() == false) {
                // Only do this once on the beginning
                showItems(mSection.getChildren());
            }
        }
    }

    /**
     * Hiding the empty view first means the placeholder or loading state disappears as soon as
     * pages exist.
     */
    private void showItems(Vector<ContentItem> items) {
        mEmptyView.setVisibility(View.GONE);
        updateAdapterData(mRowCount, mColumnCount, items);
    }

    /**
     * Splits the items into pages and hands them to the adapter, then may shrink the row count.
     * Any previous indicators are removed first, so the panel holds one indicator per page.
     */
    private void updateAdapterData(int rowCount, int columnCount, Vector<ContentItem> items) {
        Log.i("ViewPagerSectionLayout", "updateAdapterData() - " + mSection);
        int itemsPerPage = rowCount * columnCount;
        // Pages are rounded up. For example, 23 items at 10 per page need ceil(2.3) = 3 pages, and
        // with setMaxPageCount(2) only 2, so items 20 to 22 are not placed.
        int totalPages = pagesNeeded(itemsPerPage, items.size());
        createIndicators(totalPages);
        Log.i("ViewPagerSectionLayout", "... rows: " + rowCount);
        Log.i("ViewPagerSectionLayout", "... columns: " + columnCount);
        Log.i("ViewPagerSectionLayout", "... items: " + items.size());
        Log.i("ViewPagerSectionLayout", "... pages needed: " + totalPages);

        // Split the items into pages for the adapter
        Vector<PageData> pages = new Vector<PageData>();
        for (int pageNum = 0; pageNum < totalPages; pageNum++) {
            pages.add(new PageData(itemsForPage(pageNum, items, rowCount, columnCount)));
        }
        // setPages triggers notifyDataSetChanged, so the pager rebuilds against the new list.
        mPagerAdapter.setPages(pages);

        // Row changes made here come after the pages are built, so they affect the grid size of
        // fragments created later, not how items were split.
        adjustRowsForPages(totalPages);
    }

    /**
     * Up to three rules may shrink the layout. A single page hides the dots. A section that fits
     * in one row without auto scaling drops to 1 row. USER_DEFINED_MAX_ROWS lowers rows to the
     * number actually needed. A height recalculation follows when any of them fires, except under
     * AUTO_ADJUST.
     */
    private void adjustRowsForPages(int totalPages) {
        boolean singlePage = false;
        if (totalPages == 1) {
            mShowIndicators = false;
            LinearLayout indicatorPanel = (LinearLayout) findViewById(R.id.indicator_panel);
            indicatorPanel.setVisibility(View.GONE);
            singlePage = true;
        }

        // fitsOnOnePage compares the section's child count with the column count, so 5 or fewer
        // children with 5 columns qualify.
        if (fitsOnOnePage() && !mAutoScaling) {
            mShowIndicators = false;
            mRowCount = 1;
            mPagerAdapter.setGridSize(mRowCount, mColumnCount);
            singlePage = true;
        }
        if (mRowCountPolicy == RowCountPolicy.USER_DEFINED_MAX_ROWS) {
            // For example, 7 children over 5 columns need ceil(1.4) = 2 rows, so a maximum of 3 is
            // lowered to 2.
            int idealRowCount = requiredRows();
            if (idealRowCount < mRowCount) {
                mRowCount = idealRowCount;
                mPagerAdapter.setGridSize(mRowCount, mColumnCount);
                singlePage = true;
            }
        }

        // AUTO_ADJUST keeps its height. Other policies resize this view to the reduced row count.
        if (singlePage && mRowCountPolicy != RowCountPolicy.AUTO_ADJUST) {
            updateLayoutHeight(); // resize height of myself according to number of rows
        }
    }

    private boolean fitsOnOnePage() {
        return mSection.getChildren().size() <= mColumnCount;
    }

    /**
     * An empty section still gets 1 row, so the layout never collapses to zero rows.
     */
    private int requiredRows() {
        int rows = (int) Math.ceil((double) mSection.getChildren().size() / (double) mColumnCount);
        if (rows == 0) {
            rows = 1;
        }
        return rows;
    }

    private static int pagesNeeded(int itemsPerPage, int items) {
        int pagesCount = (int) Math.ceil((double) items / (double) itemsPerPage);
        // The cap applies only when set, that is when it is not -1. Zero items give 0 pages and so
        // no indicators.
        if (mMaxPageCount != -1 && pagesCount > mMaxPageCount) {
            pagesCount = mMaxPageCount;
        }
        return pagesCount;
    }

    private void createIndicators(int totalPages) {
        int indicatorSize = getContext().getResources().getDimensionPixelSize(R.dimen.indicator_height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
        // All dots share this one LayoutParams: a square of indicator_height with spacer_small on
        // the left and right.
        lp.leftMargin = lp.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.spacer_small);
        LinearLayout panel = (LinearLayout) findViewById(R.id.indicator_panel);
        // Old dots are removed from the panel before new ones are made, so repeated calls do not
        // pile up indicators.
        for (View oldIndicator : mIndicators) {
            panel.removeView(oldIndicator);
        }
        mIndicators.clear();
        for (int index = 0; index < totalPages; index++) {
            View indicator = new View(getContext());
            indicator.setLayoutParams(lp);
            // The first page starts marked, matching the pager's initial position before any
            // onPageSelected call.
            if (index == 0) {
                indicator.setBackgroundResource(R.drawable.shape_indicator_marked);
            } else {
                indicator.setBackgroundResource(R.drawable.shape_indicator_unmarked);
            }
            panel.addView(indicator);
            mIndicators.add(indicator);
        }
    }

    /**
     * True only for a list of exactly one ContentContainer that is not navigable. An empty list or
     * any other item type gives false.
     */
    private static boolean isSingleContainer(Vector<ContentItem> items) {
        boolean result = false;
        if (items.size() == 1) {
            ContentItem item = items.firstElement();
            if (item instanceof ContentContainer) {
                result = !((ContentContainer) item).isNavigable();
            }
        }

        return result;
    }

    /**
     * Called only after isSingleContainer succeeded, so the first child exists and is the
     * container. The loader's answer arrives in onSectionSelected.
     */
    private void downloadFirstItem() {
        if (mMediaItemLoader == null) {
            mMediaItemLoader = new MediaItemLoader();
            mMediaItemLoader.addListener(this);
        }

        // The section holds a single content container
        ContentItem item = (ContentItem) mSection.getChildren().firstElement();
        // Only focusable items are requested. canOpen false means the item is already queued, so a
        // repeat call does not open it twice.
        if (item.isFocusable()) {
            if (mMediaItemLoader.canOpen(item)) {
                mMediaItemLoader.openSection(item);
            }
            else {
                Log.i("ViewPagerSectionLayout", "... already in download queue: " + item.getProperty(ContentItem.MetadataKey.TITLE));
            }

        }
    }

    /*
     * SectionSelectionListener implementation
     */
    @Override
    public void onSectionSelected(SectionSelectionListener listener, ContentItem item, boolean success) {
        // Failed loads are ignored, leaving whatever is on screen, including the empty view.
        if (success) {
            if (item instanceof MixedSection) {
                MixedSection mixedSection = (MixedSection) item;
                if (!mixedSection.getChildren().isEmpty()) {
                    showItems(mixedSection.getChildren());
                }
                else {
                    showBackgroundPlaceholder();
                }
                // The mixed section is marked complete whether it had children or fell back to the
                // placeholder.
                mixedSection.markComplete();
            }
            else
            if (item instanceof ContentContainer) {
                ContentContainer container = (ContentContainer) item;
                if (!container.isNavigable()) {
                    // Copy the incoming MediaItems onto the main section and display them
                    if (!container.getChildren().isEmpty()) {
                        // The container's children replace the section's items, so fitsOnOnePage
                        // and requiredRows, which read mSection, count the newly loaded items.
                        mSection.setItems(container.getChildren());
                        showItems(mSection.getChildren());
                    }
                    else { // Section is empty - show background placeholder instead
                        showBackgroundPlaceholder();
                    }
                }
            }
        }
    }

    private void showBackgroundPlaceholder() {
        Vector<ContentItem> placeholder = new Vector<ContentItem>();
        // One invalid item is created from the section's background image URL. It fills a single
        // page, so the indicators are hidden.
        ContentItem placeholderItem = JceMediaItemFactory.createInvalidItem(mSection.getImageUrl2(ContentItem.ImageType.BACKGROUND));
        placeholder.add(placeholderItem);
        showItems(placeholder);
    }

    @Override
    public void refresh() {
        // Both flags are cleared so a later onMeasure does not replay a reset. Pages already in
        // the adapter are kept.
        mStarted = false;
        mPendingStart = false;
        if (mMediaItemLoader != null) {
            // The listener is removed after reload and the loader dropped, so the next
            // downloadFirstItem creates and registers a fresh one.
            mMediaItemLoader.reload();
            mMediaItemLoader.removeListener(this);
            mMediaItemLoader = null;
        }
    }

    @Override
    public void destroy() {

    }

    /*
     * onClick() - React when the user presses on MediaItems in a grid
     */
    @Override
    public void onClick(View view) {
        // Only views tagged with a ContentItem count. GridLayoutFragment tags every tile with its
        // item.
        Object tag = view.getTag();
        if (tag instanceof ContentItem) {
            // The previous tile is reset only if its view can still be found in the pager. A page
            // that has been torn down just keeps no view to update.
            if (mSelectedMediaItem != null) {
                // First gain a reference to the previous MediaItem's layout
                View previousMediaItemView = mPager.findViewWithTag(mSelectedMediaItem);
                // Next "unselect" it
                if (previousMediaItemView != null) {
                    // The MediaItem was on screen
                    previousMediaItemView.setBackgroundResource(R.drawable.shape_media_item_idle);
                }
            }

            // Store the new MediaItem which is selected / in focus
            mSelectedMediaItem = (ContentItem) tag;

            Log.i("ViewPagerSectionLayout", "onClick() - selected MediaItem is now: " + mSelectedMediaItem);

            // The listener is optional. Without one, the selection is only stored.
            if (mMediaItemSelectionListener != null) {
                // Notify the listener of this selected MediaItem
                mMediaItemSelectionListener.onItemSelected(mSelectedMediaItem);
            }
        }
    }

    @Override
    public void setMediaItemSelectionListener(MediaItemSelectionListener listener) {
        mMediaItemSelectionListener = listener;
    }

    public void setMediaItemFocusListener(MediaItemFocusListener listener) {
        // Not implemented
    }

    @Override
    public void setActive(boolean flag) {
        // GONE rather than INVISIBLE, so an inactive section takes no space in the parent layout.
        if (flag == true) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisibleSection() {
        // Only GONE counts as hidden, so an INVISIBLE section still reports as visible.
        return getVisibility() != View.GONE;
    }

    public void setFocusToItem(ContentItem item) {
        if (mSection != null) {
            // findPageOf searches the adapter's pages with indexOf, and an item on no page leaves
            // the pager untouched.
            int page = findPageOf(item);
            if (page != -1) {
                Log.i("ViewPagerSectionLayout", "setFocusToItem() - " + item + ", page: " + page);
                mPager.setCurrentItem(page);
                // The tile is found only if its page fragment has created its views. Otherwise
                // only the selection is remembered.
                View view = mPager.findViewWithTag(item);
                if (view != null) {
                    // Set the 'focused' drawable specifically for this MediaItem
                    view.setBackgroundResource(R.drawable.shape_media_item_focused);
                }
                // Hold on to the focused ContentItem
                mSelectedMediaItem = item;
            }
        }
    }

    public ContentItem getSelectedMediaItem() {
        return mSelectedMediaItem;
    }

    private int findPageOf(ContentItem item) {
        int result = -1;
        // Returns the index of the first page holding the item, or -1 when no page holds it.
        for (PageData pageData : mPagerAdapter.pages) {
            int itemIndex = pageData.items.indexOf(item);
            if (itemIndex != -1) {
                result = mPagerAdapter.pages.indexOf(pageData);
                break;
            }
        }
        return result;
    }

    /**
     * The adapter and onPageSelected both read this flag, so set it before pages are shown.
     */
    public void setInfiniteLoopingEnabled(boolean value) {
        mInfiniteLoopingEnabled = value;
        mPagerAdapter.setInfiniteLoopingEnabled(value);
    }

    /**
     * Builds one pager page: a GridLayout of item tiles sized to the pager, filled as its loader
     * delivers each item. onAttach needs the activity to be a FragmentHelper. onCreate picks a
     * real or placeholder loader, onStart registers for results, onResume loads the items, and
     * onStop detaches.
     */
    public static class GridLayoutFragment extends Fragment implements SectionSelectionListener {
        private FragmentHelper helper = null;
        private Vector<ContentItem> items;
        private Metric metric;
        private OnClickListener clickListener;
        private int pageIndex;
        private String title;
        private SectionController mediaItemLoader = null;
        private boolean usingDummyLoader = false;
        /**
         * One holder per tile, in item order. findHolder matches them to loaded items by identity.
         */
        private Vector<ItemViewHolder> itemHolders = new Vector<ItemViewHolder>();
        /**
         * width and height are the pager's measured size, passed in through the adapter.
         */
        private int width = 0;
        private int height = 0;
        private boolean autoSize = true;
        private int rows;
        private int columns;
        private RowCountPolicy rowCountPolicy = RowCountPolicy.CONFIG_DEFINED;

        /**
         * Settings go straight into fields rather than an arguments Bundle, so only this instance
         * has them. A fragment re-created by the system has a null metric and items, which is why
         * onCreateView may return null and loadContent checks for null.
         */
        static GridLayoutFragment newInstance(String sectionTitle,
                                              int pageIndex,
                                              Vector<ContentItem> items,
                                              Metric metric,
                                              OnClickListener clickListener,
                                              int width,
                                              int height,
                                              boolean autoSize,
                                              RowCountPolicy rowCountPolicy,
                                              int rows,
                                              int columns) {
            GridLayoutFragment f = new GridLayoutFragment();
            f.items = items;
            f.metric = metric;
            f.clickListener = clickListener;
            f.title = sectionTitle;
            f.pageIndex = pageIndex;
            f.width = width;
            f.height = height;
            f.autoSize = autoSize;
            f.rowCountPolicy = rowCountPolicy;
            f.rows = rows;
            f.columns = columns;
            return f;
        }

        @Override
        public String toString() {
            return "GridLayoutFragment@name=" + title + ", page=" + pageIndex;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            Log.i("GridLayoutFragment", "onAttach() - " + this);
            // The activity must implement FragmentHelper. onCreate and ensureMediaItemLoader call
            // it to choose a loader.
            try {
                helper = (FragmentHelper)activity;
            } catch (ClassCastException ce) {
                throw new ClassCastException(activity.toString() + " must implement FragmentHelper");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i("GridLayoutFragment", "onCreate() - " + this);

            // If the native libraries are not loaded yet, use a dummy MediaItemLoader
            if (helper.isConnected()) {
                // A NoOpFactory loader is used while helper.isConnected() is false.
                // ensureMediaItemLoader swaps it for a real one on a later resume.
                mediaItemLoader = new MediaItemLoader();
            } else {
                Log.w("GridLayoutFragment", "... - WARNING - native libraries not loaded yet. Creating dummy MediaItemLoader.");
                mediaItemLoader = NoOpFactory.noOpLoaderListener();
                usingDummyLoader = true;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
            View gridView = null;
            // Without a metric no view is built, which leaves an empty page.
            if (metric != null) {
                gridView = inflater.inflate(R.layout.fragment_grid_layout, root, false);
                GridLayout grid = (GridLayout)gridView;
                grid.setColumnCount(columns);
                grid.setRowCount(rows);
                int space = getResources().getDimensionPixelSize(R.dimen.spacer_pager);
                // Cells sit spacer_pager apart on every side, so each inner gap is twice the
                // spacer. For example, a 4px spacer with 5 columns and 2 rows gives sx = 32 and sy
                // = 8.
                int sx = space * (columns - 1) * 2;
                int sy = space * (rows - 1) * 2;
                int x = 0, y = 0;
                int gx = 0, gy = 0;
                Size measured = MediaItemLayouts.measureItem(getActivity(), metric);
                int aspectWidth = metricCellWidth(metric);
                int aspectHeight = metricCellHeight(metric);
                if (autoSize) {
                    // The space left per cell: with width 1040 and height 400 that is x = (1040 -
                    // 32) / 5 = 201 and y = (400 - 8) / 2 = 196, the box Size.fit works within.
                    x = (width - sx) / columns;
                    y = (height - sy) / rows;
                    Size fitted = Size.fit(x, y, measured.width, measured.height);
                    // heightError is how much taller the measured tile is than the metric's image
                    // height. For example, 120 against 90 gives 30.
                    int heightError = measured.height - aspectHeight;
                    int overrun = fitted.height - heightError;
                    // The image width follows the metric's aspect. With overrun 110 over an aspect
                    // of 160 by 90, x = ceil(110 / 90 * 160) = 196.
                    x = (int)Math.ceil((double)overrun / (double)aspectHeight * (double)aspectWidth);
                    y = fitted.height;

                    // Bleed the grid inside the parent layout vertically
                    boolean fits = (rows * y) + sy < height;
                    // The grid is centred vertically when it fits, or always under AUTO_ADJUST.
                    // Height 400 with sy 8 and 2 rows of 140 gives gy = (400 - 8 - 280) / 2 = 56.
                    if (fits || rowCountPolicy == ViewPagerSectionLayout.RowCountPolicy.AUTO_ADJUST) {
                        gy = (height - sy - rows * y) / 2;
                    }
                    // Bleed the grid inside the parent layout horizontally
                    gx = (width - sx - columns * x) / 2;

                    // Correct item sizes
                    aspectWidth = x;
                    // The image height becomes the overrun, the fitted tile height minus the room
                    // that heightError reserves.
                    aspectHeight = overrun;
                }
                else {
                    // Without auto sizing, cells take their natural measured size and are centred
                    // only horizontally, so gy stays 0.
                    x = measured.width;
                    y = measured.height;
                    gx = (width - sx - columns * x) / 2;
                }

                Log.i("GridLayoutFragment", "HUII: " +  rows +  ", " + columns);
                GridLayout.Spec rowSpecs[] = createGridSpecs(rows);
                GridLayout.Spec colSpecs[] = createGridSpecs(columns);
                int rowPos = 0, colPos = 0;
                // Items fill the grid row by row, left to right. With 5 columns, index 7 lands at
                // row 1, column 2.
                for (int index = 0; index < items.size(); index++) {
                    ContentItem item = items.get(index);

                    ItemViewHolder holder = createItemHolder(inflater, aspectWidth, aspectHeight);
                    // The tag links this tile to its item for onClick and findViewWithTag in the
                    // outer layout.
                    holder.itemView.setTag(item);
                    setupItemTouch(holder.itemView);
                    itemHolders.add(holder);

                    // We need to remember which MediaItem is bound to which view
                    holder.mediaItem = item;
                    // Every tile reports clicks to the click listener the adapter was given.
                    holder.itemView.setOnClickListener(clickListener);

                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams(rowSpecs[rowPos], colSpecs[colPos]);
                    lp.width = x;
                    lp.height = y;
                    // gx and gy go in as the outer margins, so the edge cells absorb the centring
                    // space.
                    applyItemMargins(index, lp, space, gx, gy, rowSpecs.length, colSpecs.length);
                    if ((rowPos % rows) == 0) {
                        rowPos = 0;
                    }
                    // colPos wraps to 0 at the column count and moves rowPos to the next row.
                    colPos++;
                    if ((colPos % columns) == 0) {
                        // As soon as we've inflated more items than columns, we reset the column index
                        colPos = 0;
                        rowPos++;
                    }

                    // The layout params carry the fixed cell size, so GridLayout does not stretch
                    // tiles.
                    grid.addView(holder.itemView, lp);
                }
            }
            return gridView;
        }

        private static GridLayout.Spec[] createGridSpecs(int count) {
            GridLayout.Spec specs[] = new GridLayout.Spec[count];
            for (int i = 0; i < count; i++) {
                specs[i] = GridLayout.spec(i);
            }
            return specs;
        }

        /**
         * Every side starts at space. Sides on the outer edge of the grid then take the centring
         * offsets passed in as sx and sy.
         */
        private void applyItemMargins(int index, GridLayout.LayoutParams lp, int space, int sx, int sy, int rows, int columns) {
            lp.topMargin = lp.bottomMargin = lp.leftMargin = lp.rightMargin = space;
            if (isTopRow(index, rows, columns)) {
                lp.topMargin = sy;
            }
            // Bottom row is judged against a full grid of rows times columns. On a 2 by 5 page,
            // indices 5 to 9 count, so a page holding only 3 items has no bottom-row tiles.
            if (isBottomRow(index, columns, rows * columns)) {
                lp.bottomMargin = sy;
            }
            if (isLeftColumn(index, columns)) {
                lp.leftMargin = sx;
            }
            if (isRightColumn(index, columns)) {
                lp.rightMargin = sx;
            }
        }

        private boolean isTopRow(int index, int rows, int columns) {
            return index < columns;
        }
        private boolean isBottomRow(int index, int columns, int total) {
            return index >= (total - columns);
        }
        private boolean isLeftColumn(int index, int columns) {
            return (index % columns) == 0;
        }
        private boolean isRightColumn(int index, int columns) {
            return (index % columns) == (columns - 1);
        }

    /**
     * Each tile layout comes from MediaItemLayouts for the metric. Text and image views are looked
     * up once so bindItem can fill them without searching.
     */
    private ItemViewHolder createItemHolder(LayoutInflater inflater, int w, int h) {
            ItemViewHolder holder = new ItemViewHolder();

            // Inflate the appropriate MediaItem layout
            View itemView = MediaItemLayouts.inflateItem(inflater, metric);
            holder.itemView = itemView;

            // Get direct references to TextViews and ImageView
            holder.primaryText = (TextView) itemView.findViewById(R.id.adapter_media_item_primary_text);
            holder.secondaryText = (TextView) itemView.findViewById(R.id.adapter_media_item_secondary_text);
            holder.tertiaryText = (TextView) itemView.findViewById(R.id.adapter_media_item_tertiary_text);
            holder.imageView = (ImageView) itemView.findViewById(R.id.adapter_media_item_imageview);

            // Hide all texts at the beginning - only display what's actually needed
            if (holder.primaryText != null) {
                // All texts start hidden. bindItem shows only those that have content, and the
                // tile stays blank until its item is bound.
                holder.primaryText.setVisibility(View.GONE);
            }
            if (holder.secondaryText != null) {
                holder.secondaryText.setVisibility(View.GONE);
            }
            if (holder.tertiaryText != null) {
                holder.tertiaryText.setVisibility(View.GONE);
            }

            return holder;
        }

        /**
         * Tiles are focusable and start idle. Touch and focus both change the background, but only
         * the focus listener sets the focused drawable.
         */
        private static void setupItemTouch(final View itemView) {
            itemView.setFocusable(true);
            itemView.setBackgroundResource(R.drawable.shape_media_item_idle);
            itemView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // UP and CANCEL end a press, so the tile returns to idle. Any other action,
                    // such as DOWN or MOVE, shows it pressed.
                    if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                        // The user is no longer pressing the MediaItem
                        itemView.setBackgroundResource(R.drawable.shape_media_item_idle);
                        // The parent is asked to stop intercepting touches when a press ends and
                        // may intercept them again while one is in progress.
                        itemView.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        // Highlight the pressed MediaItem
                        itemView.setBackgroundResource(R.drawable.shape_media_item_pressed);
                        itemView.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    // Returning false leaves the event to the view's own handling, so the click
                    // listener still fires on release.
                    return false;
                }
            });
            itemView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        itemView.setBackgroundResource(R.drawable.shape_media_item_focused);
                    } else {
                        itemView.setBackgroundResource(R.drawable.shape_media_item_idle);
                    }
                }
            });
        }

        @Override
        public void onStart() {
            super.onStart();
            Log.i("GridLayoutFragment", "onStart() - " + this);
            // Registered in onStart and removed in onStop, so loader results arrive only while the
            // fragment is started.
            mediaItemLoader.addListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.i("GridLayoutFragment", "onResume() - " + this);
            // The loader is swapped before loading, so items are requested from a real loader once
            // one can be made.
            ensureMediaItemLoader();
            loadContent(items);
        }

        private void ensureMediaItemLoader() {
            // Check if we are using a dummy loader at the moment
            if (usingDummyLoader) {
                // Next check if the dummy loader can be replaced with a functional one
                if (helper.isConnected()) {
                    Log.i("GridLayoutFragment", "validateMediaItemLoader() - dummy loader replaced with functional one: " + this);
                    // The listener moves from the placeholder loader to the new one, because
                    // onStart registered it on the placeholder.
                    mediaItemLoader.removeListener(this);
                    mediaItemLoader = new MediaItemLoader();
                    mediaItemLoader.addListener(this);
                    usingDummyLoader = false;
                }
                else {
                    Log.w("GridLayoutFragment", "validateMediaItemLoader() - WARNING - native libraries were not loaded: " + this);
                }
            }
        }

        /**
         * Each resume loads every item again. Non-focusable items are bound at once; focusable
         * ones are bound when onSectionSelected delivers them.
         */
        private void loadContent(Vector<ContentItem> items) {
            if (items != null) {
                Log.i("GridLayoutFragment", "loadContent() - " + this);
                for (ContentItem item : items) {
                    if (item.isFocusable()) {
                        // A focusable media item has to be loaded first
                        if (mediaItemLoader.canOpen(item)) {
                            mediaItemLoader.openSection(item);
                        } else {
                            Log.i("GridLayoutFragment", "... already in download queue: " + item.getProperty(ContentItem.MetadataKey.TITLE));
                        }
                    } else {
                        bindItem(item);
                    }
                }
            }
        }

        /**
         * Each text view is shown only when it has content. The image starts as the default
         * background, and Picasso replaces it when the item has an image URL.
         */
        private void bindItem(ContentItem item) {
            String text = "", image = "";
            // An item with no holder on this page, such as a loader result for another page, is
            // ignored.
            ItemViewHolder holder = findHolder(item);
            if (holder != null) {
                // First populate the primaryText TextView
                text = item.getProperty(ContentItem.MetadataKey.TITLE);
                if (holder.primaryText != null) {
                    if (text.length() > 0) {
                        // Allow use of HTML tags in the item primary text
                        holder.primaryText.setText(Html.fromHtml(text));
                        holder.primaryText.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.primaryText.setVisibility(View.GONE);
                    }
                }

                // Then populate the secondaryText TextView
                if (holder.secondaryText != null) {
                    text = item.getSubtitle();
                    if ((text != null) && (text.length() > 0)) {
                        holder.secondaryText.setText(text);
                        holder.secondaryText.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.secondaryText.setVisibility(View.GONE);
                    }
                }

                // Then populate the tertiaryText TextView
                if (holder.tertiaryText != null) {
                    text = item.getProperty(ContentItem.MetadataKey.DESCRIPTION);
                    if (text.length() > 0) {
                        holder.tertiaryText.setText(text);
                        holder.tertiaryText.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.tertiaryText.setVisibility(View.GONE);
                    }
                }

                // Then populate the ImageView
                holder.imageView.setImageResource(R.drawable.default_background);

                // The URL is chosen by the metric's sectionType. An empty URL leaves the default
                // background in place.
                image = item.getImageUrl2(metric.sectionType);
                if (image.length() > 0) {
                    Picasso.with(getActivity())                // Get the Picasso Builder
                            .load(image)                // Load the media item image
                            .resize(metric.pageCount, metric.sectionCount) // Resize to the metric's image size
                            .centerCrop()               // Apply centerCrop scaling
                            .skipMemoryCache()          // Don't cache in memory
                            .error(R.drawable.default_background) // Load default image in case an error occurs
                            .into(holder.imageView);    // Load the image into the ImageView
                }
            }
        }

        /**
         * Matches by reference, not equals, so a loaded item must be the same object that was
         * placed on this page.
         */
        private ItemViewHolder findHolder(ContentItem item) {
            ItemViewHolder holder = null;
            for (ItemViewHolder candidate : itemHolders) {
                if (candidate.mediaItem == item) {
                    holder = candidate;
                    break;
                }
            }
            return holder;
        }

        @Override
        public void onSectionSelected(SectionSelectionListener listener, ContentItem item, boolean ok) {
            Log.i("GridLayoutFragment", "onLoaded() - " + item);
            // The item is bound whatever the success flag says. A failed load still refreshes the
            // texts and image from the item's current data.
            bindItem(item);
        }

        @Override
        public void onStop() {
            super.onStop();
            Log.i("GridLayoutFragment", "onStop() - " + this);
            // The listener is removed before reload, so results from the reload do not reach this
            // stopped fragment.
            mediaItemLoader.removeListener(this);
            mediaItemLoader.reload();
        }
    }

    /**
     * Ties a tile's views to the item shown in it. findHolder depends on mediaItem to route loaded
     * data to the right tile.
     */
    private static class ItemViewHolder {
        View itemView;
        TextView primaryText, secondaryText, tertiaryText;
        ImageView imageView;
        ContentItem mediaItem;
    }

    /**
     * Turns the list of PageData into page fragments and gives each one the current metric, sizes,
     * policy and grid size. The values are read when getItem runs, so settings changed later reach
     * only fragments created afterwards.
     */
    private static class SectionPagerAdapter extends FragmentStatePagerAdapter {

        private Metric metric;
        private OnClickListener clickListener;
        private int gridRows;
        private int gridColumns;
        /**
         * Replaced as a whole by setPages, never edited in place. The outer layout also reads it
         * directly in findPageOf.
         */
        private Vector<PageData> pages = new Vector<PageData>();
        private String title = "";
        private int itemWidth = 0;
        private int itemHeight = 0;
        private boolean autoScaling = true;
        private RowCountPolicy rowCountPolicy = RowCountPolicy.CONFIG_DEFINED;
        /**
         * When true, getItemPosition reports every page as gone, forcing new fragments on each
         * data change.
         */
        private boolean recreateOnChange = false;

        private boolean infiniteLooping = false;

        public SectionPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        private void setPages(Vector<PageData> pages) {
            Log.i("ViewPagerSectionLayout", "setData() - " + pages);
            this.pages = pages;
            // The pager is told about the new page count and asks getItemPosition whether existing
            // pages stay.
            notifyDataSetChanged();
        }

        public boolean hasPages() {
            return !pages.isEmpty();
        }

        public void setAutoScaling(boolean autoScaling) {
            this.autoScaling = autoScaling;
        }

        public void setRowCountPolicy(RowCountPolicy policy) {
            rowCountPolicy = policy;
        }

        private void setMetric(Metric metric) {
            this.metric = metric;
        }

        private void setItemClickListener(OnClickListener listener) {
            this.clickListener = listener;
        }

        private void setTitle(String title) {
            this.title = title;
        }

        public void setGridSize(int rows, int columns) {
            gridRows = rows;
            gridColumns = columns;
        }

        public void setItemSize(int width, int height) {
            itemWidth = width;
            itemHeight = height;
        }

        public void setInfiniteLoopingEnabled(boolean value) {
            infiniteLooping = value;
        }

        @Override
        public int getCount() {
            int result = pages.size();

            if (infiniteLooping) {
                // Looping multiplies the count by 1000. For example, 3 pages give 3000 positions,
                // all mapped back through getRealPosition.
                result *= 1000;
            }

            return result;
        }

        @Override
        public Fragment getItem(int position) {
            if (infiniteLooping) {
                // Virtual positions are folded to a real page index before the page's items are
                // looked up.
                position = getRealPosition(position);
            }

            return GridLayoutFragment.newInstance(title,
                                                  position,
                                                  pages.get(position).items,
                                                  metric,
                                                  clickListener,
                                                  itemWidth,
                                                  itemHeight,
                                                  autoScaling,
                                                  rowCountPolicy,
                                                  gridRows,
                                                  gridColumns
            );
        }

        /**
         * Real page = position modulo page count. For example, position 7 with 3 pages gives page
         * 1.
         */
        public int getRealPosition(int position) {
            return position % pages.size();
        }

        public void setRecreateOnChange(boolean value) {
            recreateOnChange = value;
        }

        @Override
        public int getItemPosition(Object object) {
            if (recreateOnChange) {
                // POSITION_NONE makes the pager destroy and re-create each page. Otherwise the
                // base class keeps existing fragments, showing their old items.
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }
    }

    /*
     * Holds the items shown on one page of the pager.
     */
    private static class PageData {
        /**
         * The slice of the section's items for one page, in section order, as built by
         * itemsForPage.
         */
        private final Vector<ContentItem> items;

        private PageData(Vector<ContentItem> items) {
            this.items = items;
        }

        @Override
        public String toString() {
            return "Data@size=" + items.size();
        }
    }

    public enum RowCountPolicy {
        /**
         * Rows come from the section's metric.
         */
        CONFIG_DEFINED,
        /**
         * One row more than the metric gives, with the grid centred vertically and no height
         * recalculation by adjustRowsForPages.
         */
        AUTO_ADJUST,
        /**
         * Rows come from setMaxRows and may be lowered to the number of rows the items need.
         */
        USER_DEFINED_MAX_ROWS,
    }
}
