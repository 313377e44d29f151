/*
 * Base for both home and page screens: the same activity serves both, and an intent flag (true by
 * default) chooses the behaviour. When the home screen data is ready, the home variant builds one
 * action-bar tab per page, while a page screen shows the title from the intent with an up arrow.
 * If a resource flag is on and the auth provider is ready but has no product ids, both variants
 * show a no-subscription dialog. When playback becomes ready on home with local playback, a due
 * refresh of the home screen data is fetched and installed, carrying over the active section. The
 * ready callbacks then run again.
 */
package com.eldelin.fuugo.coremobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener;
import com.eldelin.fuugo.e.a.homescreen.HomeScreen;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.e.a.homescreen.Section;
import com.eldelin.fuugo.core.CoreApplication;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.ErrorLocalizer;
import com.eldelin.fuugo.core.utils.HomeScreenUpdater;
import com.eldelin.fuugo.player.api.cast.CastPlayer;
import com.eldelin.fuugo.utils.Error;

import java.util.Vector;

public abstract class BaseHomeActivity extends CastPlayerActivity {

    private boolean isHome = true;
    /**
     * This is true from the moment a refresh starts until onUpdateFinished, and isUpdating exposes
     * it.
     */
    private boolean updating = false;

    /**
     * There is one listener per tab. pageId is the page this screen shows, captured when the tabs
     * were built.
     */
    private class PageTabListener implements ActionBar.TabListener {

        private final Page page;
        private final int pageId;

        private PageTabListener(final Page page, final int pageId) {

            this.page = page;
            this. pageId = pageId;
        }

        @Override
        public String toString() {

            return "PageTabListener@Page=" + page;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            // Only tabs for a page other than the one currently shown react.
            if (page.getId() != pageId) {

                Log.i("BaseHomeActivity", "onTabSelected() - " + this);

                // Adding the current page's tab as selected during setup also calls this method,
                // and the id check keeps that from relaunching the same page. Other tabs open a
                // new screen instead of changing this one.
                startActivity(ActivityLauncher.createPageIntent(BaseHomeActivity.this, page));
            }
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // jumpToChannel puts false here; an intent without the extra is treated as home.
        isHome = getIntent().getBooleanExtra("com.eldelin.fuugo.coremobile.is.home", true);

        setOptionsMenuEnabled(true);
    }

    @Override
    protected void onHomeScreenReady() {

        super.onHomeScreenReady();

        // The data address in the intent is verified before the tabs are built, because
        // setPagesToActionBar2 reads it from the intent.
        if (isHome ) {

            verifyDataAddressIntent();
            initActionBar();
            setPagesToActionBar();
        }

        String title = getIntent().getStringExtra("com.eldelin.fuugo.coremobile.title");

        // Only page screens that have a non-empty title change the bar. For example, jumpToChannel
        // passes the page name, giving a titled bar with a back arrow and no logo.
        if (!isHome && title != null && !title.isEmpty()) {

            getSupportActionBar().setDisplayShowTitleEnabled(true);

            getSupportActionBar().setTitle(title);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setDisplayUseLogoEnabled(false);

            getSupportActionBar().setHomeAsUpIndicator(AppResources.AppDrawableRes.icon_back);
        }

        if (getResources().getBoolean(AppResources.AppBoolRes.cfg_subscription_block_enabled)) {

            CoreApplication app = (CoreApplication) getApplication();

            // If the provider is not ready yet, no check happens here; the dialog needs both
            // readiness and an empty product id list.
            if (app.getAuthMode().getProvider().isReady()) {

                if (app.getAuthMode().getProvider().getProductIds().isEmpty()) {

                    showNoActiveSubscriptionsDialog2();
                }
            }
        }
    }

    @Override
    protected void setupMenuItems(final Menu menu) {

        super.setupMenuItems(menu);

        // Page screens hide the settings item; only home keeps it.
        if (!isHome) {

            MenuItem logoutItem = menu.findItem(AppResources.AppIdRes.action_settings);
            if (logoutItem != null) logoutItem.setVisible(false);
        }
    }

    @Override
    protected void onPlaybackReady() {

        super.onPlaybackReady();

        if (isHome) {

            if (isConnected()) {

                // A refresh is considered only on home, while connected, and while playing
                // locally.
                if (playbackLocation == CastPlayer.PlayerSource.LOCAL)
                    checkForHomeScreenUpdate();
            }
        }
    }

    private void checkForHomeScreenUpdate() {

        HomeScreen homeScreen = null;
        
        try {

            // A failure here means no home screen data exists yet; homeScreen stays null and no
            // update is attempted.
            homeScreen = getMobileApplication().getHomeScreen();
        }

        catch (Exception e) {

            // no home screen loaded yet, nothing to update
        }

        HomeScreenUpdater updater = null;

        if (homeScreen != null)
            updater = new HomeScreenUpdater(homeScreen);

        if (updater != null && updater.isUpdateDue()) {

            showToastFromResource(AppResources.AppStringRes.updating);
            updating = true;

            // The active section is captured before the refresh so it can replace the mixed
            // section in the new data.
            final Section section = getMobileApplication().getActiveSection();

            updater.refresh(new HomeScreenUpdater.UpdateListener() {

                @Override
                public void onUpdateReady(HomeScreen homeScreen, boolean major) {

                    Log.i("BaseHomeActivity", "onUpdateAvailable() - " + homeScreen);

                    // The current content source is released before the new home screen is
                    // installed.
                    getMobileApplication().releaseContentSource();
                    getMobileApplication().ensureStorageDirectory();

                    Section mixedSection = homeScreen.findMixedSection();

                    // If either section is missing, the new data is installed unchanged; the major
                    // flag does not affect handling here.
                    if (section != null && mixedSection != null) {

                        homeScreen.replaceSection(mixedSection, section);
                    }

                    getMobileApplication().setHomeScreen(homeScreen);

                    onUpdateFinished();
                }

                @Override
                public void onUpdateFailed(Error error) {

                    // The flag is reset before the error is shown, so isUpdating is already false
                    // while the alert is visible.
                    onUpdateFinished();

                    Error msg = ErrorLocalizer.localizeError(BaseHomeActivity.this, error);

                    showErrorAlert(msg);
                }
            });
        }
    }

    /**
     * Reruns the three ready callbacks in order, but only while connected. onPlaybackReady can
     * call checkForHomeScreenUpdate again, which refreshes again only if the updater reports an
     * update is due.
     */
    private void onUpdateFinished() {

        updating = false;

        if (isConnected()) {

            onHomeScreenReady();

            onPlaybackReady();

            onBackgroundReady();
        }
    }

    @Override
    public void onBackPressed() {

        // On home, back exits the app instead of returning to an earlier screen.
        if (isHome) exitApp();

        else super.onBackPressed();
    }

    private void initActionBar() {

        ActionBar ab = getSupportActionBar();

        // Tabs mode must be set, or the tabs added in setPagesToActionBar2 are not shown as tabs.
        if (ab != null) ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        else Log.w("BaseHomeActivity", "initActionBar() -  WARNING - did you enableCrashReporting ActionBar in Manifest?");
    }

    private void setPagesToActionBar() {

        try {

            setPagesToActionBar2();
        }

        catch (HomeScreenListener.LoadException e) {

            e.printStackTrace();

            Error error = new Error(getResources().getString(AppResources.AppStringRes.failed_to_load_data), 3021);

            // A load failure becomes a localized error in a dialog that forces the app to exit.
            showForceExitDialog2(error);
        }
    }

    private void setPagesToActionBar2() throws HomeScreenListener.LoadException {

        if (isConnected()) {

            final ActionBar ab = getSupportActionBar();

            if (ab != null) {

                final Vector<Page> pages = getMobileApplication().getPages();

                final DataAddress da = getDataAddressFromIntent();

                // Tabs are rebuilt only when there is more than one page and the intent carries a
                // data address; otherwise the existing tabs stay. removeAllTabs keeps repeated
                // calls from onUpdateFinished from duplicating tabs.
                if (pages.size() > 1 && da != null) {

                    final int pageId = da.getPageId();

                    ab.removeAllTabs();

                    for (final Page p : pages) {

                        // Pages with index -2 get no tab but stay in the list that jumpToChannel
                        // indexes by position.
                        if (p.getIndex() != -2) {

                            ActionBar.TabListener tabListener;
                            tabListener = new PageTabListener(p,pageId);
                            ActionBar.Tab tab = ab.newTab().setText(p.getName());

                            tab.setTabListener(tabListener);

                            // Only the current page's tab is added as selected.
                            if (p.getId() == pageId) ab.addTab(tab, true);

                            else ab.addTab(tab, false);
                        }
                    }
                }
            }

            else {

                Log.w("BaseHomeActivity", "setPagesToActionBar() -  WARNING - did you enableCrashReporting ActionBar in Manifest?");
            }
        }

        else {

            Log.w("BaseHomeActivity", "setPagesToActionBar() - WARNING - Content Sources must be started before calling this method!");
        }
    }

    protected final boolean isUpdating() {

        return updating;
    }

    protected final void restart() throws HomeScreenListener.LoadException {

        Log.i("BaseHomeActivity", "restart()");

        // With an empty page list, restart does nothing.
        if (!getMobileApplication().getPages().isEmpty()) {

            launchInitialActivity2();
        }
    }

    /**
     * page is a position in the page list, not a page id. An out-of-range value throws, and only
     * LoadException is caught here.
     */
    protected void jumpToChannel(final int page) {

        try {

            Page category = getMobileApplication().getPages().get(page);
            Intent intent = ActivityLauncher.createPageIntent(this, category);
            // The new screen is a page screen titled with the page name, so it gets a back arrow
            // and no tabs.
            intent.putExtra("com.eldelin.fuugo.coremobile.is.home",false);
            intent.putExtra("com.eldelin.fuugo.coremobile.title",category.getName());

            startActivity(intent);
        }

        catch (HomeScreenListener.LoadException e) {

            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean value = false;

        switch (item.getItemId()) {

            // The up arrow on page screens finishes this screen and returns to the one that
            // launched it.
            case android.R.id.home: {

                finish();
                value = true;
                break;
            }

            default: {

                value = super.onOptionsItemSelected(item);
                break;
            }
        }

        return value;
    }
}
