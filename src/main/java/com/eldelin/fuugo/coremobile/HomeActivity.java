/*
 * Shows one home page of sections through a PageLayout and turns the layout's events into launches
 * of the player, a movie, the episode picker, a playlist, a product, an app, a web link or another
 * page. Once home-screen data is ready and isUpdating is false, the page is found from the
 * intent's data address, falling back to the first page. A dialog reports when that page has no
 * sections. The layout is started in onPlaybackReady and stopped in onStop, and reporting is
 * started and stopped alongside it.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.ui.sections.PageLayout;
import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.catalog.media.ContentItem;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Activity to handle the main content screen.
 */
@SuppressLint("Registered")
public class HomeActivity extends BaseHomeActivity {

    private Page currentPage = null;

    private PageLayout pageLayout = null;

    @Override
    public String toString() {
        return currentPage != null ? "HomeActivity" + "@Page=" + currentPage.getName()
                                   : "HomeActivity" + "@Page=INVALID";
    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_home);
        pageLayout = (PageLayout) findViewById(R.id.section_root);

        if (isConnected())
            onHomeScreenReady();

        showExitDialog2();
    }

    @Override
    protected void onHomeScreenReady() {
        super.onHomeScreenReady();

        // While isUpdating is true, page setup is skipped entirely, and onPlaybackReady does not
        // start the layout either.
        if (!isUpdating()) {
            try {

                setupPages((getMobileApplication()).getPages());
                // If setupPages completes, currentPage is non-null; an empty page gets an
                // information dialog, not an exit.
                if (currentPage.getSections().isEmpty()) {
                    showSimpleDialogFromResource(R.string.info_nocontent);
                }
            } catch (HomeScreenListener.LoadException e) {
                e.printStackTrace();
                // A failure to load the pages forces an exit, with code 3022.
                showForceExitDialog2(new com.eldelin.fuugo.utils.Error(getResources().getString(R.string.failed_to_load_data), 3022));
            } catch (NoSuchElementException e) {
                // Thrown by firstElement when no page matches the address and the page list is
                // empty, so an empty catalogue shows the no-content dialog.
                showSimpleDialogFromResource(R.string.info_nocontent);
            }
        }
    }

    private void setupPages(final Vector<Page> pages) {
        currentPage = findPage2(getDataAddressFromIntent());
        // A missing or unmatched address falls back to the first page.
        if (currentPage == null)
            currentPage = pages.firstElement();



        pageLayout.setPage(currentPage);
        pageLayout.setEventListener(new PageLayout.SectionListener() {

            @Override
            public void playItem(
                    PlayerConfig playerConfig
                    , DataAddress dataAddress
            ) {
                launchPlayer(playerConfig, dataAddress);
            }

            @Override
            public void openItem(DataAddress dataAddress) {
                launchMovie(dataAddress, null);
            }

            @Override
            public void launchApplication(ContentItem application) {
                launchApplicationActivity2(application);
            }

            @Override
            public void openShow(DataAddress dataAddress) {
                launchEpisodicPicker(dataAddress, null);
            }

            @Override
            public void openExternalLink(ContentItem externalLink) {
                openWebLink(externalLink);
            }

            @Override
            public void openPlaylist(DataAddress dataAddress) {
                launchContentPicker(dataAddress);
            }

            @Override
            public void openProduct(
                    ContentItem product
                    , PlayerConfig playerConfig
                    , DataAddress contentAddress
            ) {
                launchProductActivity(product, playerConfig, contentAddress);
            }

            @Override
            public void openPage(int pageNumber) {
                jumpToChannel(pageNumber);
            }

            // On a load failure, reset returns an empty vector instead of throwing into the
            // layout.
            @Override
            public Vector<Page> reset() {
                try {
                    return getMobileApplication().getPages();
                } catch (HomeScreenListener.LoadException e) {
                    e.printStackTrace();
                    return new Vector<>();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isConnected())
            onPlaybackReady();
        // Reporting starts on every onStart, whether or not a connection is available, and onStop
        // stops it.
        startReporting2();
    }

    @Override
    protected void onPlaybackReady() {
        super.onPlaybackReady();
        if (!isUpdating())
            pageLayout.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        pageLayout.stop();
        stopReporting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // refreshSections is called on the layout after the superclass's onDestroy has run.
        pageLayout.refreshSections();
    }
}
