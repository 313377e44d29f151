/*
 * Shows a genre list and a result grid for one section of type SEARCH, addressed by the launch
 * intent. The section's children fill the list. The entry whose id matches the address's content
 * id is selected first, or the first entry when none matches. Selecting a genre clears the grid
 * and either asks a MediaItemLoader to open it or reuses children it already holds; answers come
 * back through onSectionSelected, which fills the grid on the UI thread. The loader is created in
 * onHomeScreenReady, gets this activity as its listener in onPlaybackReady and loses it again in
 * onStop.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.TypedContainer;
import com.eldelin.fuugo.coremobile.ui.adapter.MediaItemAdapter;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.utils.Error;

import java.util.Vector;

@SuppressLint("Registered")
public class ContentPickerActivity extends BaseActivity implements SectionSelectionListener {

    private DataAddress address;
    /**
     * Stays null until onHomeScreenReady creates a MediaItemLoader, which is why onStop checks it
     * before use.
     */
    private SectionController searchService = null;
    /**
     * Genre entries taken from the addressed section.
     */
    private Vector<ContentItem> items = new Vector<>();
    /**
     * Results currently shown in the grid. The grid's click listener indexes into this vector.
     */
    private Vector<ContentItem> results = new Vector<>();
    private TypedContainer selectedSection = null;
    private ListView searchList;
    private MediaItemAdapter genreAdapter;
    private GridView resultGrid;
    private MediaItemAdapter resultAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set, because onHomeScreenReady and the launch code read the
        // intent's DataAddress.
        verifyDataAddressIntent();

        setContentView(R.layout.activity_catalog);

        searchList = (ListView) findViewById(R.id.search_list);
        // The genre list uses the small three-to-one tile metric, whatever style the section uses.
        final Metric metric5to1 = ScreenMetrics.getInstance().getMetric3(this, Section.TileStyle.SMALL_3_TO_1_L4);

        genreAdapter = new MediaItemAdapter(this);

        boolean underlineText = getResources().getBoolean(R.bool.cfg_catalog_underline_genre_selector_text);
        genreAdapter.setStrikeThrough(underlineText);
        // The activation color is optional. When it is missing, the exception is swallowed and the
        // highlight color is left unset.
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
                // Resolves the drawable's id by name for the adapter. 0 is passed when the
                // drawable is null or missing.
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

        // Taps and selection changes both switch the genre through selectSection.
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


        View emptyList = findViewById(R.id.empty_view);
        // The grid shows this view while resultAdapter is empty, as it is right after
        // selectSection clears it.
        resultGrid.setEmptyView(emptyList);

        setupResultAnimation();

        // Content loads from here only when connected.
        if (isConnected()) {
            onHomeScreenReady();
        }
    }

    private void setupResultAnimation() {
        GridLayoutAnimationController fade_in = new GridLayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        resultGrid.setLayoutAnimation(fade_in);
    }

    @Override
    protected void onHomeScreenReady() {
        super.onHomeScreenReady();
        // Created here, not with the activity, so it exists only once home screen data is ready.
        searchService = new MediaItemLoader();
        address = getDataAddressFromIntent();
        Section section = findSection3(address);
        if (section != null) {
            // Only a SEARCH section contributes entries. Any other type leaves items empty, which
            // leads to the 3019 error below.
            if (section.getType() == ContentItem.ContentType.SEARCH) {
                items.addAll(section.getChildren());
                genreAdapter.setItems(items);
            } else {
                Log.w("ContentPickerActivity", "... - WARNING - unexpected content type: " + section);
            }
            // Finds the position of the requested content id. With items holding ids 7 and 9,
            // contentId 9 gives index 1. With contentId 4 the loop ends at index 2, which is reset
            // to 0.
            int contentId = address.getContentId();
            int index = 0;
            for (ContentItem item : items) {
                if (item.getNumericId() == contentId) {
                    break;
                }
                index++;
            }
            // fall back to the first entry when the requested content is not listed
            if (index >= items.size()) {
                index = 0;
            }
            if (!items.isEmpty()) {
                selectedSection = (TypedContainer) items.get(index);
                selectSection(selectedSection);
                // The grid layout comes from the section's fallback tile style.
                configureResultGrid3(getResultTileStyle());
            } else {
                Error error = new Error("No content: " + section.getProperty(ContentItem.MetadataKey.TITLE), "Verify that your section ids are unique!", 3019);
                showErrorAlert(error);
            }
        } else {
            // A null section means the address matched nothing, and an error with code 3020 is
            // shown.
            Error error = new Error("Unable to find page: ", address.toString(), 3020);
            showErrorAlert(error);
        }
    }

    private void selectSection(ContentItem item) {
        Log.i("ContentPickerActivity", "onSelected() - " + item);
        if (item instanceof TypedContainer) {
            // Clears the grid so the previous genre's results are not shown while the new genre
            // loads.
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
    }


    @Override
    protected void onPlaybackReady() {
        super.onPlaybackReady();

        // Registers with the loader created in onHomeScreenReady, so that method must already have
        // run.
        searchService.addListener(this);
        resultAdapter.start2();
        resultAdapter.notifyDataSetChanged();

        // results, not items, decides whether to search again. The first search ran in onCreate,
        // before the listener was registered.
        if (results.isEmpty() && selectedSection != null) {
            searchSection(selectedSection);
        }
    }


    private void searchSection(ContentItem section) {
        Log.i("ContentPickerActivity", "search() - " + selectedSection);
        // A genre without children is opened through the loader. One that already has children
        // goes straight to onSectionSelected as a success.
        if (selectedSection.getChildren().isEmpty()) {
            if (searchService.canOpen(section)) {
                searchService.openSection(section);
            }
        } else {
            // directly routed
            Log.i("ContentPickerActivity", "... already searched!");
            onSectionSelected(this, selectedSection, true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // searchService is still null when onHomeScreenReady never ran, for example when there was
        // no connection at create time.
        if (searchService != null) {
            searchService.removeListener(this);
            searchService.reload();
        }
        resultAdapter.stop3();
    }

    /**
     * Takes a View so that it can be named in a layout onClick attribute. It performs the normal
     * back navigation.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onSectionSelected(final SectionSelectionListener source, final ContentItem item, boolean success) {
        if (success) {
            if (item instanceof ContentContainer) {
                final ContentContainer container = (ContentContainer) item;

                // Loader answers for any genre other than the one currently selected are dropped.
                if (selectedSection.getNumericId() == item.getNumericId()) {
                    Log.i("ContentPickerActivity", "onLoaded() - " + container);
                    // Grid changes run on the UI thread, whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          Vector<ContentItem> results = container.getChildren();
                                          if (results.size() > 0) {
                                              showResults(results);
                                          } else {
                                              // An empty result is reported through onFinished,
                                              // with the genre title formatted into the no-content
                                              // string.
                                              String message = String.format(getResources().getString(R.string.no_content_available_for), selectedSection.getProperty(ContentItem.MetadataKey.TITLE));
                                              onFinished(message);
                                          }
                                      }
                                  }
                    );
                }
            }
        } else {
            // A failed load shows a dialog named after the item's title.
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

    private void showResults(Vector<ContentItem> found) {
        resultAdapter.stop3();
        // Reconfigures the grid on every result set, then restarts the adapter before the new list
        // goes in.
        configureResultGrid3(getResultTileStyle());
        resultAdapter.start2();
        results.clear();
        results.addAll(found);
        resultAdapter.setItems(results);
        // Rebinds the click listener, which reads from results rather than from the found
        // argument.
        bindResultClicks(found);
        resultGrid.scrollTo(0, 0);
        // The fade-in runs unless the default shared preferences hold use_eye_candy set to false.
        // A missing key counts as true.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean fancy = preferences.getBoolean("use_eye_candy", true);
        if (fancy) {
            resultGrid.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        }
    }

    /**
     * Uses one column fewer than the metric gives. With metric.columns 4, pageCount 180 and a
     * spacer of 12, columns is 3 and the frame width is 3*180 + 3*12 = 576.
     */
    private void configureResultGrid3(Section.TileStyle tileStyle) {
        Log.i("ContentPickerActivity", "configureResultGrid() " + tileStyle);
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

    private Section.TileStyle getResultTileStyle() {
        // Returns the addressed section's fallback tile style for the result tiles.
        Section section = (Section) findSection3(address);
        return section.getFallbackTileStyle();
    }

    private void bindResultClicks(Vector<ContentItem> found) {
        resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int rank, long id) {
                ContentItem selected = results.get(rank);
                goToNextActivity3(selected);
            }
        });
    }

    private void goToNextActivity3(ContentItem selected) {

        // Default address built from the intent's page and section ids plus the tapped item's id.
        // It is used for PLAYLIST, MOVIE and SHOW.
        DataAddress address = DataAddress.create(this.address.getPageId(), this.address.getSectionId(), selected.getNumericId());
        ContentItem.ContentType type = selected.getType();

        if (type == ContentItem.ContentType.PLAYLIST) {
            PlayerConfig next = ActivityLauncher.selectPlayerConfig(selected);
            launchPlayer(next, address);
        } else if (type == ContentItem.ContentType.LIVESTREAM) {
            // slight exception to allow for subsequent genre switch
            address = DataAddress.createSingleSelection(this.address.getPageId(), this.address.getSectionId(), selectedSection.getNumericId(), selected.getNumericId());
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
            address = DataAddress.createSingleSelection(this.address.getPageId(), this.address.getSectionId(), selectedSection.getNumericId(), selected.getNumericId());
            launchPlayer(next, address);
        } else {
            // Any other content type opens nothing and only logs a warning.
            Log.w("ContentPickerActivity", "goToNextActivity() - WARNING - unsupported result type: " + type);
        }
    }
}
