/*
 * Shows a show's seasons in a list and the chosen season's episodes in a grid, beside a panel that
 * switches between the show's details and the details of the focused episode. Once home-screen
 * data is ready, a DataAddressResolver resolves the intent's address and passes the show container
 * to showLoadedItem. Seasons that can be opened are requested from a MediaItemLoader and come back
 * through onSectionSelected, while the rest are added at once. All of them go into the shared
 * seasons vector behind the season list, and the first one added becomes the selection that fills
 * the episode grid. Clicking a clip episode launches the player with an address built from the
 * intent's page and section plus the season and episode ids.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.DataAddressResolver;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.ui.adapter.MediaItemAdapter;
import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener;
import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Episode picker screen.
 * Allows user to pick a season and a clip from the episode list.
 */
@SuppressLint("Registered")
public class EpisodicPickerActivity extends CastPlayerActivity implements DataAddressResolver.Callback, SectionSelectionListener {

    private static final String TAG = "EpisodicPickerActivity";

    // controllers
    private SectionController contentLoader = null;
    /**
     * Both controllers stay null until onHomeScreenReady runs, which is why onDestroy checks each
     * one before using it.
     */
    private DataAddressResolver dataResolver = null;

    // season & episode selector
    private Vector<ContentItem> seasons = new Vector<>();
    /**
     * Null until the first season is added, and addSeason uses that null to auto-select the first
     * arrival. goToNextActivity reads its numeric id, which works because the grid only has
     * episodes after selectSeason has set it.
     */
    private ContentItem selectedSeason = null;

    // season & episode lists
    private ListView seasonList;
    private GridView episodeGrid;
    private MediaItemAdapter seasonAdapter;
    private MediaItemAdapter episodeAdapter;

    // show info panel
    private TextView showTitleView;
    private TextView showDescriptionView;
    private ImageView coverView;

    // episode info panel
    private TextView episodeTitleView;
    private TextView episodeDescriptionView;

    // set once the episode grid appearance has been checked
    private boolean appearanceAdjusted = false;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);


        verifyDataAddressIntent();

        setContentView(R.layout.activity_episodic_picker);


        // a) show info panel
        coverView = (ImageView) findViewById(R.id.show_cover);
        showTitleView = (TextView) findViewById(R.id.show_title);
        showDescriptionView = (TextView) findViewById(R.id.show_description);

        // b) episode info panel
        episodeTitleView = (TextView) findViewById(R.id.episode_title);
        episodeDescriptionView = (TextView) findViewById(R.id.episode_description);

        // c) season selector
        seasonList = (ListView) findViewById(R.id.season_list);
        seasonList.setEmptyView(findViewById(R.id.season_list_empty_view));

        // Season rows use the SMALL_3_TO_1_L4 tile style; the episode grid below gets its own
        // metric.
        final Metric seasonConfig = ScreenMetrics.getInstance().getMetric3(this, Section.TileStyle.SMALL_3_TO_1_L4);
        seasonAdapter = new MediaItemAdapter(this);
        seasonAdapter.setConfig(seasonConfig);
        seasonAdapter.setItems(seasons);
        seasonList.setAdapter(seasonAdapter);
        seasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                // The list position is used directly as an index into seasons, so the list rows
                // must follow the vector's order; seasons are only ever appended to it.
                final ContentItem season = seasons.get(position);
                selectSeason(season);
            }
        });
        // Selection, for example by moving focus with a D-pad, selects the season exactly as a
        // click does.
        seasonList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {
                final ContentItem season = seasons.get(position);
                selectSeason(season);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // With nothing selected, the panel goes back to the show's title and description.
                setControlsVisible(true);
            }
        });

        // d) episode grid
        episodeGrid = (GridView) findViewById(R.id.episode_grid);
        episodeGrid.setEmptyView(findViewById(R.id.empty_view));

        episodeAdapter = new MediaItemAdapter(this);

        // The grid starts with 16:9 tiles; adjustGridAppearance may later switch it to 2:3 for
        // poster-only episodes.
        final Metric episodeConfig = ScreenMetrics.getInstance().getMetric3(this, Section.TileStyle.MEDIUM_16_TO_9_L1);
        episodeAdapter.setConfig(episodeConfig);
        episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    final long id) {
                // The episode is taken from the adapter rather than from seasons, because the
                // adapter's items are replaced each time a season is selected.
                goToNextActivity(episodeAdapter.getMediaItem(position));
            }
        });
        episodeGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                                       final long id) {
                // The focus guard means selection events fired while focus is elsewhere, such as
                // in the season list, leave the show details showing.
                if (episodeGrid.hasFocus())
                    showEpisodeInfo(episodeAdapter.getMediaItem(position));
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                setControlsVisible(true);
            }
        });
        episodeGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                // Gaining focus may not change the selection, so the first episode's info is shown
                // directly. The count check avoids calling getMediaItem(0) on a season with no
                // episodes.
                if (hasFocus) {
                    if (episodeAdapter.getCount() > 0)
                        showEpisodeInfo(episodeAdapter.getMediaItem(0));
                }
                else
                    setControlsVisible(true);
            }
        });
        // This sets the column count and the container width before the adapter is attached. It
        // runs again if the tile shape changes.
        applyGridMetric(episodeConfig);

        episodeGrid.setAdapter(episodeAdapter);

        // Loading starts here only if isConnected already returns true; onStart uses the same
        // guard before onPlaybackReady.
        if (isConnected())
            onHomeScreenReady();

        showExitDialog2();

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow simply finishes this activity, returning to whatever started it.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Uses one column fewer than metric.columns, with metric.pageCount as the column width, and
     * sizes the result frame to columns × (pageCount + spacer). For example, columns 5, pageCount
     * 200 and spacer 12 give 4 columns and a width of 4×200 + 4×12 = 848.
     */
    private void applyGridMetric(final Metric metric) {
        final int columnNumber = metric.columns - 1;
        episodeGrid.setNumColumns(columnNumber);
        episodeGrid.setColumnWidth(metric.pageCount);

        final View resultContainer = findViewById(R.id.result_frame);
        final int total = metric.pageCount * columnNumber
                + columnNumber
                * ScreenMetrics.getInstance().mediaItemHorizontalSpacer;
        resultContainer.getLayoutParams().width = total;
    }

    /**
     * Exactly one pair of texts is visible at a time: true shows the show's title and description
     * and hides the episode's, and false does the reverse.
     */
    private void setControlsVisible(final boolean visible) {
        if (visible) {
            showTitleView.setVisibility(View.VISIBLE);
            showDescriptionView.setVisibility(View.VISIBLE);
            episodeTitleView.setVisibility(View.GONE);
            episodeDescriptionView.setVisibility(View.GONE);
        }
        else {
            showTitleView.setVisibility(View.GONE);
            showDescriptionView.setVisibility(View.GONE);
            episodeTitleView.setVisibility(View.VISIBLE);
            episodeDescriptionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onHomeScreenReady() {
        super.onHomeScreenReady();

        // register with the content loader
        contentLoader = new MediaItemLoader();
        // The listener is registered before any openSection call in loadSeasons, so every season
        // the loader opens reaches onSectionSelected.
        contentLoader.addListener(this);

        // load the show content
        dataResolver = new DataAddressResolver();
        dataResolver.setCallback(this);
        try {
            dataResolver.setPages((getMobileApplication()).getPages());
        } catch (HomeScreenListener.LoadException e) {
            e.printStackTrace();
            // Error code 3027 marks a failure to read the pages here; HomeActivity uses 3022 for
            // the same failure.
            showForceExitDialog2(new com.eldelin.fuugo.utils.Error(getResources().getString(R.string.failed_to_load_data), 3027));
        }
        dataResolver.setShowLoading(true);
        resolveContent();
    }

    private void resolveContent() {
        try {
            final DataAddress dataAddress = getDataAddressFromIntent();
            // Any exception, including one from reading the address out of the intent, is only
            // logged with the intent and its extras, so the screen stays on its empty views.
            dataResolver.resolveContent(dataAddress);
        } catch (final Exception e) {
            Log.w(TAG, "resolveContent() -  WARNING - unable to resolve content: " + getIntent() + ", "
                    + getIntent().getExtras());
            e.printStackTrace();
        }
    }

    @Override
    public void showLoadedItem(final ContentItem contentItem) {
        Log.i(TAG, "onDataAvailable() - " + contentItem);

        // Only a ContentContainer is used, because its children are taken as the seasons. Any
        // other type is logged and ignored.
        if (contentItem instanceof ContentContainer) {
            final ContentContainer season = (ContentContainer) contentItem;
            loadSeasons(season);
        }
        else
            Log.w(TAG, "... unexpected type!");
    }


    @Override
    public void showSection(final Section section) {
        // Section results are only logged; seasons arrive through showLoadedItem and
        // onSectionSelected.
        Log.i(TAG, "onDataAvailable() - " + section);
    }

    /**
     * The show details are filled first. Each child is then either requested from the loader, if
     * it is focusable and canOpen accepts it, or appended and shown at once. Seasons from the
     * loader are appended when they arrive, so when both paths are used the list follows arrival
     * order, not the container's order.
     */
    private void loadSeasons(final ContentContainer content) {
        final Vector<ContentItem> children = content.getChildren();
        Log.i(TAG, "prepareSeasons() - " + content + " has " + children.size()
                + " seasons");

        showShowDetails(content);

        for (final ContentItem season : children) {
            if (season.isFocusable() && contentLoader.canOpen(season)) {
                // load season
                Log.i(TAG, "... loading: " + season);
                contentLoader.openSection(season);
            }
            else {
                Log.i(TAG, "... already loaded: " + season);
                seasons.add(season);
                // The grid shape is decided by the first season container seen on either path.
                if (!appearanceAdjusted)
                    adjustGridAppearance(season);
                addSeason(season);
            }
        }
    }

    private void showShowDetails(final ContentItem content) {

        // An empty URL and a failed Picasso load both end with the same default background.
        // skipMemoryCache keeps the cover out of Picasso's memory cache.
        final String coverUrl = content.getImageUrl2(ContentItem.ImageType.THUMBNAIL);
        if (coverUrl.length() > 0) {
            Picasso.with(this).load(coverUrl).skipMemoryCache().error(R.drawable.default_background)
                    .into(coverView);
        }
        else
            coverView.setImageResource(R.drawable.default_background);

        showTitleView.setText(content.getProperty(ContentItem.MetadataKey.TITLE));
        showDescriptionView.setText(content.getProperty(ContentItem.MetadataKey.DESCRIPTION));
    }

    /**
     * Precondition: the season is already in seasons, and notifyDataSetChanged makes the list show
     * it. Only the first season added is selected and given focus.
     */
    private void addSeason(final ContentItem season) {
        Log.i(TAG, "addSeason() - " + season);

        seasonAdapter.notifyDataSetChanged();
        if (selectedSeason == null) {
            selectSeason(season);
            seasonList.requestFocus();
        }
    }

    @Override
    public void showItem(final ContentItem contentItem) {
        // nothing to do here
    }

    @Override
    public void showError(final String message) {
        // nothing to do here
    }

    @Override
    public void onSectionSelected(SectionSelectionListener s, final ContentItem sectionItem, boolean b) {
        Log.i(TAG, "onLoaded() - " + sectionItem);

        if (!appearanceAdjusted)
            adjustGridAppearance(sectionItem);

        // The contains check stops a season from being listed twice if it is delivered again or
        // was already added directly.
        if (!seasons.contains(sectionItem)) {
            seasons.add(sectionItem);
            addSeason(sectionItem);
        }
    }


    /**
     * The flag is set as soon as a container is seen, even one with no episodes or one that needs
     * no change, so only the first container is checked. The tiles switch to 2:3 only when the
     * first episode has a poster but no thumbnail; with both images, the grid stays 16:9.
     */
    private void adjustGridAppearance(final ContentItem item) {
        if (!(item instanceof ContentContainer))
            return;

        appearanceAdjusted = true;

        final ContentContainer show = (ContentContainer) item;
        if (show.getChildren().isEmpty())
            return;

        final ContentItem episode = (ContentItem) show.getChildren().firstElement();
        boolean hasThumb = episode.hasImage(ContentItem.ImageType.THUMBNAIL);
        boolean hasPoster = episode.hasImage(ContentItem.ImageType.POSTER);

        if (!hasThumb && hasPoster) {
            Log.i(TAG, "adjustEpisodeGridAppearance() - changing to 2:3");
            final Metric metric = ScreenMetrics.getInstance().getMetric3(this, Section.TileStyle.SMALL_2_TO_3_L1);
            episodeAdapter.setConfig(metric);
            applyGridMetric(metric);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isConnected())
            onPlaybackReady();
    }

    @Override
    protected void onPlaybackReady() {
        super.onPlaybackReady();

        // Both adapters are started together here and stopped together in onStop.
        seasonAdapter.start2();
        episodeAdapter.start2();
    }

    @Override
    public void onStop() {
        super.onStop();

        seasonAdapter.stop3();
        episodeAdapter.stop3();
    }

    @Override
    public void onDestroy() {
        // The show and its seasons are resolved only once, in onHomeScreenReady, so their loads
        // run on while the screen is stopped and are cancelled only here.
        if (dataResolver != null)
            dataResolver.load();

        if (contentLoader != null) {
            contentLoader.reload();
            contentLoader.removeListener(this);
        }
        super.onDestroy();
    }

    /**
     * Precondition: season must be a ContentContainer, or the cast below throws. The grid's items
     * are replaced with its children, and the panel goes back to the show's details.
     */
    private void selectSeason(final ContentItem season) {
        selectedSeason = season;

        seasonAdapter.setHighlightedItem(season);

        final Vector<ContentItem> episodes = ((ContentContainer) season).getChildren();
        Log.i(TAG, "selectSeason() - " + season + ", episodes: " + episodes.size());

        episodeAdapter.setItems(episodes);
        setControlsVisible(true);
    }

    private void goToNextActivity(final ContentItem selectedItem) {
        Log.i(TAG, "goToNextActivity() - " + selectedItem);

        final DataAddress dataAddress = getDataAddressFromIntent();


        final ContentItem.ContentType contentType = selectedItem.getType();

        // Only CLIP items launch the player; any other type is just logged, and nothing opens.
        if (contentType == ContentItem.ContentType.CLIP) {
            final PlayerConfig playerConfig = ActivityLauncher.selectPlayerConfig(selectedItem);
            // The new address keeps the page and section of the address that opened this screen
            // and adds the selected season's and episode's numeric ids.
            final DataAddress contentAddress = DataAddress.createSingleSelection(dataAddress
                            .getPageId(), dataAddress.getSectionId(), selectedSeason.getNumericId(),
                    selectedItem.getNumericId());
            launchPlayer(playerConfig, contentAddress);
        }
        else
            Log.e(TAG, "... - ERROR - invalid content type: " + contentType);
    }

    private void showEpisodeInfo(final ContentItem selectedItem) {
        // Hides the show texts before filling the episode texts, so only the episode's details are
        // visible.
        setControlsVisible(false);

        episodeTitleView.setText(selectedItem.getProperty(ContentItem.MetadataKey.TITLE));
        episodeDescriptionView.setText(selectedItem.getProperty(ContentItem.MetadataKey.DESCRIPTION));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu()");

        // The player menu is inflated here and then set up through the inherited setupMenuItems.
        getMenuInflater().inflate(R.menu.menu_player, menu);
        setupMenuItems(menu);
        return true;
    }
}
