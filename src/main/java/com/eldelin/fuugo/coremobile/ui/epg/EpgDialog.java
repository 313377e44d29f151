/*
 * Shows a full-screen dialog that splits EPG channels into pages of columns, and each page is a
 * child fragment that collects the channels' programs and shows them in a grid. newInstance keeps
 * only EpgChannel items. onCreate can drop channels without EPG days, then builds one EpgPageData
 * per page and passes the pages to a FragmentStatePagerAdapter. When a page starts, it either
 * shows programs collected earlier, opens channels that are still pending through its own
 * MediaItemLoader, or collects programs asynchronously; scrolling to the end of the grid requests
 * the next day. A click on a column header reports the channel to the single EpgSelectionListener,
 * which the dialog also uses as its dismiss listener, and digit keys build up a channel-jumping
 * badge.
 */
package com.eldelin.fuugo.coremobile.ui.epg;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.catalog.media.ScheduleUtils;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.MetricFactory;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.MobileApplication;
import com.eldelin.fuugo.coremobile.ui.EndlessScrollListener;
import com.eldelin.fuugo.coremobile.ui.LoadMoreListener;
import com.eldelin.fuugo.coremobile.ui.adapter.ProgramListAdapter;
import com.eldelin.fuugo.coremobile.ui.epg2.EpgCollector;
import com.eldelin.fuugo.coremobile.ui.epg2.EpgPageData;
import com.eldelin.fuugo.coremobile.ui.player.tv.ChannelJumpingBadgeFragment;
import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Dialog for selecting a channel from an EPG.
 * <ul>
 * <li>tabs with EPG collections is created from {@link #programs} content
 * <li>columns in EPG collections is populated from {@link #programs} content
 * <li>most ON_AIR program column is highlighted</li>
 * </ul>
 *
 */
public class EpgDialog extends DialogFragment {

    /**
     * Reason that dialog is dismissed:
     *
     * BACK_PRESSED: the user left the dialog; LIVESTREAM_SELECTED: the user
     * selected some stream
     *
     */
    public enum CloseReason {

        BACK_PRESSED, LIVESTREAM_SELECTED
    };

    /**
     * Carries the dialog's outcome to the host. A page fragment sets the close reason and the
     * selection before it calls onSelectionMade. The dialog installs this object as its dismiss
     * listener, so a subclass's onDismiss can read both values. The private setters are reachable
     * from EpgPageFragment because nested classes share private access inside EpgDialog.
     */
    public abstract static class EpgSelectionListener implements DialogInterface.OnDismissListener {

        /**
         * Defaults to BACK_PRESSED, so a dismissal that follows no header click reports that
         * reason.
         */
        private CloseReason closeReason = CloseReason.BACK_PRESSED;

        /**
         * Stays null until a header click sets it through selectProgram.
         */
        private ContentItem selectedProgram = null;

        /**
         * User actively selected a stream.
         */
        public abstract void onSelectionMade();

        private void setCloseReason(CloseReason reason) {
            this.closeReason = reason;
        }

        public CloseReason getCloseReason() {
            return closeReason;
        }

        private void setSelectedProgram(ContentItem program) {
            this.selectedProgram = program;
        }

        public ContentItem getSelectedProgram() {
            return selectedProgram;
        }
    }

    /**
     * Assigned in onCreateView and used only to attach the adapter and choose the opening page.
     */
    private ViewPager pager;

    /**
     * Built in onCreate and left null when onCreate closes a restored instance; onCreateView
     * checks it for that case.
     */
    private EpgPagerAdapter pagerAdapter;

    // source data for EPG
    private Vector<EpgChannel> programs;

    /**
     * Read in onCreate, where every page fragment receives it through the adapter, and in
     * onResume, where it becomes the dismiss listener, so it has to be set before the dialog is
     * shown.
     */
    private EpgSelectionListener listener;

    // program indicated by the user
    private ContentItem selectedProgram;

    /**
     * When false, onCreate keeps only channels that EpgCollector.hasEpgDays accepts. It is saved
     * under "show-all".
     */
    private boolean showAll = false;

    /**
     * Constructs instance of EpgDialog.
     *
     * @param contentItems items to show; only EPG channels are kept
     * @return dialog instance
     */
    public static EpgDialog newInstance(Vector<ContentItem> contentItems, boolean showAll) {
        // The channels go into a field rather than into fragment arguments, so the system cannot
        // restore them; onCreate handles that case.
        EpgDialog dialog = new EpgDialog();
        Vector<EpgChannel> channelItems = new Vector<EpgChannel>();
        // Filters by runtime type and keeps the order. For example, [channel A, other item,
        // channel B] yields [A, B].
        for (ContentItem item : contentItems) {
            if (item instanceof EpgChannel) {
                channelItems.add((EpgChannel) item);
            }
        }
        dialog.setPrograms(channelItems);
        dialog.showAll = showAll;
        return dialog;
    }

    private void setPrograms(Vector<EpgChannel> programs) {
        this.programs = programs;
    }

    public void setListener(EpgSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * onCreateView uses this to open the pager on the page that contains this program. A program
     * that no page contains opens page 0.
     */
    public void setSelectedProgram(ContentItem selectedProgram) {
        this.selectedProgram = selectedProgram;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this key back, and a value found there overrides the one set by
        // newInstance.
        outState.putBoolean("show-all", showAll);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("EpgDialog", "onCreate()");
        // Restored by the system, the dialog has lost the host's channels and listener, and its
        // saved pages their data: it restores none of its state, shows no window and closes.
        if (this.programs == null) {
            super.onCreate(null);
            setShowsDialog(false);
            dismiss();
            return;
        }
        // setStyle has to run here, before the dialog is built, or the borderless style is not
        // applied.
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, AppResources.StyleRes.dialog_borderless);
        if (savedInstanceState != null && savedInstanceState.containsKey("show-all")) {
            this.showAll = savedInstanceState.getBoolean("show-all");
        }
        Vector<EpgChannel> epgItems;
        if (this.showAll) {
            epgItems = this.programs;
        } else {
            // filterAvailable returns a new vector, so the programs field keeps every channel and
            // a later pass with showAll set could still use them.
            epgItems = filterAvailable(this.programs);
        }
        // The page width comes from the same integer resource that EpgPageFragment uses as its
        // grid column count, so each page has one column per channel.
        Vector<EpgPageData> pages = buildPages2(
            getResources().getInteger(AppResources.IntegerRes.nro_of_columns_in_epg),
                epgItems);
        // The child fragment manager nests the page fragments under this dialog.
        pagerAdapter = new EpgPagerAdapter(getChildFragmentManager(), pages, this.listener);
        // When no channel is left, a toast is shown, but the dialog still opens with an adapter of
        // zero pages.
        if (epgItems.size() == 0) {
            Toast toast = Toast.makeText(getActivity(), AppResources.AppStringRes.info_nocontent, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Keeps, in their original order, the channels for which EpgCollector.hasEpgDays is true.
     */
    private static Vector<EpgChannel> filterAvailable(Vector<EpgChannel> channels) {
        Vector<EpgChannel> filtered = new Vector<EpgChannel>();
        for (EpgChannel channel : channels) {
            if (EpgCollector.hasEpgDays(channel)) {
                filtered.add(channel);
            }
        }
        return filtered;
    }

    /**
     * Splits the channels into EPG pages.
     */
    private Vector<EpgPageData> buildPages2(int columns, Vector<EpgChannel> programs) {
        Log.i("EpgDialog", "buildPages()");
        // Example: 7 channels and 3 columns give 3 pages; the loop below fills them with channels
        // 0–2, 3–5 and 6.
        int nroOfPages = EpgDialog.computeNroOfPages2(columns, programs.size());
        Vector<EpgPageData> pages = new Vector<EpgPageData>();
        int from = 0;
        int to = columns;
        for (int pageNr = 0; pageNr < nroOfPages; pageNr++) {
            EpgPageData page = new EpgPageData(pageNr);
            page.setItemsPerPage(columns);
            // For 7 channels and 3 columns, page 0 takes [0,3) because 3 <= 6, and page 1 takes
            // [3,6) because 6 <= 6. Page 2 fails the test (9 > 6) and takes the remainder [6,7).
            // With exactly 6 channels, the second page takes the else branch and still gets [3,6).
            if (to <= (programs.size() - 1)) {
                // addAll copies the sublist's elements into the page's own item list, so the page
                // does not hold a view of the source vector.
                page.getItems().addAll(programs.subList(from, to));
                from += columns;
                to += columns;
            } else {
                page.getItems().addAll(programs.subList(from, programs.size()));
            }
            Log.i("EpgDialog", "... page: " + pageNr);
            for (ContentItem p : page.getItems()) {
                Log.i("EpgDialog", "... ... " + p);
            }
            // update page content, as count of days is added to programs
            page.setSlot(ScheduleUtils.countDays(page.getItems()));
            pages.add(page);
        }
        return pages;
    }

    /**
     * Computes required number of pages for the programs to be shown.
     *
     * @param columnCount number of columns on pager page
     * @param programsCount number total amount of programs
     * @return number of pages
     */
    private static int computeNroOfPages2(int columnCount, int programsCount) {
        // Rounds up so a partial last page still counts. For example, 7/3 = 2.33 gives 3, and 0
        // channels give 0 pages.
        int pages = (int) Math.ceil((double) programsCount / columnCount);
        Log.i("EpgDialog", "computeNroOfPages() - pages needed: " + pages);
        return pages;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the dialog window fill the screen; this runs in onResume, when the dialog has
        // already been created.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Touches outside the dialog do not close it; it closes through back, which leaves the
        // close reason at BACK_PRESSED, or through whatever the host does in onSelectionMade.
        getDialog().setCanceledOnTouchOutside(false);
        // Installing the shared listener here lets the host read the close reason and the
        // selection when the dialog closes.
        getDialog().setOnDismissListener(this.listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("EpgDialog", "onCreateView()");
        if (pagerAdapter == null) {
            return null; // restored and closing, see onCreate
        }
        View view = inflater.inflate(AppResources.AppLayoutRes.epg_root, container);
        pager = (ViewPager) view.findViewById(AppResources.AppIdRes.pager);
        pager.setAdapter(pagerAdapter);
        // indexOfProgram returns the page number, which matches the pager position because
        // buildPages2 numbers pages 0, 1, 2… in order.
        pager.setCurrentItem(pagerAdapter.indexOfProgram(selectedProgram));
        // The key listener is installed on the dialog, so digit keys are caught while any page has
        // focus.
        getDialog().setOnKeyListener(createKeyListener());
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // removes current fragment
        getChildFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Creates the listener that handles digit keys for channel jumping.
     *
     * @return key listener
     */
    private DialogInterface.OnKeyListener createKeyListener() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean processed = false;
                // A digit's ACTION_DOWN is consumed and does nothing else, so only its ACTION_UP
                // reaches the switch and each press adds one digit. For example, pressing 5
                // returns true on down, then calls updateChannelJumpingBadge4(5) on up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9) {
                        return true;
                    }
                }
                // Keys other than digits fall through with processed false, so the dialog's
                // default handling, such as back, still runs.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                        Log.i("EpgDialog", "onKeyUp() - 0");
                        updateChannelJumpingBadge4(0);
                        processed = true;
                        break;
                    case KeyEvent.KEYCODE_1:
                        Log.i("EpgDialog", "onKeyUp() - 1");
                        updateChannelJumpingBadge4(1);
                        processed = true;
                        break;
                    case KeyEvent.KEYCODE_2:
                        Log.i("EpgDialog", "onKeyUp() - 2");
                        updateChannelJumpingBadge4(2);
                        processed = true;
                        break;
                    case KeyEvent.KEYCODE_3:
                        Log.i("EpgDialog", "onKeyUp() - 3");
                        updateChannelJumpingBadge4(3);
                        processed = true;
                        break;
                    case KeyEvent.KEYCODE_4:
                        Log.i("EpgDialog", "onKeyUp() - 4");
                        updateChannelJumpingBadge4(4);
                        processed = true;
                        break;
                    case KeyEvent.KEYCODE_5:
                        Log.i("EpgDialog", "onKeyUp() - 5");
                        updateChannelJumpingBadge4(5);
                        processed = true;
                        break;
                    case KeyEvent.KEYCODE_6:
                        Log.i("EpgDialog", "onKeyUp() - 6");
                        updateChannelJumpingBadge4(6);
                        processed = true;
                        break;
                    case KeyEvent.KEYCODE_7:
                        Log.i("EpgDialog", "onKeyUp() - 7");
                        updateChannelJumpingBadge4(7);
                        processed = true;
                        break;
                    case KeyEvent.KEYCODE_8:
                        Log.i("EpgDialog", "onKeyUp() - 8");
                        updateChannelJumpingBadge4(8);
                        processed = true;
                        break;
                    case KeyEvent.KEYCODE_9:
                        Log.i("EpgDialog", "onKeyUp() - 9");
                        updateChannelJumpingBadge4(9);
                        processed = true;
                        break;
                }
                return processed;
            }
        };
    }

    /**
     * If the tagged badge already exists, the digit is appended to it. Otherwise a new badge is
     * created with this digit and added into the epg_root view with fade animations. For example,
     * keys 1 then 2 create a badge with 1 and then append 2.
     */
    private void updateChannelJumpingBadge4(int value) {
        Fragment fragment2 = getChildFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.channel.jumping.badge");
        Log.i("EpgDialog", "updateChannelJumpingBadge() - " + fragment2);
        if (fragment2 instanceof ChannelJumpingBadgeFragment) {
            ((ChannelJumpingBadgeFragment) fragment2).appendDigit(value);
        } else {
            ChannelJumpingBadgeFragment badge = ChannelJumpingBadgeFragment.newInstance(value);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(
                    AppResources.Anim.fade_in,
                    AppResources.Anim.fade_out,
                    AppResources.Anim.fade_in,
                    AppResources.Anim.fade_out);
            // The tag added here is the same one that the lookup above and
            // removeChannelJumpingBadge search for.
            transaction.add(AppResources.AppIdRes.epg_root, badge, "com.eldelin.fuugo.core.tag.channel.jumping.badge");
            transaction.show(badge);
            transaction.commit();
        }
    }

    /**
     * Hides and removes the badge in one transaction, and does nothing when no badge with the tag
     * exists.
     */
    public void removeChannelJumpingBadge() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.channel.jumping.badge");
        if (fragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(fragment);
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * One pager page: a header row with one column per channel above a grid of the collected
     * programs. Between onStart and onStop it is registered with its loader, and EpgCollector
     * results arrive in onCollectFinished. pageData is the same object the pager adapter holds, so
     * programs stored on it survive when the adapter recreates the fragment.
     */
    public static class EpgPageFragment extends Fragment implements EpgCollector.CollectListener, SectionSelectionListener {

        // data to be displayed
        private EpgPageData pageData;

        private GridView gridView;

        private ProgramListAdapter adapter;

        private EndlessScrollListener scrollListener;

        // some default listener
        private EpgSelectionListener listener;

        /**
         * Each page fragment owns its own MediaItemLoader, so the idle check in onSectionSelected
         * covers only this page's requests.
         */
        private SectionController dataLoader = new MediaItemLoader();

        private Hashtable<String, ImageView> imageViews = new Hashtable<String, ImageView>();

        /**
         * Set by loadMorePrograms2 when at least one channel is asked for another day.
         * onSectionSelected clears it once the loader is idle and then releases the scroll
         * listener's load-in-progress state.
         */
        private boolean pendingReload = false;

        /**
         * Page data and listener are passed through fields, not arguments; the pager adapter
         * supplies them again each time it creates a page.
         */
        static EpgPageFragment newInstance(EpgPageData pageData, EpgSelectionListener listener) {
            EpgPageFragment newFragmentInstance = new EpgPageFragment();
            newFragmentInstance.setPage(pageData);
            newFragmentInstance.setListener(listener);
            return newFragmentInstance;
        }

        private void setPage(EpgPageData pageData) {
            this.pageData = pageData;
        }

        private void setListener(EpgSelectionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Log.i("EpgPageFragment", "onCreateView() - " + pageData);
            // The view is not attached to the container because the pager attaches the returned
            // view itself.
            View pageRootView = inflater.inflate(AppResources.AppLayoutRes.epg_page, container, false);
            gridView = (GridView) pageRootView.findViewById(AppResources.AppIdRes.epg_grid);
            adapter = new ProgramListAdapter(getActivity());
            if (MobileApplication.isRunningOnTv2(getActivity())){
                adapter.setShowDescription(false);
            }
            adapter.setRefreshEnabled(true);
            gridView.setAdapter(adapter);
            gridView.setEmptyView(pageRootView.findViewById(AppResources.AppIdRes.epg_empty_view));
            // The column count equals the channels per page, so each grid row holds one cell per
            // channel; findPrimeTimeIndex relies on this for its row arithmetic.
            gridView.setNumColumns(getResources().getInteger(AppResources.IntegerRes.nro_of_columns_in_epg));
            setupScrollListener();
            setupItemClick();
            // animate grid content changes
            GridLayoutAnimationController controller =
                    new GridLayoutAnimationController(
                    (AnimationUtils.loadAnimation(gridView.getContext(), AppResources.Anim.fade_in)));
            gridView.setLayoutAnimation(controller);
            createColumnHeaders(pageRootView, inflater);
            return pageRootView;
        }

        private void setupScrollListener() {
            scrollListener = new EndlessScrollListener(gridView, new LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    Log.i("EpgPageFragment", "onLoadMore()");
                    loadMorePrograms2();
                }
            });
            gridView.setOnScrollListener(scrollListener);
        }

        private void setupItemClick() {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                /**
                 * Shows info for a clicked program that is not blocked.
                 */
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The grid position indexes pageData's programs directly, which matches the
                    // list passed to the adapter. Items that are not Program, and blocked
                    // programs, open nothing.
                    ContentItem item = pageData.getPrograms().get(pos);
                    if (item instanceof Program) {
                        Program program = (Program) item;
                        if (!program.isBlocked()) {
                            showItemInfo(item);
                        }
                    }
                }
            });
        }

        /**
         * Called by the endless scroll listener at the end of the grid. It calls reload on the
         * loader, shows an "updating" toast and advances the page's day slot. It then binds each
         * channel that the loader can open to a date: the day after the channel's start date, or
         * the current time when the channel has no start date. For example, a start date of the
         * 4th requests the 5th.
         */
        private void loadMorePrograms2() {
            Log.i("EpgPageFragment", "loadMorePrograms()");
            dataLoader.reload();
            // inform
            Toast toast = Toast.makeText(
                    getActivity(),
                    getResources().getString(AppResources.AppStringRes.updating),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // first, advance slot day counter
            pageData.advanceSlot();
            for (ContentItem item : pageData.getItems()) {
                if (item instanceof EpgChannel) {
                    EpgChannel stream = (EpgChannel) item;
                    if (dataLoader.canOpen(item)) {
                        // Set only when at least one channel is requested, so onSectionSelected
                        // has a reload to finish.
                        pendingReload = true;
                        // create date request for the next additional day
                        Calendar calendar = Calendar.getInstance();
                        Date current = stream.getStartDate();
                        boolean isDate;
                        if (current == null) {
                            current = new Date();
                            isDate = false;
                        } else {
                            isDate = true;
                        }
                        calendar.setTime(current);
                        if (isDate) {
                            // it is a date, so add a day to current date
                            calendar.add(Calendar.DAY_OF_YEAR, 1);
                        }
                        dataLoader.bindSection(stream, calendar.getTime());
                    }
                }
            }
        }

        /**
         * Adds one header per channel with its title, thumbnail and a click that selects the
         * channel. It then pads with blank headers up to the column count so the headers line up
         * with the grid. For example, a last page with 1 channel and 3 columns gets 2 blank
         * headers.
         */
        private void createColumnHeaders(View pageRootView, LayoutInflater inflater) {
            Log.i("EpgPageFragment", "createColumnHeader()");
            Metric m;
            if (MobileApplication.isRunningOnTv2(getActivity())) {
                // The metric's pageCount and sectionCount are used below as the header image's
                // width and height, and the tile style differs between TV and other devices.
                m = ScreenMetrics.getInstance().getMetric3(getActivity(), Section.TileStyle.MEDIUM_16_TO_9_L6);
            } else {
                m = ScreenMetrics.getInstance().getMetric3(getActivity(), Section.TileStyle.MOLECULAR_16_TO_9_L3);
            }
            ViewGroup headerRootView = (ViewGroup) pageRootView.findViewById(AppResources.AppIdRes.epg_header_root);
            for (final ContentItem item : pageData.getItems()) {
                View headerView = inflater.inflate(AppResources.AppLayoutRes.epg_column_header, null);
                TextView headerTextView
                        = (TextView) headerView.findViewById(AppResources.AppIdRes.epg_column_header_text);
                headerTextView.setText(item.getProperty(ContentItem.MetadataKey.TITLE));
                applyHeaderLayout(headerView);
                headerRootView.addView(headerView);
                ImageView headerImageView
                        = (ImageView) headerView.findViewById(AppResources.AppIdRes.epg_column_header_image);
                if (!MobileApplication.isRunningOnTv2(getActivity())) {
                    headerImageView.getLayoutParams().height = m.sectionCount;
                    headerImageView.getLayoutParams().width = m.pageCount;
                    // Away from TV, the image is resized again after layout so that its height
                    // matches the header text.
                    resizeImageToColumn(
                            headerTextView, headerImageView, m.pageCount, m.sectionCount);
                } else {
                    headerImageView.getLayoutParams().height = m.sectionCount;
                    headerImageView.getLayoutParams().width = m.pageCount;
                }
                loadThumbnail(item, headerImageView);
                headerView.setOnClickListener(new View.OnClickListener() {
                    /**
                     * Click on header is reported as Click to program.
                     */
                    @Override
                    public void onClick(View v) {
                        // item is final, so each header reports its own channel.
                        selectProgram(item);
                    }
                });
            }
            // special case: not full page loaded
            int progSize = pageData.getItems().size();
            int fullSize = getResources().getInteger(AppResources.IntegerRes.nro_of_columns_in_epg);
            if (progSize < fullSize) {
                int toFill = fullSize - progSize;
                for (int index = 0; index < toFill; index++) {
                    View headerView = inflater.inflate(AppResources.AppLayoutRes.epg_column_header, null);
                    // Blank filler headers cannot be clicked or focused, so they cannot produce a
                    // selection.
                    headerView.setClickable(false);
                    headerView.setFocusable(false);
                    TextView headerTextView
                            = (TextView) headerView.findViewById(AppResources.AppIdRes.epg_column_header_text);
                    headerTextView.setText("");
                    applyHeaderLayout(headerView);
                    headerRootView.addView(headerView);
                }
            }
        }

        /**
         * Resizes image to the height of TextView and width of EPG column,
         * keeping aspect ratio.
         *
         * @param sourceView source item height affects target height
         * @param targetView target view to be adjusted
         * @param aspectX x aspect ratio number
         * @param aspectY y aspect ratio number
         */
        private void resizeImageToColumn(
                final View sourceView,
                final View targetView,
                final int aspectX,
                final int aspectY) {
            // Waits for the first global layout of the source view and then unregisters the
            // listener so it runs once. It sets the target's height to the source's measured
            // height and its width to that height scaled by aspectX:aspectY through
            // MetricFactory.scaleToRatio. If the observer is no longer alive, the size is left
            // unchanged.
            ViewTreeObserver vto = sourceView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(16)
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16; older versions need the
                        // deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= 16) {
                            sourceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            sourceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // height of vertical space (icon should be equal)
                        int targetHeight = sourceView.getMeasuredHeight();
                        // height is fix, count width for given ratio
                        int width = MetricFactory.scaleToRatio(aspectX, aspectY, targetHeight);
                        // set size of target view
                        targetView.getLayoutParams().width = width;
                        targetView.getLayoutParams().height = targetHeight;
                    }
                });
            }
        }

        private void applyHeaderLayout(View view) {
            // Weight 1 with full size gives every header, filler ones included, an equal share of
            // the row, so the headers keep the same column widths as the grid.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f);
            params.setMargins(0, 0, getResources().getDimensionPixelSize(AppResources.DimenIds.spacer_small), 0);
            view.setLayoutParams(params);
        }

        /**
         * The reason and the selection are set before onSelectionMade, so the callback can already
         * read them.
         */
        private void selectProgram(ContentItem clickedItem) {
            listener.setCloseReason(CloseReason.LIVESTREAM_SELECTED);
            listener.setSelectedProgram(clickedItem);
            listener.onSelectionMade();
        }

        private void loadThumbnail(ContentItem program, ImageView imageView) {
            String path = program.getImageUrl2(ContentItem.ImageType.THUMBNAIL);
            // An empty image path skips the request and shows the default background directly, and
            // a failed load shows that same drawable.
            if (path.length() > 0) {
                Picasso.with(getActivity())
                        .load(path)
                        .skipMemoryCache()
                        .error(AppResources.AppDrawableRes.default_background)
                        .into(imageView);
            } else {
                imageView.setImageResource(AppResources.AppDrawableRes.default_background);
            }
        }

        private void showItemInfo(ContentItem item) {
            // The info dialog is added through this page's child fragment manager, so it belongs
            // to this page.
            new MediaItemInfoDialog.Builder(item).build().show(getChildFragmentManager(), "com.eldelin.fuugo.core.tag.media.item.info");
        }

        @Override
        public void onStart() {
            super.onStart();
            Log.i("EpgPageFragment", "onStart() - " + pageData);
            // The fragment registers before any request, so loader callbacks reach this page;
            // onStop unregisters it.
            dataLoader.addListener(this);
            // Programs already on pageData, kept from an earlier collection, are shown without
            // collecting again.
            if (pageData.getPrograms() != null) {
                showCollectedData();
            } else {
                // The page's channels are marked as expanded while loading, and onStop resets the
                // mark.
                setLoadingState(true);
                if (hasPendingLoad()) {
                    // media program (stream) are not yet loaded
                    loadPendingItems();
                } else {
                    // No channel reports isFocusable, so collecting starts at once instead of
                    // waiting for the loader.
                    new EpgCollector().collectAsync(this.pageData, this);
                }
            }
        }

        /**
         * Shows the programs stored on pageData and highlights those that
         * ScheduleUtils.filterCurrent returns.
         */
        private void showCollectedData() {
            Log.i("EpgPageFragment", "setCollectedData()");
            adapter.start2();
            adapter.setItems(pageData.getPrograms());
            adapter.setSelectedItems(ScheduleUtils.filterCurrent(pageData.getPrograms()));
        }

        /**
         * Returns true as soon as one channel reports isFocusable; an empty page returns false.
         */
        private boolean hasPendingLoad() {
            boolean result = false;
            for (final ContentItem pr : pageData.getItems()) {
                if (pr.isFocusable()) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        private void loadPendingItems() {
            Log.i("EpgPageFragment", "loadData()");
            for (final ContentItem item : pageData.getItems()) {
                // loads only items that the data loader allows to open
                if (item.isFocusable() && dataLoader.canOpen(item)) {
                    dataLoader.openSection(item);
                }
            }
        }

        /**
         * The loader calls this once for each finished item. Calls that arrive while it is still
         * busy do nothing, and the success flag is only logged.
         */
        @Override
        public void onSectionSelected(SectionSelectionListener listener, ContentItem item, boolean success) {
            Log.i("EpgPageFragment", "onLoaded() - " + item + ", success: " + success);
            // The data is recollected and the pending reload state is cleared only once the
            // loader is idle.
            if (dataLoader.isIdle()) {
                Log.i("EpgPageFragment", "onLoaded() - all items has been loaded. Start collecting...");
                new EpgCollector().collectAsync(this.pageData, this);
                if (pendingReload) {
                    pendingReload = false;
                    scrollListener.setLoadInProgress(false);
                }
            }
        }

        /**
         * Storing the items on pageData lets a later onStart show them through showCollectedData
         * without collecting again.
         */
        @Override
        public void onCollectFinished(Vector<ContentItem> items) {
            Log.i("EpgPageFragment", "onCollected() - items: " + items.size());
            adapter.start2();
            adapter.setItems(items);
            pageData.setPrograms(items);
            // scroll to the row of the current program
            gridView.setSelection(findPrimeTimeIndex());
            adapter.setSelectedItems(ScheduleUtils.filterCurrent(items));
        }

        /**
         * Finds the current program and walks back to the first cell of its row. For example, with
         * 3 per row and the current program at 7, index 7 fails (7 % 3 = 1) and 6 passes, so 6 is
         * returned. Without a current program, or if no earlier Program starts a row, the result
         * is 0.
         */
        private int findPrimeTimeIndex() {
            int index = ScheduleUtils.indexOfCurrent(pageData.getPrograms()); // find ON_AIR program
            if (index >= 0) {
                Vector<ContentItem> programs = pageData.getPrograms();
                // search backwards for a program at the start of a row
                do {
                    ContentItem program = programs.get(index);
                    if (program instanceof Program) {
                        if (isPrimeTime((Program) program)) {
                            Log.i("EpgPageFragment", "resolveIndexOfCurrentPrimeTime() - " + (Program) program);
                            return index;
                        }
                    }
                } while (--index >= 0);
            }
            return 0;
        }

        private boolean isPrimeTime(ContentItem program) {
            // indexOf matches by equals and returns the first match, so a duplicate program is
            // judged by its first position.
            return ((pageData.getPrograms().indexOf(program) % pageData.getItemsPerPage()) == 0);
        }

        @Override
        public void onCollectCancelled() {
            Log.i("EpgPageFragment", "onCancelled()");
        }

        /**
         * Undoes onStart: clears the loading marks, stops the adapter, calls reload on the loader
         * and unregisters, so this page no longer receives loader callbacks.
         */
        @Override
        public void onStop() {
            super.onStop();
            Log.i("EpgPageFragment", "onStop() - " + pageData);
            setLoadingState(false);
            imageViews.clear();
            adapter.stop3();
            dataLoader.reload();
            dataLoader.removeListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.i("EpgPageFragment", "onDestroy() - " + pageData);
        }

        /**
         * Sets the expanded flag of every channel on the page; onStart sets it to true and onStop
         * to false.
         */
        private void setLoadingState(boolean state) {
            for (EpgChannel stream : pageData.getItems()) {
                stream.setExpanded(state);
            }
        }
    }

    /**
     * Pager adapter for EPG data.
     *
     */
    private static class EpgPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The same EpgPageData objects are handed to every fragment created for a position, so
         * collected programs stay with the page.
         */
        private final Vector<EpgPageData> pages;

        private final EpgSelectionListener listener;

        public EpgPagerAdapter(FragmentManager fragmentManager,
                Vector<EpgPageData> pageList,
                EpgSelectionListener listener) {
            super(fragmentManager);
            this.pages = pageList;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Builds a new fragment on each call. The adapter calls this for positions that have no
         * saved fragment, and every fragment gets the same listener.
         */
        @Override
        public Fragment getItem(int position) {
            return EpgPageFragment.newInstance(pages.get(position), listener);
        }

        /**
         * Returns index of page on which searched program is located.
         *
         * @param program program searched
         * @return index of page
         */
        public int indexOfProgram(ContentItem program) {
            // Returns the first page whose data contains the program; pageNumber equals the pager
            // position because pages are numbered in order.
            for (EpgPageData page : pages) {
                if (page.containsProgram(program)) {
                    return page.pageNumber;
                }
            }
            // falls back to the first page
            return 0;
        }
    }
}
