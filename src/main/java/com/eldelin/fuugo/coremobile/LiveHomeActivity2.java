/*
 * Hosts live-stream playback. It reads a mandatory PlayerConfig from the launch Intent, attaches
 * either a local native player fragment or a cast player fragment, and keeps whichever is active
 * in playerView. It then resolves the Intent's data address into content items, turns them into
 * MediaItems, picks the video to start and hands a Section to the player. Player callbacks drive
 * authorization, trial and age-rating checks and sharing. The last played stream URL is saved per
 * homescreen and section so it can be restored. A Handler-posted ProgramRatingChecker rechecks the
 * age rating every minute while an EPG channel plays.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.catalog.sections.LiveSection;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.catalog.media.ScheduleUtils;
import com.eldelin.fuugo.player.VideoFactory;
import com.eldelin.fuugo.core.subscription.AgeVerificationCallback;
import com.eldelin.fuugo.core.subscription.CsmTracker;
import com.eldelin.fuugo.core.subscription.SimplePushMessage;
import com.eldelin.fuugo.core.ui.dialogs.DialogActionListener;
import com.eldelin.fuugo.core.ui.dialogs.SimpleDialogFragment;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.DataAddressResolver;
import com.eldelin.fuugo.core.utils.HomeScreenSettings;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.ui.curtain.CurtainFactory;
import com.eldelin.fuugo.coremobile.ui.epg.EpgDialog;
import com.eldelin.fuugo.coremobile.ui.player.BasePlayerFragment;
import com.eldelin.fuugo.coremobile.ui.player.CastPlayerFragment;
import com.eldelin.fuugo.coremobile.ui.player.CastPlayerView;
import com.eldelin.fuugo.coremobile.ui.player.NativePlayerFragment;
import com.eldelin.fuugo.coremobile.ui.player.PlayerFragmentCallback;
import com.eldelin.fuugo.coremobile.ui.player.PlayerSettings;
import com.eldelin.fuugo.coremobile.ui.player.PlayerState;
import com.eldelin.fuugo.coremobile.ui.player2.PlayerException;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.player.api.cast.CastPlayer;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.ProtectedItem;
import com.eldelin.fuugo.utils.WallClock;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Acts as the resolver callback and as host and callback for the player fragments. Most methods
 * talk to playerView, so setFullscreen or showMiniEpgDialog must have assigned it before anything
 * else touches the player; onCreate keeps that order.
 */
public class LiveHomeActivity2 extends BaseHomeActivity implements DataAddressResolver.Callback, BasePlayerFragment.PlaybackHost, PlayerFragmentCallback {
    private static final String TAG = "LiveHomeActivity2";

    /**
     * The active player fragment, reassigned on every switch between local and cast playback.
     * Settings, curtains and playback commands all go to whichever fragment is current at call
     * time.
     */
    private CastPlayerView playerView;

    /**
     * Created in onHomeScreenReady and null until then, which is why onStop checks it.
     * onPlaybackReady uses it without a check, so it relies on onHomeScreenReady having run first.
     */
    private DataAddressResolver resolver = null;

    /**
     * Children of the last resolved content. The EPG dialog lists these, and findContentItem maps
     * a MediaItem back to one of them by numeric id.
     */
    private Vector<ContentItem> contentItems = new Vector<>();

    /**
     * MediaItems built from contentItems. They are kept so the player can be restarted or updated
     * after a fragment switch, and so findVideo can map a ContentItem back to its MediaItem.
     */
    private Vector<MediaItem> videos = new Vector<>();

    /**
     * The video the player is meant to show. It is null until content is loaded, or when no video
     * could be chosen; findContentItem and onTrialCheckRequired both tolerate null.
     */
    private MediaItem currentVideo = null;

    /**
     * The Section last handed to the player. setFullscreen(true) reuses it to restart playback
     * after switching back to the local fragment.
     */
    private Section section;

    /**
     * Set from the page found in onHomeScreenReady; toString uses it for log lines.
     */
    private String pageName = "INVALID";

    /**
     * Shared by the rating checker and the paywall-cancel dialog post. stopProgramRatingMonitor
     * removes every callback on it, so it also drops a dialog that was posted but has not run yet.
     */
    private Handler handler = new Handler();
    
    @Override
    public String toString() {
        return "LiveHomeActivity2@Page=" + pageName;
    }

    /**
     * on create
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate() - " + this);

        // Runs before the config is read below. It throws IllegalArgumentException when the config
        // extra is missing, so the later getParcelable reads in this class can assume a non-null
        // config.
        verifyDataAddressIntent();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PlayerConfig config = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");

        // Both layouts must provide the fragment_resizer container, because the player fragment
        // transactions add into it.
        if (config.isDebug()) {
            setContentView(AppResources.AppLayoutRes.fragment_native_player_list_selector);
        } else {
            setContentView(AppResources.AppLayoutRes.fragment_native_player);
        }

        // Without a seek bar the action bar starts hidden. setControlsVisible shows and hides it
        // later as the controls toggle.
        if (!config.isShowSeekBar()) {
            getSupportActionBar().hide();
        }

        // playbackLocation comes from the base class. Both branches assign playerView, which
        // applyPlayerSettings and the lines after it need. False is passed because no section or
        // videos are loaded yet, so there is nothing to restart.
        if (playbackLocation == CastPlayer.PlayerSource.LOCAL) {
            setFullscreen(false);
        } else {
            showMiniEpgDialog();
        }

        applyPlayerSettings();

        String context = config.getSource();
        Log.i(TAG, "... player context: " + context);

        // For the Octo HLS contexts this attaches a session; any other context string leaves the
        // player's session untouched.
        applyPlayerContext(context);

        playerView.setPlayerControlAllowed(true);

        // When not yet connected, the resolver is not created here, so onPlaybackReady must not
        // run before onHomeScreenReady has.
        if (isConnected()) {
            onHomeScreenReady();
        }

        showExitDialog2();
    }

    /**
     * Builds a fresh PlayerSettings from the Intent config on every call and hands it to the
     * current playerView. It therefore has to run again after each fragment switch, as
     * setFullscreen does.
     */
    private void applyPlayerSettings() {
        PlayerConfig config = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");

        PlayerSettings settings = new PlayerSettings();
        settings.setFlagA(true);
        settings.setFlagB(false);
        settings.setPlayerConfig(config);
        playerView.setPlayerSettings(settings);
    }

    /**
     * verify intent
     */
    @Override
    protected void verifyDataAddressIntent() {
        // The base class check runs first, then the config extra is required here as well.
        super.verifyDataAddressIntent();

        PlayerConfig config = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");

        if (config == null) {
            throw new IllegalArgumentException("Missing mandatory Intent param: com.eldelin.fuugo.core.extras.id.player.config");
        }
    }

    /**
     * Only the two Octo HLS contexts, VOD and live, get the session from the application's Octo
     * front end; other strings change nothing. A null context throws NullPointerException at the
     * first equals.
     */
    private void applyPlayerContext(String context) {
        if (context.equals("com.eldelin.fuugo.core.player.context.octo.hls.vod") ||
            context.equals("com.eldelin.fuugo.core.player.context.octo.hls.live")) {
            playerView.setSession2(getMobileApplication().getFrontEndById(getMobileApplication().getOctoFrontEndId()));
        }
    }

    /**
     * do create
     */
    @Override
    public void onHomeScreenReady() {
        Log.i(TAG, "doCreate()");

        super.onHomeScreenReady();

        // Curtains are installed on the current playerView before content is resolved, so they are
        // in place when playback starts.
        setupCurtains();

        // A new resolver is made on each call, replacing any earlier one and its callback
        // registration.
        resolver = new DataAddressResolver();

        // While an update is in progress, the resolver gets no callback and no pages.
        // onPlaybackReady likewise skips resolving in that state.
        if (!isUpdating()) {
            resolver.setCallback(this);

            try {
                resolver.setPages(getMobileApplication().getPages());

                // A null page means the Intent's address names no known page. In that case
                // restart() is called and pageName stays "INVALID".
                Page page = findPage2(getDataAddressFromIntent());
                if (page != null) {
                    pageName = page.getName();
                } else {
                    restart();
                }

            } catch (HomeScreenListener.LoadException error) {
                error.printStackTrace();

                // Failing to load pages ends in a forced-exit dialog carrying the localized
                // load-failure text and error code 3024.
                showForceExitDialog2(new com.eldelin.fuugo.utils.Error(getResources().getString(AppResources.AppStringRes.failed_to_load_data), 3024));
            }
        }
    }

    /**
     * Builds a new PlayerState and replaces the player's state with it. Curtains are added in a
     * fixed order: video info, mini EPG, settings, one web view per child item, then Twitter. Each
     * one depends on its own condition: video info on isShowCloseButton, mini EPG on a live
     * section with an EPG plus isShowPlayPause, settings on isShowBuffering, and Twitter on the
     * extension being present plus isAllowSeek.
     */
    private void setupCurtains() {
        PlayerConfig config = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");

        PlayerState state = new PlayerState();

        // video info
        if (config.isShowCloseButton()) {
            CurtainFactory.CurtainBuilderParams closeButton = new CurtainFactory.CurtainBuilderParams(CurtainFactory.CurtainType.VIDEO_INFO);
            state.addCurtain(closeButton);
        }

        // mini-epg
        if (hasEpgSection() && config.isShowPlayPause()) {
            CurtainFactory.CurtainBuilderParams epgIconButton = new CurtainFactory.CurtainBuilderParams(CurtainFactory.CurtainType.MINI_EPG);
            state.addCurtain(epgIconButton);
        }

        state.setFlagB(false);

        // settings button
        if (config.isShowBuffering()) {
            CurtainFactory.CurtainBuilderParams settingsButton = new CurtainFactory.CurtainBuilderParams(CurtainFactory.CurtainType.SETTINGS);
            state.addCurtain(settingsButton);
        }

        state.setFlagC(false);

        // web view curtains
        Vector<ContentItem> items = getCurrentChildren();
        // getCurrentChildren returns null when the Intent's section is not found, and then no web
        // view curtains are added. For example, a section with three children adds three WEBVIEW
        // curtains, each carrying its item.
        if (items != null) {
            for (ContentItem item : items) {
                CurtainFactory.CurtainBuilderParams webViewTip = new CurtainFactory.CurtainBuilderParams(CurtainFactory.CurtainType.WEBVIEW, item);
                state.addCurtain(webViewTip);
            }
        }

        // twitter curtain
        ModuleController twitter = getMobileApplication().getExtension("twitter4j");
        // The extension lookup can return null when no "twitter4j" module is registered; no
        // Twitter curtain is added then.
        if (twitter != null && config.isAllowSeek()) {
            CurtainFactory.TwitterCurtainParams twitterCurtain = new CurtainFactory.TwitterCurtainParams(twitter);
            state.addCurtain(twitterCurtain);
        }

        // Replaces any state set by an earlier call, so a fragment switch followed by
        // setupCurtains rebuilds the whole list.
        playerView.setPlayerState(state);
    }

    /**
     * True only when the Intent's section is a LiveSection that reports an EPG. A missing section
     * or any other section type gives false, because instanceof is false for null.
     */
    private boolean hasEpgSection() {
        Section section = findSection3(getDataAddressFromIntent());

        boolean hasEpg = section instanceof LiveSection ? ((LiveSection)section).getHasEpg() : false;

        return hasEpg;
    }

    /**
     * Returns null when no section matches the Intent's address. setupCurtains checks for that,
     * while createSection passes the value straight to setChildren.
     */
    private Vector<ContentItem> getCurrentChildren() {
        Section section = findSection3(getDataAddressFromIntent());

        return section != null ? section.getChildren2() : null;
    }

    /**
     * on start
     */
    @Override
    public void onStart() {
        super.onStart();

        // Content is re-resolved on every start while connected, so returning from the background
        // reloads the items and picks the current video again.
        if (isConnected()) {
            onPlaybackReady();
        }

        // The preference is read again on each start, so a changed auto-hide setting takes effect
        // when the activity comes back to the foreground.
        setupAutoHideNavigation();

        startReporting2();
    }

    /**
     * on playback ready
     */
    @Override
    protected void onPlaybackReady() {
        super.onPlaybackReady();

        if (!isUpdating()) {
            DataAddress address = getDataAddressFromIntent();

            // Results come back through the callback registered in onHomeScreenReady. When an
            // update is in progress nothing is requested.
            resolver.resolveContent(address);
        }
    }

    /**
     * on empty data
     * @param parent
     */
    @Override
    public void showItem(ContentItem parent) {
        // Only an empty section is built and pushed to the player. contentItems, videos and
        // currentVideo keep their previous values.
        section = createSection(new Vector<ContentItem>());
        playerView.onSectionChanged(section);
    }

    /**
     * on data available
     * @param parent
     */
    @Override
    public void showLoadedItem(ContentItem parent) {
        Log.i(TAG, "onDataAvailable() - " + parent);

        try {
            Vector<ContentItem> items;

            // A container contributes its children. A single item is wrapped in a one-element
            // list, so both cases take the same path below.
            if (parent instanceof ContentContainer) {
                items = ((ContentContainer)parent).getChildren();
            } else {
                items = new Vector<ContentItem>();
                items.add(parent);
            }

            // This is assigned before createVideos can throw. On empty content, contentItems
            // becomes the empty list while videos, currentVideo and section keep their old values.
            contentItems = items;

            videos = createVideos(items);

            currentVideo = chooseCurrentVideo(videos);

            section = createSection(contentItems);
            // The player gets the section, the chosen start video and the full list; starting is
            // deferred by the player until it is ready.
            playerView.startWhenReady(section, currentVideo, videos);

            playerView.setPlayerControlAllowed(true);

            PlayerConfig config = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");

            // Controls are shown only when a seek bar is configured, matching the action-bar
            // choice made in onCreate.
            if (config.isShowSeekBar()) {
                playerView.showPlayerControl();
            }

        } catch (PlayerException error) {
            // Empty content reaches here as a PlayerException. It is only logged, and nothing is
            // shown to the user.
            Log.e(TAG, "... - ERROR - unable start video!");
            error.printStackTrace();
        }
    }

    /**
     * on data available
     * @param section
     */
    @Override
    public void showSection(Section section) {
        Log.i(TAG, "onDataAvailable() - " + section);

        try {
            // Same flow as showLoadedItem, but it takes the section's children directly. The
            // resolved section object itself is not kept; this.section is rebuilt by
            // createSection.
            contentItems = section.getChildren();

            videos = createVideos(contentItems);

            currentVideo = chooseCurrentVideo(videos);

            this.section = createSection(contentItems);

            playerView.startWhenReady(this.section, currentVideo, videos);

            playerView.setPlayerControlAllowed(true);

            PlayerConfig config = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");

            if (config.isShowSeekBar()) {
                playerView.showPlayerControl();
            }

        } catch (PlayerException error) {
            Log.e(TAG, "... - ERROR - unable start video!");
            error.printStackTrace();
        }
    }

    /**
     * Empty input throws PlayerException with the localized no-content message, so VideoFactory
     * never receives an empty list. A count mismatch is only logged. Because the result may be
     * shorter or longer than the input, positions in the two vectors need not correspond, which is
     * why every lookup in this class goes by id.
     */
    private Vector<MediaItem> createVideos(Vector<ContentItem> contentItems) throws PlayerException {
        if (contentItems.size() == 0) {
            String errorMsg = getResources().getString(AppResources.AppStringRes.info_nocontent);
            throw new PlayerException(errorMsg);
        }

        Vector<MediaItem> videos = VideoFactory.createVideos(contentItems, getMobileApplication().getAllVideos(), getMobileApplication().getStreamKeyProvider());

        Log.i(TAG, "createVideos() - videos: " + videos.size());

        if (contentItems.size() != videos.size()) {
            Log.e(TAG, "... - ERROR - number of items and videos doesn't match!");
            Log.e(TAG, "... - ERROR - items: " + contentItems);
            Log.e(TAG, "... - ERROR - videos: " + videos);
        }

        return videos;
    }

    /**
     * Tries three sources in order: the stored previously played URL, then the content id from the
     * Intent, then the first video. For example, with no stored match and Intent content id 42,
     * the video whose id is 42 wins; if none has that id, the first element is used. The result is
     * null only when videos is empty.
     */
    private MediaItem chooseCurrentVideo(Vector<MediaItem> videos) {
        MediaItem currentVideo = null;

        // first option --------------------------
        if (currentVideo == null) {
            currentVideo = restorePreviouslyPlayed(videos);
        }

        // second option --------------------------
        if (currentVideo == null) {
            DataAddress requestedAddress = getDataAddressFromIntent();

            currentVideo = findVideoById(videos, requestedAddress.getContentId());
        }

        // final option ---------------------------
        if (currentVideo == null) {
            currentVideo = defaultVideo(videos);
        }

        return currentVideo;
    }

    /**
     * Restore previously played video
     */
    private MediaItem restorePreviouslyPlayed(Vector<MediaItem> videos) {
        // Compares the stored stream URL with each video's currently selected quality URL, and the
        // first match wins. An empty stored value skips the search. Every video scanned must have
        // a non-null selected quality.
        MediaItem result = null;

        String key = previouslyPlayedKey();

        String previouslyPlayedQuality = loadPreference(key);

        if (key.length() > 0 && previouslyPlayedQuality.length() > 0) {
            Log.i(TAG, "restorePreviouslyPlayed() - value: " + previouslyPlayedQuality);

            for (MediaItem video : videos) {
                if (video.getSelectedQuality().url.equals(previouslyPlayedQuality)) {
                    result = video;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * A linear scan by id that returns the first match. A miss is logged as a warning and returns
     * null, so the next fallback applies.
     */
    private static MediaItem findVideoById(Vector<MediaItem> videos, int mediaId) {
        MediaItem result = null;

        for (MediaItem video : videos) {
            if (video.getId() == mediaId) {
                result = video;
                break;
            }
        }

        if (result == null) {
            Log.w(TAG, "resolveCurrentVideoBySelection() - unable to resolve current Video by selection: " + mediaId);
        }

        return result;
    }

    /**
     * Returns the first element, or null with a warning when the list is empty.
     */
    private static MediaItem defaultVideo(Vector<MediaItem> videos) {
        MediaItem result = null;

        if (videos.size() > 0) {
            result = videos.firstElement();

        } else {
            Log.w(TAG, "resolveDefaultCurrentVideo() - WARNING - unable to resolve current video: no videos!");
        }

        return result;
    }

    /**
     * on data unavailable
     * @param error
     */
    @Override
    public void showError(String error) {
        // Only logged. The player and all fields keep their current state.
        Log.i(TAG, "onDataUnavailable() - " + error);
    }

    /**
     * on stop
     */
    @Override
    public void onStop() {
        super.onStop();

        Log.i(TAG, "onStop() - " + this);

        // resolver is null if onHomeScreenReady never ran, so this step is skipped in that case.
        if (resolver != null) {
            resolver.load();
        }

        // The tracker is committed only when it has been initialized.
        if (CsmTracker.isInitialized()) {
            CsmTracker.getInstance().commit2();
        }

        stopReporting();

        // Stopping clears every handler callback, which ends the minute-by-minute rating recheck.
        // It restarts on the next onMediaItemStarted.
        stopProgramRatingMonitor();

        forgetAgeVerifyExpiryDate();
    }

    /**
     * create section
     * @param items
     * @return
     */
    protected Section createSection(Vector<ContentItem> items) {
        // The section is built from items with id 0 and a fixed name, then setChildren is called
        // with the Intent section's children, which may be null. The tile style follows the debug
        // flag, matching the layout chosen in onCreate.
        Section section = new Section(ContentItem.ContentType.LIVESTREAM, 0, "livestream-selector", items);
        section.setChildren(getCurrentChildren());

        PlayerConfig config = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");

        if (config.isDebug()) {
            section.setTileStyle(Section.TileStyle.MOLECULAR_16_TO_9_L3);
        } else {
            section.setTileStyle(Section.TileStyle.TINY_16_TO_9_L2);
        }

        return section;
    }

    @Override
    public void onPauseClicked() {

    }

    /**
     * Player controls visibility changed
     */
    @Override
    public void setControlsVisible(boolean controlsAreVisible) {
        // Shown controls bring back the action bar. When they hide, the navigation-bar preference
        // is applied before the action bar hides. Fullscreen is reported as the inverse of
        // visibility: true visibility gives onFullscreenChanged(false). A missing action bar skips
        // only the bar handling.
        Log.i(TAG, "onPlayerControlVisibilityChanged() - " + controlsAreVisible);

        if (getSupportActionBar() != null) {
            if (controlsAreVisible) {
                getSupportActionBar().show();
            } else {
                applyNavigationBarPreference();
                getSupportActionBar().hide();
            }
        }

        onFullscreenChanged(!controlsAreVisible);
    }

    @Override
    public void isMuted() {

    }

    /**
     * on show EPG click
     * @param view
     */
    public void onShowEpgClick(View view) {
        // The tag lookup stops a second EPG dialog from opening while one is already attached.
        Log.i(TAG, "onShowEpgClick()");

        final String EPG_DIALOG_TAG = "com.eldelin.fuugo.core.tag.epg.vertical";

        if (getSupportFragmentManager().findFragmentByTag(EPG_DIALOG_TAG) == null) {
            // With keep_playback_on_background off, which is the default, playback pauses while
            // the dialog is open and the local player is reselected on dismiss. With it on,
            // playback continues untouched.
            final boolean resumeOnDismiss = !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_playback_on_background", false);

            if (resumeOnDismiss) {
                playerView.pauseVideo();
            }

            final EpgDialog epgDialog = EpgDialog.newInstance(contentItems, false);
            epgDialog.setListener(new EpgDialog.EpgSelectionListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.i(TAG, "onDismiss() - epg dismissed with reason: " + getCloseReason());

                    if (resumeOnDismiss) {
                        playerView.onLocalPlayerSelected();
                    }

                    // This runs on every dismiss, whatever the close reason. The video switch
                    // below happens only for a livestream selection.
                    openSection(EPG_DIALOG_TAG);

                    if (getCloseReason() == EpgDialog.CloseReason.LIVESTREAM_SELECTED) {
                        ContentItem selectedLiveStream = getSelectedProgram();

                        if (selectedLiveStream != null) {
                            Log.i(TAG, "... request playback for: " + selectedLiveStream);

                            // Switches by the selected item's numeric id, the same id space
                            // findContentItem and findVideoById use.
                            playerView.selectVideoById(getSelectedProgram().getNumericId());
                        }
                    }
                }

                @Override
                public void onSelectionMade() {
                    // A selection closes the dialog, so the selection is handled by the onDismiss
                    // path above.
                    epgDialog.dismiss();
                }
            });
            // Preselects the item for the current video. It is null when there is no current video
            // or it has no matching item.
            epgDialog.setSelectedProgram(findContentItem(currentVideo));
            epgDialog.show(getSupportFragmentManager(), EPG_DIALOG_TAG);

        } else {
            Log.i(TAG, "... EpgDialog already created!");
        }
    }

    /**
     * Maps a MediaItem to the content item with the same numeric id. A null video or no match
     * returns null with a warning. Callers rely on that null: their instanceof EpgChannel checks
     * are simply false.
     */
    private ContentItem findContentItem(MediaItem video) {
        ContentItem result = null;

        if (video != null) {
            int id = video.getId();
            for (ContentItem item : contentItems) {
                if (item.getNumericId() == id) {
                    result = item;
                    break;
                }
            }

        }

        if (result == null) {
            Log.w(TAG, "getMediaItemForVideo() - unable to find MediaItem for: " + video);
        }

        return result;
    }

    /**
     * The reverse of findContentItem, over videos. item must be non-null because its id is read in
     * the loop; a miss returns null without logging.
     */
    private MediaItem findVideo(ContentItem item) {
        MediaItem result = null;

        for (MediaItem video : videos) {
            if (video.getId() == item.getNumericId()) {
                result = video;
                break;
            }
        }

        return result;
    }

    /**
     * Setup navigation bar auto hide
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setupAutoHideNavigation() {
        // When the preference is on, a listener shows the player controls whenever the system UI
        // visibility becomes 0, meaning the system bars are back. When it is off, any listener set
        // by an earlier onStart is removed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_hide_navigation_bar", false)) {
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (visibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION && visibility == 0) {
                            playerView.showPlayerControl();
                        }
                    }
                });
            } else {
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            }
        }
    }

    /**
     * on back pressed
     */
    @Override
    public void onBackPressed() {
        // The first back press only hides visible controls; the next one leaves through the base
        // class.
        if (playerView.isPlayerControlVisible()) {
            playerView.hidePlayerControl();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * on key down
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Menu is consumed before the base class ever sees it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        // The base result is ignored; only back and escape are reported as handled here. Their
        // action runs in onKeyUp.
        super.onKeyDown(keyCode, event);

        switch (keyCode) {
            case 4:
            case 111:
                result = true;
                break;
        }

        return result;
    }

    /**
     * on key up
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;

        super.onKeyDown(keyCode, event);

        switch (keyCode) {
            case 4:   // back
            case 111: // escape
                onBackPressed();
                result = true;
                break;

            case 23:  // dpad-center
            case 66:  // enter
            case 82:  // menu
                // If the controls were hidden, they are shown and the event is consumed. If they
                // were already visible, the event is returned unhandled. For example, hidden
                // controls give shown controls and true; visible controls give false.
                boolean wasVisible = playerView.isPlayerControlVisible();

                if (!wasVisible) {
                    playerView.showPlayerControl();
                }

                if (wasVisible) {
                    result = false;
                } else {
                    result = true;
                }
                break;
        }

        return result;
    }

    /**
     * on epg button click
     */
    @Override
    public void onEpgButtonClick() {
        // onShowEpgClick never reads its view, so null is passed.
        onShowEpgClick(null);
    }

    /**
     * on video selected
     * @param video
     */
    @Override
    public void onMediaItemSelected(MediaItem video) {
        Log.i(TAG, "onVideoSelected() - " + video);

        // The expiry is cleared before currentVideo is reassigned, because
        // forgetAgeVerifyExpiryDate reads currentVideo and must act on the channel being left.
        forgetAgeVerifyExpiryDate();

        currentVideo = video;

        stop2();

        playerView.selectVideoById(video.getId());
    }

    /**
     * on video requested
     * @param video
     */
    @Override
    public void onMediaItemStopped(MediaItem video) {
        // Saves the stopped stream's URL so that the next chooseCurrentVideo can restore it, then
        // reports fullscreen.
        storePreviouslyPlayed(video);

        onFullscreenChanged(true);
    }

    /**
     * store previously played item
     */
    private void storePreviouslyPlayed(MediaItem video) {
        // The key is scoped to the homescreen and section, and the value is the selected quality
        // URL. That is exactly what restorePreviouslyPlayed compares against.
        String key = previouslyPlayedKey();
        String value = video.getSelectedQuality().url;

        savePreference(key, value);

        Log.i(TAG, "storePreviouslyPlayed()");
        Log.i(TAG, "... key: " + key);
        Log.i(TAG, "... value: " + value);
    }

    /**
     * on playback started
     * @param video
     */
    @Override
    public void onMediaItemStarted(MediaItem video) {
        Log.i(TAG, "onPlaybackStarted() - " + video);

        // The content item comes from the video that started, while the ProtectedItem check uses
        // currentVideo. The rating monitor starts only for EPG channels while age verification is
        // enabled.
        ContentItem contentItem = findContentItem(video);

        if (currentVideo instanceof ProtectedItem) {
            getMobileApplication().scheduleNextUserUpdate((ProtectedItem)currentVideo);
        }

        startProgramRatingMonitorIfNeeded(contentItem);

        trackVideoPlay2(video);
    }

    /**
     * Previously played key
     * @return
     */
    private String previouslyPlayedKey() {
        DataAddress address = getDataAddressFromIntent();
        // Builds the preference key as prefix, "/", active homescreen id, file separator and
        // section id. For example, homescreen id h1 with section 7 on Android gives ".../h1/7".
        // The key is never empty because of the fixed prefix.
        return "com.eldelin.fuugo.core.preference.key.previously.played/" + HomeScreenSettings.getActiveHomescreenId(this) + File.separator + address.getSectionId();
    }

    /**
     * on twitter share
     * @param url
     */
    @Override
    public void showMessage(String url) {
        // Shares the given url through the Twitter helper with the default sharing subject.
        shareTwitter(getResources().getString(AppResources.AppStringRes.sharing_default_subject), url);
    }

    /**
     * on facebook share
     * @param url
     */
    @Override
    public void showDialog(String url) {
        // Shares the given url through the Facebook helper with the default sharing subject.
        shareFacebook(getResources().getString(AppResources.AppStringRes.sharing_default_subject), url);
    }

    /**
     * on text share
     * @param text
     */
    @Override
    public void openUrl(String text) {
        // Shares the given text as plain text with the default sharing subject.
        shareText(getResources().getString(AppResources.AppStringRes.sharing_default_subject), text);
    }

    /**
     * on module selected
     * @param module
     */
    @Override
    public void onModuleSelected(ModuleController module) {
        // Starts authentication for the module; the outcome arrives in onAuthResult.
        launchAuthActivity(module);
    }

    /**
     * on auth result
     * @param module
     */
    @Override
    protected void onAuthResult(ModuleController module) {
        // After module authentication, the current player refreshes its cast state.
        playerView.onChromecastUpdate();
    }

    /**
     * on twitter click
     * @param contentItem
     */
    @Override
    public void onContentItemSelected(ContentItem contentItem) {
        // The item's numeric id is widened to long and used as the Twitter profile id.
        long twitterId = (long)contentItem.getNumericId();

        openTwitterProfile(twitterId);
    }

    /**
     * on octoshape error
     * @param video
     * @param errorCode
     * @param error
     */
    @Override
    public void onError(MediaItem video, int errorCode, String error) {
        // Forwards the error to tracking only; playback is not changed here.
        trackOctoshapeError(video, errorCode, error);
    }

    @Override
    public int getStreamQuality(MediaItem video) {
        // Returns the item's PROGRESS metadata as an int, or 0 when there is no matching item or
        // the property is missing.
        ContentItem contentItem = findContentItem(video);

        return contentItem != null ? contentItem.getIntProperty(ContentItem.MetadataKey.PROGRESS, 0) : 0;
    }

    /**
     * on show settings click
     * @param view
     */
    public void onShowSettingsClick(View view) {
        // The view is unused; this only refreshes data.
        refreshData();
    }

    /**
     * authorize video
     * @param video
     * @param listener
     */
    @Override
    public void authorize(final MediaItem video, final SubscriptionListener listener) {
        Log.i(TAG, "requestVideoAuthorization() - " + video);

        // The interrupted flag is cleared and pending interruptibles are cancelled before a new
        // authorization starts.
        setPlaybackInterrupted(false);
        cancelAllInterruptibles2();
        // findContentItem may return null here, and that null is passed on to authorize3 as is.
        authorize3(findContentItem(video), new SubscriptionListener() {
            @Override
            public void onStatusChanged(SubscriptionStatus status) {
                // Any status other than SUBSCRIBED or FREE saves the video as previously played,
                // so that after a paywall or verification step the same stream is chosen again.
                // The status is then forwarded to the caller unchanged.
                if (status != SubscriptionStatus.SUBSCRIBED &&
                    status != SubscriptionStatus.FREE) {

                    storePreviouslyPlayed(video);
                }

                listener.onStatusChanged(status);
            }
        });
    }

    /**
     *
     * @param status
     * @param video
     * @param seekOffset
     */
    @Override
    public void onPostAuthorization(SubscriptionStatus status, MediaItem video, long seekOffset) {
        stopPlaybackIfNeeded(status);

        DataAddress currentAddress = getDataAddressFromIntent();
        // Keeps the Intent's page and section and replaces the content id. For example, page 3,
        // section 5 and video 42 give the address (3, 5, 42).
        DataAddress newAddress = DataAddress.create(currentAddress.getPageId(), currentAddress.getSectionId(), video.getId());

        onPostAuthorization2(status, newAddress, seekOffset);
    }

    /**
     * Exactly ten statuses stop playback; others, such as SUBSCRIBED, FREE or
     * AGE_VERIFICATION_PASS, leave it running. Stopping marks playback interrupted, clears the
     * channel's age-verification expiry, cancels the rating monitor and then stops the player.
     */
    private void stopPlaybackIfNeeded(SubscriptionStatus status) {
        if (status == SubscriptionStatus.TRIAL_PERIOD_HAS_EXPIRED ||
            status == SubscriptionStatus.SUBSCRIPTION_REQUIRED ||
            status == SubscriptionStatus.INVALID_USER ||
            status == SubscriptionStatus.ERROR ||
            status == SubscriptionStatus.AGE_VERIFICATION_REQUIRED ||
            status == SubscriptionStatus.AGE_VERIFICATION_BLOCKED ||
            status == SubscriptionStatus.AGE_VERIFICATION_RESTRICTED ||
            status == SubscriptionStatus.AGE_VERIFICATION_UNKNOWN_AGE ||
            status == SubscriptionStatus.GEO_BLOCKED ||
            status == SubscriptionStatus.APP_UPDATE_REQUIRED) {

            Log.i(TAG, "stopPlaybackIfNeeded() -  stopping playback due to insufficient rights: " + status);

            setPlaybackInterrupted(true);

            forgetAgeVerifyExpiryDate();

            stopProgramRatingMonitor();

            playerView.stopPlayback3();
        }
    }

    /**
     * Currently selected content item
     * @return
     */
    @Override
    protected ContentItem getSelectedMediaItem() {
        // Null when there is no current video or it has no matching content item.
        ContentItem item = findContentItem(currentVideo);
        return item;
    }

    /**
     * Data address for content id
     * @param id
     */
    @Override
    protected DataAddress getDataAddress(int id) {
        DataAddress current = getDataAddressFromIntent();
        // Keeps the Intent's page and section and swaps in the given content id.
        return DataAddress.create(current.getPageId(), current.getSectionId(), id);
    }

    @Override
    protected void onDataAddressLoaded(DataAddress address) {
        // Selection goes by content id, the same id MediaItems carry.
        playerView.selectVideoById(address.getContentId());
    }

    /**
     * Set remote (casting) player fragment
     */
    @Override
    protected void showMiniEpgDialog() {
        Log.i(TAG, "setRemotePlayerFragment()");

        // This switches to the cast player. An existing fragment is reused by tag, and a new one
        // is added to fragment_resizer only when none exists.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.remote.player");

        if (fragment == null) {
            Log.i(TAG, "... creating new CastPlayerFragment");

            fragment = CastPlayerFragment.newInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(AppResources.AppIdRes.fragment_resizer, fragment, "com.eldelin.fuugo.core.tag.remote.player")
                    .commit();
        }

        Fragment nativeFragment = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.local.player");

        if (nativeFragment != null && nativeFragment.isVisible()) {
            Log.i(TAG, "... hide NativePlayerFragment");

            // The pause goes to the native player before playerView is reassigned below; after the
            // reassignment, it would reach the cast fragment instead.
            playerView.pauseVideo();

            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(nativeFragment)
                    .commit();
        }

        // From here on, every player call goes to the cast fragment. Unlike setFullscreen,
        // settings and curtains are not reapplied here.
        playerView = (CastPlayerView)fragment;

        PlayerConfig config = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
        applyPlayerContext(config.getSource());

        // A freshly added fragment is not hidden, so this only re-shows a cast fragment hidden
        // earlier by setFullscreen.
        if (fragment.isHidden()) {
            Log.i(TAG, "... show CastPlayerFragment");

            getSupportFragmentManager()
                    .beginTransaction()
                    .show(fragment)
                    .commit();
        }
    }

    /**
     * Play video
     * @param current
     */
    @Override
    protected void onRemoteVideoChanged(MediaItem current) {
        // The player gets the new current video together with the full list built from the last
        // resolved content.
        playerView.updateVideos(current, videos);
    }

    /**
     * Set local (native) player fragment
     */
    @Override
    public void setFullscreen(boolean restoreSelection) {
        Log.i(TAG, "setLocalPlayerFragment() - " + restoreSelection);

        Fragment fragment;
        NativePlayerFragment nativeFragment;

        // This switches to the native player, and a visible cast fragment is hidden first.
        fragment = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.remote.player");
        if (fragment != null && fragment.isVisible()) {
            Log.i(TAG, "... hide CastPlayerFragment");

            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(fragment)
                    .commit();
        }

        // This is true only when an existing hidden native fragment is shown again. A newly
        // created fragment leaves it false.
        boolean playerShown = false;

        nativeFragment = (NativePlayerFragment)getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.local.player");
        if (nativeFragment == null) {
            Log.i(TAG, "... create new NativePlayerFragment");

            nativeFragment = NativePlayerFragment.newInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(AppResources.AppIdRes.fragment_resizer, nativeFragment, "com.eldelin.fuugo.core.tag.local.player")
                    .commit();
        } else if (nativeFragment.isHidden()) {
            Log.i(TAG, "... show NativePlayerFragment");

            getSupportFragmentManager()
                    .beginTransaction()
                    .show(nativeFragment)
                    .commit();

            playerShown = true;
        }

        // Settings, context and curtains are applied again below because playerView now points at
        // a possibly new fragment.
        playerView = nativeFragment;

        PlayerConfig config = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
        applyPlayerContext(config.getSource());

        applyPlayerSettings();
        setupCurtains();

        // A re-shown fragment is told it is the local player again; otherwise its selector is
        // marked hidden.
        if (playerShown) {
            nativeFragment.onLocalPlayer();

        } else {
            if (playerView instanceof NativePlayerFragment) {
                ((NativePlayerFragment)playerView).markSelectorHide();
            }
        }

        // onCreate passes false because nothing is loaded yet. Later callers can restart with the
        // stored section, current video and list.
        if (restoreSelection) {
            playerView.startWhenReady(section, currentVideo, videos);
        }
        playerView.updateVideos(currentVideo, videos);
    }

    /**
     * Check trial expiry
     */
    @Override
    protected void onTrialCheckRequired() {
        // Does nothing without a current video. Otherwise it re-authorizes the current item and
        // stops playback for any blocking status.
        if (currentVideo != null) {
            final ContentItem contentItem = findContentItem(currentVideo);

            getMobileApplication().getAuthorizerInstance().authorize(contentItem, new SubscriptionListener() {
                @Override
                public void onStatusChanged(SubscriptionStatus status) {
                    Log.i(TAG, "checkTrialExpiry() - " + status);

                    stopPlaybackIfNeeded(status);

                    // An expired trial shows a dialog for the video current when the callback
                    // runs. Every other status goes on to the optional CSM message.
                    if (status == SubscriptionStatus.TRIAL_PERIOD_HAS_EXPIRED) {
                        DataAddress currentAddress = getDataAddressFromIntent();
                        DataAddress newAddress = DataAddress.create(currentAddress.getPageId(), currentAddress.getSectionId(), currentVideo.getId());

                        showTrialPeriodEndedDialog(newAddress);

                    } else {
                        showCsmMessageIfAny(contentItem);
                    }
                }
            });
        }
    }

    /**
     * show CSM message if any
     * @param contentItem
     */
    private void showCsmMessageIfAny(ContentItem contentItem) {
        // A message is fetched and shown only when the push notifier accepts the item.
        if (getMobileApplication().getPushNotifier().accepts(contentItem)) {
            SimplePushMessage message = getMobileApplication().getPushNotifier().getMessageFor(contentItem);

            Log.i(TAG, "showCsmMessageIfAny() - " + message);

            showTitledDialog(message.getTitle(), message.getBody());
        }
    }

    /**
     * On pay wall authentication succeeded
     */
    @Override
    protected void onPayWallAuthenticationSucceeded2() {
        Log.i(TAG, "onPayWallAuthenticationSucceeded()");

        // After a successful paywall login, the player is allowed to retry playback.
        playerView.setRetryPlayback(true);
    }

    /**
     * On pay wall authentication canceled
     *
     * @param intent
     */
    @Override
    protected void onPayWallAuthenticationCanceled2(Intent intent) {
        // Retry is switched off first. The dialog is posted to the handler, so it appears after
        // the current call returns.
        playerView.setRetryPlayback(false);

        handler.post(new Runnable() {
            @Override
            public void run() {
                final SimpleDialogFragment dialog = new SimpleDialogFragment.SimpleDialogBuilder()
                        .setHeader(getResources().getString(AppResources.AppStringRes.unable_to_play))
                        .setBody(getResources().getString(AppResources.AppStringRes.authorization_required_title))
                        .setSize(0)
                        .build();
                // Accept dismisses the dialog and enables retry again; reject only dismisses.
                dialog.createInstance(new DialogActionListener() {
                    @Override
                    public void onReject() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onAccept() {
                        dialog.dismiss();

                        playerView.setRetryPlayback(true);
                    }
                });

                dialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
            }
        });
    }

    /**
     * start program rating monitor
     * @param selected
     */
    private void startProgramRatingMonitorIfNeeded(ContentItem selected) {
        // Runs only with age verification enabled and an EPG channel playing. Existing checks are
        // cleared before a new checker is queued, so at most one chain runs. The first check fires
        // one minute later, not at once.
        if (getMobileApplication().getUserService().isAgeVerificationEnabled()) {
            if (selected instanceof EpgChannel) {
                stopProgramRatingMonitor();

                Log.i(TAG, "startProgramRatingMonitorIfNeeded()");

                handler.removeCallbacksAndMessages(null);
                new ProgramRatingChecker().scheduleRecheck();
            }
        }
    }

    private void stopProgramRatingMonitor() {
        Log.i(TAG, "stopProgramRatingMonitor()");

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * forget age verify expiry date
     */
    private void forgetAgeVerifyExpiryDate() {
        // Clears the end date on the EPG channel for currentVideo. A null or non-channel item
        // leaves everything unchanged, so callers that change currentVideo must call this first.
        ContentItem item = findContentItem(currentVideo);

        if (item instanceof EpgChannel) {
            Log.i(TAG, "forgetAgeVerifyExpiryDate() - " + item);

            ((EpgChannel)item).setEndDate((Date)null);
        }
    }

    /**
     * Retry playback without authorization
     * @param contentItem
     * @param seekOffset
     */
    @Override
    protected void onAgeVerificationPassed(ContentItem contentItem, long seekOffset) {
        Log.i(TAG, "retryPlaybackWithoutAuthorization() - " + contentItem + ", " + seekOffset);

        // contentItem must be non-null because findVideo reads its id. Without a matching video,
        // nothing resumes and the interrupted flag stays as it was.
        MediaItem video = findVideo(contentItem);

        if (video != null) {
            setPlaybackInterrupted(false);

            playerView.resumeAt(video, seekOffset);
        }
    }

    /**
     * Is age verification required
     * @return
     */
    @Override
    public boolean isAgeVerificationRequired() {
        // This is the same flag that gates the rating monitor.
        return getMobileApplication().getUserService().isAgeVerificationEnabled();
    }

    @Override
    public void verifyAgeWithSeekOffset(MediaItem video, int seekOffset, AgeVerificationCallback callback) {
        Log.i(TAG, "verifyAgeWithSeekOffset() - " + video + ", " + seekOffset);

        // Any scheduled recheck is cancelled, because this explicit check replaces it.
        stopProgramRatingMonitor();

        ContentItem contentItem = findContentItem(video);

        // forget the age verification when the program at the seek position differs from the live one
        if (contentItem instanceof EpgChannel) {
            EpgChannel channel = (EpgChannel)contentItem;

            // Finds the program at server time minus the current position and at server time minus
            // seekOffset, both in milliseconds, and compares them by identity. For example, at
            // 20:00 with position 0 and seekOffset 1,800,000, the times are 20:00 and 19:30. A
            // program running from 19:00 to 21:00 covers both and keeps the expiry; a program
            // change at 19:45 clears it.
            Calendar realTime = Calendar.getInstance();
            realTime.setTime(WallClock.getServerTime());
            realTime.add(Calendar.MILLISECOND, -playerView.getCurrentPosition());

            Program atRealTime = ScheduleUtils.findAt(channel.getChildren(), realTime.getTime());

            Calendar previousTime = Calendar.getInstance();
            previousTime.setTime(WallClock.getServerTime());
            previousTime.add(Calendar.MILLISECOND, -seekOffset);

            Program atPreviousTime = ScheduleUtils.findAt(channel.getChildren(), previousTime.getTime());

            if (atRealTime != atPreviousTime) {
                forgetAgeVerifyExpiryDate();
            }
        }

        // The age check always runs, whether or not the expiry was cleared.
        getMobileApplication().getUserService().checkAgeWithIndex(contentItem, seekOffset, callback);
    }

    /**
     * on remote playback started
     */
    @Deprecated
    @Override
    protected void registerAdobeAuthNCheckReceiver2() {
        Log.i(TAG, "onRemotePlaybackStarted()");

        // Remote playback start is handled like a local start for currentVideo, which may be null.
        onMediaItemStarted(currentVideo);
    }

    /**
     * on remote playback failure
     */
    @Override
    protected void showUpdateRequiredDialog() {
        Log.i(TAG, "onRemotePlaybackFailure()");

        // Clears the expiry and stops the monitor; playback state is otherwise left alone.
        forgetAgeVerifyExpiryDate();

        stopProgramRatingMonitor();
    }

    //---------------------------------------------
    //  Runnables
    //---------------------------------------------

    private class ProgramRatingChecker implements Runnable {
        /**
         * run
         */
        @Override
        public void run() {
            // A position of 0 means a plain age check; any other position is checked at that
            // offset. A passing result reposts this same runnable, while any other result goes to
            // onPostAuthorization and ends the chain.
            if (playerView.getCurrentPosition() == 0) {
                checkProgramRating();
            } else {
                checkProgramRatingWithSeekOffset(playerView.getCurrentPosition());
            }
        }

        private void checkProgramRating() {
            Log.i(TAG, "checkProgramRating()");

            ContentItem contentItem = findContentItem(currentVideo);
            getMobileApplication().getUserService().checkAge(contentItem, new AgeVerificationCallback() {
                @Override
                public void onResult(SubscriptionStatus status) {
                    if (status != SubscriptionStatus.AGE_VERIFICATION_PASS) {
                        Log.i(TAG, "... Program rating has changed!");

                        // The seek offset is the player position when the callback runs.
                        onPostAuthorization(status, currentVideo, playerView.getCurrentPosition());
                    } else {
                        scheduleRecheck();
                    }
                }
            });
        }

        private void checkProgramRatingWithSeekOffset(final int seekOffset) {
            Log.i(TAG, "checkProgramRatingWithSeekOffset()");

            ContentItem contentItem = findContentItem(currentVideo);
            getMobileApplication().getUserService().checkAgeWithIndex(contentItem, seekOffset, new AgeVerificationCallback() {
                @Override
                public void onResult(SubscriptionStatus status) {
                    if (status != SubscriptionStatus.AGE_VERIFICATION_PASS) {
                        Log.i(TAG, "... Program rating has changed!");

                        // Uses the offset captured when this check started, not the current
                        // position.
                        onPostAuthorization(status, currentVideo, seekOffset);
                    } else {
                        scheduleRecheck();
                    }
                }
            });
        }

        private void scheduleRecheck() {
            // Reposts this same instance 60 × 1000 ms, one minute, later; clearing the handler's
            // callbacks ends the chain.
            handler.postDelayed(this, 60 * 1000);
        }
    }
}
