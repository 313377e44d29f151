/*
 * A TV home screen: a row of page buttons plus a settings button, with the area below showing
 * either a section layout (page index 0) or a background image (any other page). The page buttons
 * are built from the application's pages when the home screen is ready and no refresh is running.
 * Focusing or clicking a button calls changeContent2, which tracks the shown page in currentPage.
 * After playback is ready, isPlaying checks whether the home screen is due for a refresh. While
 * that refresh runs, isUpdating stops buttons being rebuilt. When it completes or fails,
 * showUpdateRequiredDialog clears the flag and reruns the ready callbacks, which rebuild the
 * buttons.
 */
package com.eldelin.fuugo.coremobile;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldelin.fuugo.core.ui.FontButton;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.ErrorLocalizer;
import com.eldelin.fuugo.core.utils.HomeScreenUpdater;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.ui.sections.PageLayout;
import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.e.a.homescreen.HomeScreen;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.utils.Error;
import com.eldelin.fuugo.utils.SystemHelper;
import com.squareup.picasso.Picasso;

import java.util.Vector;

@Deprecated
public class TvLauncherActivity extends BaseActivity {

    private static final String TAG = "TvLauncherActivity";

    /**
     * Kept for the Picasso load inside the fade animation listener.
     */
    private Context context;

    private ImageView backgroundView;
    private ViewGroup buttonPanel;

    private View promoRoot = null;
    private PageLayout pageLayout = null;
    /**
     * The page now shown. null means none, so the next changeContent2 call redraws whatever page
     * it gets.
     */
    private Page currentPage = null;
    /**
     * True while a home-screen refresh is running; onHomeScreenReady skips rebuilding buttons
     * during that time.
     */
    private boolean isUpdating = false;

    /**
     * Page buttons now in the panel; used to remove them on rebuild and to toggle their activated
     * state. The settings button is held apart in settingsButtonView.
     */
    private Vector<Button> buttons = new Vector<>();
    private ImageButton settingsButtonView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_tv_launcher);

        backgroundView = (ImageView) findViewById(R.id.tv_launcher_background);
        buttonPanel = (ViewGroup) findViewById(R.id.tv_launcher_button_panel);

        promoRoot = findViewById(R.id.tv_launcher_promo_root);
        pageLayout = (PageLayout) findViewById(R.id.section_root);

        // Installed before onHomeScreenReady can fill the layout, so that events from its sections
        // reach the launch methods.
        initPageLayoutListener();

        // Buttons are built here only when connected.
        if (isConnected()) {
            onHomeScreenReady();
        }
    }

    private void initPageLayoutListener() {
        // Forwards section events to the BaseActivity launch helpers; openProduct and openPage do
        // nothing, and reset returns null.
        pageLayout.setEventListener(new PageLayout.SectionListener() {

            @Override
            public void playItem(PlayerConfig playerConfig, DataAddress dataAddress) {
                launchPlayer(playerConfig, dataAddress);
            }

            @Override
            public void openItem(DataAddress dataAddress) {
                launchMovie(dataAddress, null);
            }

            @Override
            public void launchApplication(ContentItem contentItem) {
                launchApplicationActivity2(contentItem);
            }

            @Override
            public void openProduct(ContentItem contentItem, PlayerConfig playerConfig, DataAddress dataAddress) { }

            @Override
            public void openShow(DataAddress dataAddress) {
                launchEpisodicPicker(dataAddress, null);
            }

            @Override
            public void openExternalLink(ContentItem contentItem) {
                openWebLink(contentItem);
            }

            @Override
            public void openPlaylist(DataAddress dataAddress) {
                launchContentPicker(dataAddress);
            }

            @Override
            public void openPage(int pageIndex) { }

            @Override
            public Vector<Page> reset() {
                return null;
            }

        });
    }


    @Override
    protected void onHomeScreenReady() {
        super.onHomeScreenReady();

        // Skipped during a refresh, because showUpdateRequiredDialog calls this again once the
        // refresh ends.
        if (!isUpdating) {
            try {
                addPageButtons(getMobileApplication().getPages());
            } catch (HomeScreenListener.LoadException e) {
                e.printStackTrace();
                // A page-load failure shows the localized failed_to_load_data message with code
                // 3022 in a force-exit dialog.
                Error error = new Error(getResources().getString(R.string.failed_to_load_data), 3022);
                showForceExitDialog2(error);
            }
        }
    }

    @Override
    protected void onPlaybackReady() {
        super.onPlaybackReady();

        if (isConnected()) {
            isPlaying();
        }
    }

    /**
     * Runs a refresh only when HomeScreenUpdater reports one is due. It then shows an "updating"
     * toast and raises isUpdating until a listener callback clears it.
     */
    private void isPlaying() {
        HomeScreen homeScreen = getMobileApplication().getHomeScreen();
        // no home screen loaded yet, nothing to update
        if (homeScreen == null) {
            return;
        }
        HomeScreenUpdater updater = new HomeScreenUpdater(homeScreen);
        if (updater.isUpdateDue()) {
            showToastFromResource(R.string.updating);
            isUpdating = true;
            updater.refresh(new HomeScreenUpdater.UpdateListener() {
                @Override
                public void onUpdateReady(HomeScreen homeScreen, boolean isFromCache) {
                    Log.i(TAG, "onUpdateAvailable()");
                    // On success, the old content source is released and the storage directory
                    // ensured before the new home screen is installed; only then are the ready
                    // callbacks rerun.
                    getMobileApplication().releaseContentSource();
                    getMobileApplication().ensureStorageDirectory();
                    getMobileApplication().setHomeScreen(homeScreen);
                    showUpdateRequiredDialog();
                }

                @Override
                public void onUpdateFailed(Error error) {
                    // The flag is cleared on failure too, so the buttons are rebuilt from the home
                    // screen already loaded, and then the error is shown.
                    showUpdateRequiredDialog();
                    showErrorAlert(ErrorLocalizer.localizeError(TvLauncherActivity.this, error));
                }
            });
        }
    }

    /**
     * isUpdating must be cleared first; otherwise the onHomeScreenReady call below would skip
     * rebuilding the buttons.
     */
    private void showUpdateRequiredDialog() {
        isUpdating = false;
        if (isConnected()) {
            onHomeScreenReady();
            onPlaybackReady();
            onBackgroundReady();
        }
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }

    /**
     * Safe to call again after a refresh: the old page buttons and the old settings button are
     * removed first, so nothing is duplicated. All page buttons share one weighted, full-height
     * params object with a small left margin.
     */
    private void addPageButtons(Vector<Page> pages) {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        final int spacerDpi = getResources().getDimensionPixelSize(R.dimen.spacer_small);
        params.leftMargin = spacerDpi;

        for (Button b : buttons) {
            buttonPanel.removeView(b);
        }
        buttons.clear();
        if (settingsButtonView != null) {
            buttonPanel.removeView(settingsButtonView);
        }

        for (final Page page : pages) {
            final Button button = (Button) inflater.inflate(R.layout.badge_page, null);
            button.setLayoutParams(params);
            button.setText(page.getName());
            // Each button gets a fresh id, which changeContent2 passes to the page layout as its
            // navigate-up focus target.
            button.setId(SystemHelper.nextId());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activateButton(button);
                    // Page index 0 is shown in place; any other page opens its own activity and
                    // finishes this one.
                    if (page.getIndex() == 0) {
                        changeContent2(page, view.getId());
                    } else {
                        ActivityLauncher.launchPageAndFinish(TvLauncherActivity.this, page);
                    }
                }
            });

            button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus clears every activated mark and previews the page, so moving the D-pad
                    // across buttons changes the content below.
                    if (hasFocus) {
                        showExitDialog2();
                        changeContent2(page, v.getId());
                    }
                }
            });

            buttonPanel.addView(button);

            // In touch mode, focus does not drive the preview, so the first page is activated and
            // shown right away.
            if (pageLayout.isInTouchMode() && page == pages.firstElement()) {
                button.setActivated(true);
                changeContent2(page, button.getId());
            }

            View actionBar = findViewById(R.id.tv_launcher_action_bar);
            // With the action bar hidden and only one page, that page is shown at once, because
            // there are no buttons to focus.
            if (actionBar.getVisibility() == View.GONE && pages.size() == 1) {
                changeContent2(page, button.getId());
            }

            buttons.add(button);
        }

        // Unlike the page buttons, the settings button has no weight.
        final ImageButton settingsButton = (ImageButton) inflater.inflate(R.layout.button_settings, null);
        settingsButton.setBackgroundResource(R.drawable.selector_tv_text);

        final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params2.leftMargin = spacerDpi;
        params2.rightMargin = 0;
        settingsButton.setLayoutParams(params2);

        settingsButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Clearing currentPage makes refocusing the previous page button run
                    // changeContent2 again instead of returning early.
                    currentPage = null;
                    pageLayout.stop();
                    promoRoot.setVisibility(View.GONE);
                    showExitDialog2();
                }
            }
        });

        buttonPanel.addView(settingsButton);
        settingsButtonView = settingsButton;


    }

    private void changeContent2(Page page, int viewId) {
        // Returns early for the page already shown, so repeated focus or click events don't
        // restart the layout or the fade.
        if (this.currentPage == page) {
            return;
        }

        Log.i(TAG, "changeContent() - " + page);

        this.currentPage = page;

        // Index 0 clears the background and starts the section layout. Up-navigation from the
        // layout returns to the button whose id was passed in. Other pages stop the layout, hide
        // the promo area and load a background image.
        if (page.getIndex() == 0) {
            backgroundView.setImageDrawable(null);
            promoRoot.setVisibility(View.VISIBLE);
            pageLayout.setPage(page);
            pageLayout.setNavigateUpFocusId(viewId);
            pageLayout.start();
        } else {
            pageLayout.stop();
            promoRoot.setVisibility(View.GONE);
            setBackgroundImage2(page);
        }
    }

    /**
     * The image is loaded only after the fade-out ends. getLegacyTitle is used as the image
     * location, and an empty value skips the load, leaving the view faded. The memory cache is
     * skipped, and default_background is shown if the load fails.
     */
    private void setBackgroundImage2(final Page page) {
        final Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Log.i(TAG, "setBackgroundImage() - " + page.getLegacyTitle());
                if (page.getLegacyTitle().length() > 0) {
                    Picasso.with(context).load(page.getLegacyTitle()).skipMemoryCache().error(R.drawable.default_background).into(backgroundView);
                }
            }
        });

        backgroundView.startAnimation(fade);
    }

    public void onShowSettingsClick(View view) {
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The section layout and reporting are stopped whenever the activity leaves the screen.
        pageLayout.stop();
        stopReporting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pageLayout.refreshSections();
    }

    /**
     * Menu is consumed before the superclass sees it. Back returns true here and is acted on in
     * onKeyUp. D-pad down marks the focused page button as activated but returns false, so normal
     * focus movement still happens.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = true;
        // The menu key is consumed without further handling
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                activateButton(getCurrentFocus());
                processed = false;
                break;
            default:
                processed = false;
                break;
        }

        return processed;
    }

    /**
     * Only a FontButton is handled: every page button is deactivated, then the one matching the
     * view is activated. Example: the settings ImageButton is not a FontButton, so nothing
     * changes.
     */
    private void activateButton(View button) {
        if (button instanceof FontButton) {
            for (Button b : buttons) {
                b.setActivated(false);
                if (b == button) {
                    b.setActivated(true);
                }
            }
        }
    }

    /**
     * Clears the activated mark on all page buttons, but only while focus is on a FontButton.
     */
    private void showExitDialog2() {
        View current = getCurrentFocus();
        if (current instanceof FontButton) {
            for (Button b : buttons) {
                b.setActivated(false);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        boolean processed = false;
        // Only Back is reported as processed; it leads to onBackPressed and so to exitApp.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                processed = true;
                break;
            default:
                break;
        }
        return processed;
    }
}
