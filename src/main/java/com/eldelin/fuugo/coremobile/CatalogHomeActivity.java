/*
 * Shows a two-pane catalog screen: a list of genre containers taken from the first section of the
 * page named by the launch intent, and a grid of the selected genre's contents. Selecting a genre
 * clears the grid and then does one of two things: it asks the MediaItemLoader to open the genre,
 * or it reuses children the genre already holds. The loader's answer comes back through
 * onSectionSelected, which fills the grid on the UI thread. onPlaybackReady registers this
 * activity as the loader's listener and onStop removes it, so answers are received only between
 * those calls. Tapping a result builds a DataAddress from page, section and item ids and launches
 * a player, movie or episode screen chosen by content type.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener.LoadException;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.TypedContainer;
import com.eldelin.fuugo.coremobile.ui.EndlessScrollListener;
import com.eldelin.fuugo.coremobile.ui.LoadMoreListener;
import com.eldelin.fuugo.coremobile.ui.adapter.MediaItemAdapter;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.utils.Error;

import java.util.Vector;

@SuppressLint("Registered")
public class CatalogHomeActivity extends BaseHomeActivity implements SectionSelectionListener {

    /**
     * Created with the activity and kept for its whole lifetime. onPlaybackReady adds this
     * activity as its listener; onStop removes it and calls reload.
     */
    private final SectionController searchService = new MediaItemLoader();
    /**
     * The genre whose results the grid shows. onSectionSelected drops any loader answer whose
     * numeric id differs from this one.
     */
    private TypedContainer selectedSection = null;
    private ListView searchList;
    private MediaItemAdapter genreAdapter;
    private GridView resultGrid;
    private MediaItemAdapter resultAdapter;
    /**
     * Holds the results last shown. The grid's click listener indexes into this vector, so it must
     * stay in step with resultAdapter's items.
     */
    private Vector<ContentItem> items = new Vector<>();
    private DataAddress address;
    /**
     * Numeric id of the page's first section, set in onHomeScreenReady. It is used to look up the
     * result tile style and to build addresses for launched screens.
     */
    private int sectionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view is built, because onHomeScreenReady reads the page from the
        // intent's DataAddress.
        verifyDataAddressIntent();

        setContentView(R.layout.activity_catalog);

        searchList = (ListView) findViewById(R.id.search_list);
        // The genre list uses the small three-to-one tile metric, whatever tile style the page
        // itself uses.
        final Metric metric5to1 = ScreenMetrics.getInstance().getMetric3(this,
                Section.TileStyle.SMALL_3_TO_1_L4);

        genreAdapter = new MediaItemAdapter(this);

        boolean underlineText = getResources().getBoolean(R.bool.cfg_catalog_underline_genre_selector_text);
        genreAdapter.setStrikeThrough(underlineText);
        // The activation color is optional. When the resource is missing, the exception is
        // swallowed and setHighlightColor is never called.
        try {
            int selectedColor = getResources().getColor(R.color.catalog_genre_selector_text_activation_color);
            genreAdapter.setHighlightColor(selectedColor);
        }
        catch (Resources.NotFoundException e) {
            // COLOR NOT DEFINED
        }

        // use different background colors in selection and activation
        try {
            // optional drawable
            if (getResources().getDrawable(R.drawable.catalog_genre_selector_background_drawable) != null) {
                // Looks up the same drawable by name to get its resource id for the adapter. 0 is
                // passed instead when the drawable is null or missing.
                int opt_id = getResources().getIdentifier("catalog_genre_selector_background_drawable", "drawable", getPackageName());
                genreAdapter.setBackgroundResource(opt_id);
            } else {
                genreAdapter.setBackgroundResource(0);
            }
        }
        catch (Resources.NotFoundException e) {
            // optional view
            genreAdapter.setBackgroundResource(0);
        }

        genreAdapter.setConfig(metric5to1);
        genreAdapter.setLoadingEnabled(false);
        searchList.setAdapter(genreAdapter);

        // Both taps and selection changes, such as moving through the list with keys, route to
        // selectSection, so either one switches the genre.
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long elementId) {
                selectSection(genreAdapter.getMediaItem(index));
            }
        });
        searchList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long elementId) {
                selectSection(genreAdapter.getMediaItem(index));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // NOP
            }
        });

        resultGrid = (GridView) findViewById(R.id.result_grid);

        resultAdapter = new MediaItemAdapter(this);

        resultGrid.setAdapter(resultAdapter);

        // Installs the endless scroll listener. Its onLoadMore only writes a log line, so
        // scrolling to the end requests nothing further.
        pauseLoadingEnabled();

        View emptyList = findViewById(R.id.empty_view);
        // The GridView shows this view while resultAdapter has no items, for example right after
        // selectSection empties it.
        resultGrid.setEmptyView(emptyList);

        // Sets a per-cell fade-in layout animation on the grid.
        onPauseClicked();

        // Content is loaded from here only when connected.
        if (isConnected()) {
            onHomeScreenReady();
        }

        showExitDialog2();
    }

    private void pauseLoadingEnabled() {
        EndlessScrollListener listener = new EndlessScrollListener(resultGrid, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // TODO paging
                Log.i("CatalogHomeActivity", "onLoadMore() - not impl.");
            }
        });
        resultGrid.setOnScrollListener(listener);
    }

    private void onPauseClicked() {
        GridLayoutAnimationController fade_in = new GridLayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        resultGrid.setLayoutAnimation(fade_in);
    }

    @Override
    protected void onHomeScreenReady() {
        super.onHomeScreenReady();

        address = getDataAddressFromIntent();

        // While isUpdating() is true nothing is loaded, and both lists stay empty.
        if (!isUpdating()) {
            Page page = findPage2(address);
            if (page != null) {
                Vector<com.eldelin.fuugo.e.a.homescreen.Section> sections = page.getSections();

                Vector<ContentItem> children = new Vector<>();

                if (sections.size() > 0) {
                    com.eldelin.fuugo.e.a.homescreen.Section section = sections.firstElement();
                    sectionId = section.getNumericId();

                    // cherry pick the allowed data for "genre"
                    for (ContentItem item : section.getChildren()) {
                        // Only TypedContainer children become genres and other items are dropped,
                        // so the cast in selectSection holds for every list entry.
                        if (item instanceof TypedContainer) {
                            children.add(item);
                        }
                    }
                    genreAdapter.setItems(children);
                }

                // children stays empty when the page has no sections, which falls through to the
                // warning.
                if (children.size() > 0) {
                    selectedSection = (TypedContainer) children.get(0);
                    selectSection(selectedSection);
                    // The grid layout is set once, from the first section's tile style, after
                    // selectSection has already started the first search.
                    configureResultGrid2(getSectionTileStyle());
                } else {
                    Log.w("CatalogHomeActivity", "doCreate() - WARNING - no content!");
                }
            } else {
                try {
                    // A missing page triggers restart(). Only if that throws LoadException is an
                    // error with code 3018 shown.
                    restart();
                }
                catch (LoadException e) {
                    showErrorAlert(new Error("Unable to find page: ", address.toString(), 3018));
                }
            }
        }
    }

    private void selectSection(ContentItem item) {
        Log.i("CatalogHomeActivity", "onSelected() - " + item);
        if (item instanceof TypedContainer) {
            // Empties the grid first, so the previous genre's results are not left showing while
            // the new genre loads.
            resultAdapter.setItems(new Vector<ContentItem>());
            selectedSection = (TypedContainer) item;
            genreAdapter.setHighlightedItem(selectedSection);
            searchSection(selectedSection);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isConnected()) {
            onPlaybackReady();
        }
        startReporting2();
    }


    @Override
    protected void onPlaybackReady() {
        super.onPlaybackReady();

        // While updating, the listener is not registered and no search is repeated.
        if (!isUpdating()) {
            searchService.addListener(this);
            resultAdapter.start2();
            resultAdapter.notifyDataSetChanged();

            // The first search starts in onCreate, before this method registers the listener. If
            // items is still empty, the search is therefore issued again here.
            if (items.isEmpty() && selectedSection!= null) {
                searchSection(selectedSection);
            }
        }
    }

    private void searchSection(ContentItem section) {
        Log.i("CatalogHomeActivity", "search() - " + selectedSection);
        // The instanceof test is also false when selectedSection is null, so nothing is searched
        // before a genre is chosen.
        if (selectedSection instanceof TypedContainer) {
            // A genre with no children yet is opened through the loader, which answers via
            // onSectionSelected. A genre that already has children is passed straight to
            // onSectionSelected as a success.
            if (selectedSection.getChildren().isEmpty()) {
                if (searchService.canOpen(section)) {
                    searchService.openSection(section);
                }
            } else {
                // directly routed
                Log.i("CatalogHomeActivity", "... already searched!");
                onSectionSelected(this,selectedSection,true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this point, loader answers no longer reach this activity. The result adapter stays
        // stopped until onPlaybackReady calls start2 again.
        searchService.removeListener(this);
        searchService.reload();
        resultAdapter.stop3();
        stopReporting();
    }

    @Override
    public void onSectionSelected(final SectionSelectionListener source, final ContentItem item, boolean success) {
        if (success) {
            if (item instanceof ContentContainer) {
                final ContentContainer container = (ContentContainer) item;

                // Answers for any genre other than the one currently selected are ignored. For
                // example, the user may have picked another genre before an earlier load finished.
                if (selectedSection.getNumericId() == item.getNumericId()) {
                    Log.i("CatalogHomeActivity", "onLoaded() - " + container);
                    // Grid and adapter are changed only on the UI thread, whichever thread
                    // delivers the callback.
                    runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          Vector<ContentItem> results = container.getChildren();
                                          if (results.size() > 0) {
                                              showResults(results);
                                          } else {
                                              // An empty result is reported through onFinished,
                                              // with the genre's title formatted into the
                                              // no-content string.
                                              String message = String.format(getResources().getString(R.string.no_content_available_for), selectedSection.getProperty(ContentItem.MetadataKey.TITLE));
                                              onFinished(message);
                                          }
                                      }
                                  }
                    );
                }
            } else {
                Log.w("CatalogHomeActivity", "onLoaded() - WARNING - unsupported data: " + item);
            }
        } else {
            // A failed load shows a dialog built from the failed item's own title.
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  showNoContent(item);
                              }
                          }
            );
        }
    }

    private void showNoContent(ContentItem item) {
        String message = String.format(getResources().getString(R.string.no_content_available_for), item.getProperty(ContentItem.MetadataKey.TITLE));
        showSimpleDialog(message);
    }

            // Post-load.

    private void showResults(Vector<ContentItem> results) {
        // Stops and restarts the adapter before swapping in the new list.
        resultAdapter.stop3();
        resultAdapter.start2();
        items.clear();
        items.addAll(results);
        resultAdapter.setItems(items);
        // The click listener is bound again for each result set. It reads from items, not from the
        // results argument.
        bindResultClicks(results);
        resultGrid.scrollTo(0, 0);
        resultGrid.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
    }

    /**
     * Uses one column fewer than the metric gives and sizes the frame to fit them. With
     * metric.columns 5, pageCount 200 and a spacer of 10, columns is 4 and the frame width is
     * 4*200 + 4*10 = 840.
     */
    private void configureResultGrid2(Section.TileStyle tileStyle) {
        Log.i("CatalogHomeActivity", "configureResultGrid() - " + tileStyle);
        final Metric metric = ScreenMetrics.getInstance().getMetric3(this, tileStyle);

        // result tile style is dependent of current selected genre/subgenre

        int columns = metric.columns - 1;
        resultGrid.setNumColumns(columns);
        resultGrid .setColumnWidth(metric.pageCount);
        resultAdapter.setConfig(metric);

        // scale adapter field to fit available screen space.
        View resultFrame = findViewById(R.id.result_frame);
        int width = metric.pageCount * columns;
        width += columns * ScreenMetrics.getInstance().mediaItemHorizontalSpacer;
        resultFrame.getLayoutParams().width = width;
    }

    private Section.TileStyle getSectionTileStyle() {
        // Looks up the page's first section by page id and sectionId and returns that section's
        // tile style.
        DataAddress address = DataAddress.create(this.address.getPageId(), sectionId);
        Section section = (Section) findSection3(address);
        return section.getTileStyle();
    }

    private void bindResultClicks(Vector<ContentItem> results) {
        resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int rank, long id) {
                ContentItem selected = items.get(rank);
                goToNextActivity2(selected);
            }
        });
    }

    private void goToNextActivity2(ContentItem selected) {

        // Default address made of page, first section and the tapped item's id. PLAYLIST, MOVIE
        // and SHOW use it as is.
        DataAddress address = DataAddress.create(this.address.getPageId(), sectionId, selected.getNumericId());
        ContentItem.ContentType type = selected.getType();

        if (type == ContentItem.ContentType.PLAYLIST) {
            PlayerConfig next = ActivityLauncher.selectPlayerConfig(selected);
            launchPlayer(next, address);
        } else if (type == ContentItem.ContentType.LIVESTREAM) {
            // slight exception to allow for subsequent genre switch
            address = DataAddress.createSingleSelection(this.address.getPageId(), sectionId, selectedSection.getNumericId(), selected.getNumericId());
            PlayerConfig next = ActivityLauncher.selectPlayerConfig(selected);
            launchPlayer(next, address);
        } else if (type == ContentItem.ContentType.MOVIE) {
            // Movie and show screens also receive the selected genre's title.
            String title = selectedSection.getProperty(ContentItem.MetadataKey.TITLE);
            launchMovie(address, title);
        } else if (type == ContentItem.ContentType.SHOW) {
            String title = selectedSection.getProperty(ContentItem.MetadataKey.TITLE);
            launchEpisodicPicker(address, title);
        } else if (type == ContentItem.ContentType.CLIP) {
            PlayerConfig next = ActivityLauncher.selectPlayerConfig(selected);
            address = DataAddress.createSingleSelection(this.address.getPageId(), sectionId, selectedSection.getNumericId(), selected.getNumericId());
            launchPlayer(next, address);
        } else {
            // Any other content type only logs a warning and opens nothing.
            Log.w("CatalogHomeActivity", "goToNextActivity() - WARNING - unsupported result type: " + type);
        }
    }
}
