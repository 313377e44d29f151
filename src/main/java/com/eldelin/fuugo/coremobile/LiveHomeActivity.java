/*
 * Runs a live-stream home screen with a resizable player area above a flipper of live channels and
 * a page of sections. onCreate puts either a local or a remote player fragment into the resizer
 * container. Once connected, onHomeScreenReady builds the player state and binds the page, and
 * onPlaybackReady asks a DataAddressResolver to resolve the intent's address. Its callbacks turn
 * the resolved items into MediaItem videos, pick the current one, fill the flipper and start
 * playback. The fields mediaItems, videos, currentVideo and liveStreamSection are shared between
 * these callbacks, the EPG dialog and the player callbacks, and playerFragment must be assigned by
 * setFullscreen or showMiniEpgDialog before any method uses it.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.LiveSection;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener.LoadException;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.player.VideoFactory;
import com.eldelin.fuugo.core.subscription.CsmTracker;
import com.eldelin.fuugo.core.ui.dialogs.DialogActionListener;
import com.eldelin.fuugo.core.ui.dialogs.SimpleDialogFragment;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.DataAddressResolver;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.ui.MediaItemLayouts;
import com.eldelin.fuugo.coremobile.ui.curtain.CurtainFactory.CurtainBuilderParams;
import com.eldelin.fuugo.coremobile.ui.curtain.CurtainFactory.CurtainType;
import com.eldelin.fuugo.coremobile.ui.curtain.CurtainFactory.TwitterCurtainParams;
import com.eldelin.fuugo.coremobile.ui.epg.EpgDialog;
import com.eldelin.fuugo.coremobile.ui.epg.EpgDialog.CloseReason;
import com.eldelin.fuugo.coremobile.ui.epg.EpgDialog.EpgSelectionListener;
import com.eldelin.fuugo.coremobile.ui.player.CastPlayerFragment;
import com.eldelin.fuugo.coremobile.ui.player.CastPlayerView;
import com.eldelin.fuugo.coremobile.ui.player.NativePlayerFragment;
import com.eldelin.fuugo.coremobile.ui.player.PlayerControl;
import com.eldelin.fuugo.coremobile.ui.player.PlayerFragmentCallback;
import com.eldelin.fuugo.coremobile.ui.player.PlayerSettings;
import com.eldelin.fuugo.coremobile.ui.player.PlayerState;
import com.eldelin.fuugo.coremobile.ui.player2.PlayerException;
import com.eldelin.fuugo.coremobile.ui.sections.FlipperSectionLayout;
import com.eldelin.fuugo.coremobile.ui.sections.PageLayout;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.player.api.cast.CastPlayer;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.ProtectedItem;
import com.eldelin.fuugo.utils.Error;
import com.eldelin.fuugo.utils.PlayerUtils;
import com.eldelin.fuugo.utils.PlayerUtils.PlayerSize;
import com.eldelin.fuugo.utils.Size;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Implements the resolver callback to receive loaded content, the player fragment callback for
 * playback, EPG, sharing and authorization events, and the flipper listener that reports how many
 * pages the channel strip needs.
 */
public class LiveHomeActivity extends BaseHomeActivity implements DataAddressResolver.Callback, PlayerFragmentCallback, FlipperSectionLayout.FlipperSectionListener
{
    /**
     * Active player: the NativePlayerFragment or the CastPlayerFragment, cast to CastPlayerView.
     * It is null until setFullscreen or showMiniEpgDialog runs, so any call through it before then
     * throws NullPointerException.
     */
    private CastPlayerView playerFragment;

    /**
     * Made focusable in onCreate so it can take focus in fullscreen; its layout params switch
     * between previewLayoutParams and fullscreenLayoutParams.
     */
    private View middleAreaRoot;
    /**
     * Both player fragments are added into this view's id; its padding and background form the
     * mini-player frame in preview mode.
     */
    private View fragmentResizer;
    private View miniPlayerControl;
    private ImageView currentlyPlayingLogo;
    private TextView currentlyPlayingTitle;
    private View flipperPreviousButton;
    private View flipperNextButton;
    private View epgButton;

    /**
     * Created in onHomeScreenReady only when isUpdating() is false; onPlaybackReady dereferences
     * it under the same condition.
     */
    private DataAddressResolver contentLoader = null;

    /**
     * Content items from the last resolve, in resolver order; the EPG dialog and the id lookups in
     * getMediaItemForVideo2 read from it.
     */
    private Vector<ContentItem> mediaItems = new Vector<ContentItem>();
    /**
     * Built from mediaItems by VideoFactory; entries are matched to content items by
     * MediaItem.getId() == ContentItem.getNumericId(), not by position.
     */
    private Vector<MediaItem> videos = new Vector<MediaItem>();
    /**
     * Null when no video could be resolved, for example when videos is empty.
     */
    private MediaItem currentVideo = null;

    private FlipperSectionLayout flipperLayout = null;
    private PageLayout pageLayout; // home screen container layout
    private Section liveStreamSection; // holds the live stream data used by the FlipperSection

    /**
     * Read by back handling, key handling, the toggle and onMediaItemStopped; set only by
     * setFullscreenMode2 and setPreviewMode2.
     */
    private boolean fullscreen = false;
    /**
     * Static and shared; MATCH_PARENT in both directions lets the player fill the whole activity.
     */
    private static final LinearLayout.LayoutParams fullscreenLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    /**
     * Computed once in onCreate from 60% of the screen width and reused each time preview mode is
     * restored.
     */
    private LinearLayout.LayoutParams previewLayoutParams = null;

    /**
     * Set to the bound page's name in onHomeScreenReady; only toString reads it, for log lines.
     */
    private String currentPage = "INVALID";


    @Override
    public String toString()
    {
        // Used in the onCreate and onStop log lines to tell which page an instance belongs to.
        return "LiveHomeActivity@Page=" + currentPage;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i("LiveHomeActivity", "onCreate() - " + this);

        // Runs before any extras are read. It throws IllegalArgumentException when the player
        // config extra is absent, so the later getParcelable casts in this class can assume a
        // non-null PlayerConfig.
        verifyDataAddressIntent();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // don't let the screen sleep

        // Must come before the fragment transactions that target R.id.fragment_resizer and before
        // the findViewById calls below.
        setContentView(R.layout.activity_live_home);

        // LOCAL installs the native player without starting it, because setFullscreen(false) skips
        // startWhenReady. Otherwise the cast fragment is installed and the cast control view is
        // hidden. Both branches assign playerFragment, which applyPlayerContext below and
        // getMediaItem later depend on.
        if (playbackLocation == CastPlayer.PlayerSource.LOCAL) {
            setFullscreen(false);
        } else {
            showMiniEpgDialog();

            final PlayerControl playerControl = (PlayerControl)findViewById(R.id.player_control);
            playerControl.hide(); // hide cast player control
        }

        // The config's source string decides whether applyPlayerContext attaches a front-end
        // session to the player.
        String playerContext = ((PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config")).getSource();
        Log.i("LiveHomeActivity", "... player context: " + playerContext);
        applyPlayerContext(playerContext);

        // find playback elements in the layout
        middleAreaRoot = findViewById(R.id.activity_video_player_middle_area_root);
        middleAreaRoot.setFocusable(true);
        fragmentResizer = findViewById(R.id.fragment_resizer);
        miniPlayerControl = findViewById(R.id.mini_player_control);
        currentlyPlayingLogo = (ImageView)findViewById(R.id.currently_playing_video_logo);
        currentlyPlayingTitle = (TextView)findViewById(R.id.currently_playing_video_title);
        flipperPreviousButton = findViewById(R.id.flipper_previous);
        flipperNextButton = findViewById(R.id.flipper_next);
        epgButton = findViewById(R.id.show_epg_button);
        pageLayout = (PageLayout)findViewById(R.id.section_root);

        // Example: a 1920 px wide screen gives maxWidth = ceil(1920 * 0.60) = 1152. PlayerUtils
        // derives the matching height, and those two values become the LayoutParams.
        previewLayoutParams = computePreviewLayoutParams(0.60); // set preview dimensions before setting the correct layout
        previewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Applied before the first layout so the activity opens in preview mode, which matches
        // fullscreen starting as false.
        middleAreaRoot.setLayoutParams(previewLayoutParams);

        // Preview mode shows the padded frame; setBackgroundForMode switches it later.
        showResizerFrame();

        // Registers a one-shot listener that resizes the logo after the first layout pass, once
        // measured heights exist.
        watchPreviewLayout();

        if (isConnected()) {
            onHomeScreenReady(); // we may already be connected
        }

        showExitDialog2();
    }


    @Override
    protected void verifyDataAddressIntent()
    {
        super.verifyDataAddressIntent();
        // this class uses also the PlayerConfig intent extra, so we should verify this too
        final PlayerConfig config = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
        if (config == null) {
            throw new IllegalArgumentException("Missing mandatory Intent param: com.eldelin.fuugo.core.extras.id.player.config");
        }
    }


    /**
     * Only the two HLS context strings (vod and live) attach the front end from getOctoFrontEndId
     * to the current playerFragment; any other context leaves it untouched. It is called again
     * after each player swap because the session is set per fragment.
     */
    private void applyPlayerContext(final String playerContext)
    {
        if (playerContext.equals("com.eldelin.fuugo.core.player.context.octo.hls.vod") || playerContext.equals("com.eldelin.fuugo.core.player.context.octo.hls.live")) {
            playerFragment.setSession2(getMobileApplication().getFrontEndById(getMobileApplication().getOctoFrontEndId()));
        }
    }


    /**
     * Returns fixed pixel sizes, so the preview does not follow later screen changes unless this
     * is computed again. The log tag names a different method than this one.
     */
    private LinearLayout.LayoutParams computePreviewLayoutParams(final double screenPercent)
    {
        final ScreenMetrics metrics = ScreenMetrics.getInstance();
        final int maxWidth = (int)Math.ceil(metrics.screenWidth * screenPercent);
        final PlayerSize previewSize = PlayerUtils.computeSizeFromWidth("livehome", maxWidth, metrics.screenWidth, metrics.screenHeight);
        Log.i("LiveHomeActivity", "computeVerticallyExpandingPreviewLayoutParams() - " + previewSize);
        return new LinearLayout.LayoutParams(previewSize.width, previewSize.height);
    }


    @Override
    public void onHomeScreenReady()
    {
        // getMediaItem reads epgButton and writes to playerFragment, so both must already be set
        // by onCreate before this runs.
        super.onHomeScreenReady();
        getMediaItem();
        setupFlipper();

        // While an update is in progress no resolver is created and no page is bound;
        // onPlaybackReady skips its work under the same test.
        boolean load = !isUpdating();

        if (load) {
            contentLoader = new DataAddressResolver();
            contentLoader.setCallback(this);

            try {
                contentLoader.setPages(getMobileApplication().getPages());
                DataAddress address = getDataAddressFromIntent();
                // A null page, meaning the intent's address matches no loaded page, calls
                // restart() instead of binding anything.
                final Page page = findPage2(address);
                if (page != null) {
                    currentPage = page.getName();
                    bindPage(page);
                } else {
                    restart();
                }
            } catch (LoadException e) {
                e.printStackTrace();
                showForceExitDialog2(new Error(getResources().getString(R.string.failed_to_load_data), 3023));
            }
        }
    }


    /**
     * Builds the player's curtain list in a fixed order: video info if the close button is
     * enabled, mini EPG if the section has an EPG and play/pause is enabled, one webview curtain
     * per section child, and a Twitter curtain if that extension exists and seeking is allowed. It
     * also sets the EPG button's visibility, then hands the state to playerFragment.
     */
    private void getMediaItem(){
        PlayerConfig playerConfig = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
        PlayerState state = new PlayerState();

        if(playerConfig.isShowCloseButton()) {
            state.addCurtain((new CurtainBuilderParams(CurtainType.VIDEO_INFO)));
        }

        // Both the section's own EPG flag and the cfg_show_epg_button resource must be true for
        // the button and flag A to be enabled.
        if(sectionHasEpg() && getResources().getBoolean(R.bool.cfg_show_epg_button)) {
            epgButton.setVisibility(View.VISIBLE);

            if(playerConfig.isShowPlayPause()) {
                state.addCurtain((new CurtainBuilderParams(CurtainType.MINI_EPG)));
            }
            state.setFlagA(true);
        } else {
            epgButton.setVisibility(View.GONE);
        }

        state.setFlagB(false);


        // Null when the intent's section cannot be found, in which case no webview curtains are
        // added.
        Vector<ContentItem> curtains = getCurtainItems();
        if (curtains != null) {
            for (ContentItem item : curtains) {
                state.addCurtain((new CurtainBuilderParams(CurtainType.WEBVIEW, item)));
            }
        }

        String sdkType = "twitter4j";

        // getExtension returns null when no module is registered under this key, and then no
        // Twitter curtain is added.
        ModuleController ctlrTwitter = getMobileApplication().getExtension(sdkType);

        if(ctlrTwitter != null && playerConfig.isAllowSeek()) {
            state.addCurtain(new TwitterCurtainParams(ctlrTwitter));
        }

        playerFragment.setPlayerState(state);
    }


    /**
     * Only a LiveSection carries the EPG flag. Any other section type, or a null lookup
     * (instanceof is false for null), yields false.
     */
    private boolean sectionHasEpg() {
        Section section = findSection3(getDataAddressFromIntent());
        if (section instanceof LiveSection) {
            final LiveSection liveSection = (LiveSection) section;
            return liveSection.getHasEpg();
        }

        // default values
        return false;
    }


    /**
     * Returns the intent section's getChildren2 result, or null when the section is not found.
     * Both getMediaItem and createLiveSection rely on this.
     */
    private Vector<ContentItem> getCurtainItems() {
        Section section = findSection3(getDataAddressFromIntent());

        if (section != null) {
            return section.getChildren2();
        }

        return null;
    }


    private void setupFlipper()
    {
        flipperLayout = (FlipperSectionLayout)findViewById(R.id.live_home_flipper);
        // If a remote player is currently playing, it is stopped and the auth dialog is shown
        // before switching. currentVideo may become null when no video matches, but
        // selectVideoById still receives the item's id.
        flipperLayout.setMediaItemSelectionListener(new SectionView.MediaItemSelectionListener() {
            @Override
            public void onItemSelected(final ContentItem item)
            {
                Log.i("LiveHomeActivity", "onSelected() - " + item);
                if (getSource() == CastPlayer.PlayerSource.REMOTE && getState() == CastPlayer.PlaybackState.PLAYING) {
                    stop2();
                    showAdobePassAuthNDialog();
                }
                currentVideo = findVideoByMediaItem2(item);
                playerFragment.selectVideoById(item.getNumericId());
            }
        });
        // Lets the flipper report its page count through onPagesNeeded, which shows or leaves
        // hidden the paging buttons.
        flipperLayout.setFlipperSectionListener(this);
    }


    /**
     * Linear search by numeric id over videos; it returns null, with a warning, when the item has
     * no built video.
     */
    private MediaItem findVideoByMediaItem2(final ContentItem item)
    {
        for (final MediaItem video : videos) {
            if (video.getId() == item.getNumericId()) {
                return video;
            }
        }
        Log.w("LiveHomeActivity", "findVideoByMediaItem() - WARNING - unable to find Video for: " + item + ", videos: " + videos);
        return null;
    }


    @Override
    public void onStart()
    {
        // Playback setup runs here only when already connected. The system UI listener is
        // installed on each start, so a changed preference takes effect on the next start.
        // Reporting started here is stopped in onStop.
        super.onStart();
        if (isConnected()) {
            onPlaybackReady();
        }

        setupSystemUiListener();
        startReporting2();
    }


    @Override
    protected void onPlaybackReady()
    {
        // Needs contentLoader to be non-null, which holds when onHomeScreenReady ran under the
        // same !isUpdating() condition. The resolved content arrives later through showItem,
        // showLoadedItem or showSection.
        super.onPlaybackReady();
        boolean load = !isUpdating();
        if (load) {
            final DataAddress address = getDataAddressFromIntent();
            contentLoader.resolveContent(address);

            // Paired with pageLayout.stop() in onStop.
            pageLayout.start();
            flipperLayout.reset();
        }
    }


    /**
     * Sections whose page size is 1 are marked inactive with setActive(section, false). The
     * instanceof test is needed because the page returns the homescreen Section type, while the
     * layout expects the catalog Section.
     */
    private void bindPage(final Page page)
    {
        pageLayout.setPage(page);
        for (com.eldelin.fuugo.e.a.homescreen.Section s : page.getSections()) {
            if (s instanceof Section) {
                if (((Section)s).getPageSize() == 1) {
                    pageLayout.setActive((Section)s, false);
                }
            }
        }
        // Each action is forwarded to a launcher; openPage does nothing and reset returns null.
        pageLayout.setEventListener(new PageLayout.SectionListener() {
            @Override
            public void playItem(final PlayerConfig config, final DataAddress address) {
                launchPlayer(config, address);
            }

            @Override
            public void openShow(final DataAddress address) {
                launchEpisodicPicker(address, null);
            }

            @Override
            public void openItem(final DataAddress address) {
                launchMovie(address, null);
            }

            @Override
            public void launchApplication(final ContentItem item) {
                launchApplicationActivity2(item);
            }

            @Override
            public void openExternalLink(final ContentItem item) {
                openWebLink(item);
            }

            @Override
            public void openPlaylist(final DataAddress address) {
                launchContentPicker(address);
            }

            @Override
            public void openProduct(final ContentItem item, final PlayerConfig config, final DataAddress address) {
                launchProductActivity(item, config, address);
            }

            @Override
            public void openPage(final int pageId) {
            }

            @Override
            public Vector<Page> reset() {
                return null;
            }
        });
    }


    // DataAddressResolver.Callback methods
    @Override
    public void showItem(final ContentItem progressContainer)
    {
        // The argument is ignored. An empty live section is passed to the player so it sees a
        // section change before the real items arrive.
        liveStreamSection = createLiveSection(new Vector<ContentItem>());
        playerFragment.onSectionChanged(liveStreamSection);
    }


    @Override
    public void showLoadedItem(final ContentItem container)
    {
        Log.i("LiveHomeActivity", "onDataAvailable() - " + container);

        try {
            final Vector<ContentItem> children;
            if (container instanceof ContentContainer) {
                children = ((ContentContainer)container).getChildren();
            } else {
                children = new Vector<>();
                children.add(container);
            }
            // mediaItems is replaced before createVideos2 can throw. On an empty list, videos,
            // currentVideo and the flipper keep their previous values, and the exception is only
            // printed below.
            mediaItems = children;

            videos = createVideos2(children);
            currentVideo = resolveCurrentVideo2(videos);
            liveStreamSection = createLiveSection(children);
            flipperLayout.setSection(liveStreamSection);
            requestSectionFocus();
            // For a local location with the cast fragment still active, setFullscreen(true) swaps
            // to the native player and starts it itself. Otherwise the current player is started
            // directly.
            if (playbackLocation == CastPlayer.PlayerSource.LOCAL) {
                if (playerFragment instanceof CastPlayerFragment) {
                    setFullscreen(true);
                } else {
                    playerFragment.startWhenReady(liveStreamSection, currentVideo, videos);
                }
            } else if (playbackLocation == CastPlayer.PlayerSource.REMOTE) {
                if (!(playerFragment instanceof CastPlayerFragment)) {
                    showMiniEpgDialog();
                }
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        playerFragment.startWhenReady(liveStreamSection, currentVideo, videos);
                    }
                });
            }
        } catch (PlayerException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showSection(final Section section)
    {
        Log.i("LiveHomeActivity", "onDataAvailable() - " + section);

        try {
            final Vector<ContentItem> children = section.getChildren();
            mediaItems = children;
            videos = createVideos2(children);
            currentVideo = resolveCurrentVideo2(videos);
            liveStreamSection = createLiveSection(children);
            flipperLayout.setSection(liveStreamSection);
            requestSectionFocus();
            if (playbackLocation == CastPlayer.PlayerSource.LOCAL) {
                if (playerFragment instanceof CastPlayerFragment) {
                    setFullscreen(true);
                } else {
                    playerFragment.startWhenReady(liveStreamSection, currentVideo, videos);
                }
            } else if (playbackLocation == CastPlayer.PlayerSource.REMOTE) {
                if (!(playerFragment instanceof CastPlayerFragment)) {
                    showMiniEpgDialog();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            playerFragment.startWhenReady(liveStreamSection, currentVideo, videos);
                        }
                    });
                } else {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            playerFragment.startWhenReady(liveStreamSection, currentVideo, videos);
                        }
                    });
                }
            }
        } catch (PlayerException e) {
            e.printStackTrace();
        }
    }


    /**
     * An empty list throws PlayerException with the info_nocontent text. A size mismatch is only
     * logged: 5 items giving 4 videos returns the 4, which is why matching elsewhere goes by id
     * rather than by index.
     */
    private Vector<MediaItem> createVideos2(final Vector<ContentItem> mediaItems) throws PlayerException
    {
        if (mediaItems.size() == 0) {
            final String errorString = getResources().getString(R.string.info_nocontent);
            throw new PlayerException(errorString);
        }
        final Vector<MediaItem> videos = VideoFactory.createVideos(mediaItems, getMobileApplication().getAllVideos(), getMobileApplication().getStreamKeyProvider());
        Log.i("LiveHomeActivity", "createVideos() - videos: " + videos.size());

        if (mediaItems.size() != videos.size()) {
            Log.e("LiveHomeActivity", "... - ERROR - number of items and videos doesn't match!");
            Log.e("LiveHomeActivity", "... - ERROR - items: " + mediaItems);
            Log.e("LiveHomeActivity", "... - ERROR - videos: " + videos);
        }
        return videos;
    }


    /**
     * -1 means no retry is pending; resolveCurrentVideo2 consumes a stored id once and resets it.
     */
    private int retryContentId = -1; // simple store for passing the content id for retrying


    /**
     * Example: retryContentId = 42 selects id 42 and resets the field to -1, so the next resolve
     * goes back to the intent's content id.
     */
    private MediaItem resolveCurrentVideo2(final Vector<MediaItem> videos)
    {
        int contentId;
        if (retryContentId == -1) {
            contentId = getDataAddressFromIntent().getContentId();
        } else {
            Log.i("LiveHomeActivity", "resolveCurrentVideo() - retrying: " + retryContentId);
            contentId = retryContentId;
            retryContentId = -1;
        }

        return resolveCurrentVideoBySelection2(videos, contentId);
    }


    /**
     * Returns the first video whose id matches. An unmatched id falls back to the first video, and
     * an empty list gives null.
     */
    private static MediaItem resolveCurrentVideoBySelection2(final Vector<MediaItem> videos, final int contentId)
    {
        for (final MediaItem video : videos) {
            if (video.getId() == contentId) {
                return video;
            }
        }
        Log.w("LiveHomeActivity", "resolveCurrentVideoBySelection() - returning default due to invalid selection id: " + contentId);
        return resolveDefaultCurrentVideo2(videos);
    }


    private static MediaItem resolveDefaultCurrentVideo2(final Vector<MediaItem> videos)
    {
        MediaItem item;
        if (videos.size() > 0) {
            item = videos.firstElement();
        } else {
            Log.w("LiveHomeActivity", "resolveDefaultCurrentVideo() - WARNING - unable to resolve current video: no videos!");
            item = null;
        }
        return item;
    }


    /**
     * Only logs the message; the screen keeps whatever content it showed before.
     */
    @Override
    public void showError(final String errorMsg)
    {
        Log.i("LiveHomeActivity", "onDataUnavailable() - " + errorMsg);
    }


    @Override
    public void onStop()
    {
        super.onStop();
        Log.i("LiveHomeActivity", "onStop() - " + this);

        // Each teardown step is guarded except pageLayout, which onCreate always assigns.
        if (contentLoader != null) contentLoader.load();
        pageLayout.stop();
        if (flipperLayout != null) flipperLayout.refresh();

        // The tracker is committed only when it was initialized, so getInstance() is not reached
        // otherwise.
        if (CsmTracker.isInitialized()) CsmTracker.getInstance().commit2();

        stopReporting();
    }


    /**
     * Builds the gallery-style flipper section with id 0, name "livestream-selector" and the
     * TINY_16_TO_9_L2 tile style. It then calls setChildren with the intent section's getChildren2
     * result, which may be null.
     */
    protected Section createLiveSection(final Vector<ContentItem> items)
    {
        final Section liveStreams = new Section(ContentItem.ContentType.LIVESTREAM, 0, "livestream-selector", items);
        liveStreams.setViewType("gallery");
        liveStreams.setTileStyle(Section.TileStyle.TINY_16_TO_9_L2);
        liveStreams.setChildren(getCurtainItems());
        return liveStreams;
    }


    @Override
    public void setControlsVisible(final boolean visible)
    {
        if (!visible) {
            applyNavigationBarPreference();
        }

        onFullscreenChanged(!visible);
    }


    /**
     * Toggles between fullscreen and preview through onToggleViewModeClick.
     */
    @Override
    public void isMuted()
    {
        onToggleViewModeClick(null);
    }


    /**
     * The View argument is not read, so callers such as isMuted pass null; the signature matches
     * the form an XML onClick handler needs.
     */
    public void onToggleViewModeClick(final View v)
    {
        if (fullscreen) {
            setPreviewMode2();
        } else {
            setFullscreenMode2();
        }
    }


    /**
     * The order matters: fullscreen is set to true before setBackgroundForMode and
     * setPlayerControlAllowed, because both take the new value. The action bar is hidden and focus
     * is moved off the hidden flipper.
     */
    private void setFullscreenMode2()
    {
        Log.i("LiveHomeActivity", "setFullscreenMode()");
        miniPlayerControl.setVisibility(View.GONE);
        pageLayout.setVisibility(View.GONE);
        middleAreaRoot.setLayoutParams(fullscreenLayoutParams);
        fullscreen = true;
        setBackgroundForMode(fullscreen);
        playerFragment.setPlayerControlAllowed(fullscreen);
        applyNavigationBarPreference();
        getSupportActionBar().hide();
        clearFullscreenFocus(); // take the focus off the flipper
        onFullscreenChanged(fullscreen);
    }


    /**
     * Fullscreen removes the frame and turns the activity root black; preview restores the frame
     * and the background_activity colour.
     */
    private void setBackgroundForMode(final boolean fullscreen)
    {
        final View mainActivityRoot = findViewById(R.id.activity_live_home_main);
        if (fullscreen) {
            hideResizerFrame();
            mainActivityRoot.setBackgroundColor(Color.BLACK);
        } else {
            showResizerFrame();
            mainActivityRoot.setBackgroundColor(getResources().getColor(R.color.background_activity));
        }
    }


    private void hideResizerFrame()
    {
        // Zero padding lets the video fill the container with no visible frame.
        fragmentResizer.setBackgroundColor(Color.BLACK);
        fragmentResizer.setPadding(0, 0, 0, 0);
    }


    private void showResizerFrame()
    {
        fragmentResizer.setBackgroundResource(R.drawable.background_mini_player_frame);
        // The same spacer_small pixel value is applied on all four sides.
        final int paddingPx = getResources().getDimensionPixelSize(R.dimen.spacer_small);
        fragmentResizer.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }


    /**
     * middleAreaRoot is focusable (set in onCreate), so it can take focus here and keep D-pad
     * input away from the hidden flipper and page.
     */
    private void clearFullscreenFocus()
    {
        flipperLayout.clearFocus();
        pageLayout.clearFocus();
        miniPlayerControl.clearFocus();
        middleAreaRoot.requestFocus();
    }


    /**
     * Mirrors setFullscreenMode2 in reverse: the control and page are shown again, the stored
     * preview params are restored, player control is disallowed and the flipper gets focus. The
     * navigation bar preference is not touched here.
     */
    private void setPreviewMode2()
    {
        Log.i("LiveHomeActivity", "setPreviewMode()");
        miniPlayerControl.setVisibility(View.VISIBLE);
        pageLayout.setVisibility(View.VISIBLE);
        middleAreaRoot.setLayoutParams(previewLayoutParams);
        fullscreen = false;
        setBackgroundForMode(fullscreen);
        playerFragment.setPlayerControlAllowed(fullscreen);
        getSupportActionBar().show();
        requestSectionFocus();
        onFullscreenChanged(fullscreen);
    }


    private void requestSectionFocus()
    {
        flipperLayout.requestFocus();
    }


    /**
     * In fullscreen, the first back press hides a visible player control and the next returns to
     * preview. Only in preview does the default back handling run.
     */
    @Override
    public void onBackPressed()
    {
        Log.i("LiveHomeActivity", "onBackPressed()");

        if (fullscreen) {
            if (playerFragment.isPlayerControlVisible()) {
                playerFragment.hidePlayerControl();
            } else {
                setPreviewMode2();
            }
        } else {
            super.onBackPressed();
        }
    }


    // callback from the EPG button click
    public void onShowEpgClick(final View v)
    {
        Log.i("LiveHomeActivity", "onShowEpgClick()");

        final String epgTag = "com.eldelin.fuugo.core.tag.epg.vertical";
        if (getSupportFragmentManager().findFragmentByTag(epgTag) == null) {
            boolean pauseOnBackground = !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_playback_on_background", false);

            if (pauseOnBackground) {
                playerFragment.pauseVideo(); // pause explicitly
            }
            // The dialog gets the full channel list from the last resolve.
            final EpgDialog epgDialog = EpgDialog.newInstance(mediaItems, false);
            epgDialog.setListener(new EpgSelectionListener() {
                @Override
                public void onSelectionMade()
                {
                    epgDialog.dismiss();
                }


                @Override
                public void onDismiss(final DialogInterface dialog)
                {
                    Log.i("LiveHomeActivity", "onDismiss() - epg dismissed with reason: " + getCloseReason());

                    if (pauseOnBackground) {
                        playerFragment.onLocalPlayerSelected();
                    }
                    // Runs on every dismissal, whatever the close reason.
                    openSection(epgTag);

                    // Playback switches only when the dialog reports LIVESTREAM_SELECTED and a
                    // program was chosen.
                    if (getCloseReason() == CloseReason.LIVESTREAM_SELECTED) {
                        final ContentItem selectedProgram = getSelectedProgram();
                        if (selectedProgram != null) {
                            Log.i("LiveHomeActivity", "... request playback for: " + selectedProgram);
                            playerFragment.selectVideoById(getSelectedProgram().getNumericId());
                        }
                    }
                }
            });
            // Preselects the playing channel; this is null when currentVideo has no matching
            // content item.
            epgDialog.setSelectedProgram(getMediaItemForVideo2(currentVideo));
            epgDialog.show(getSupportFragmentManager(), epgTag);
        } else {
            Log.i("LiveHomeActivity", "... EpgDialog already created!");
        }
    }


    /**
     * Routes the player control's EPG button to the same handler as the layout button.
     */
    @Override
    public void onEpgButtonClick()
    {
        onShowEpgClick(null);
    }


    /**
     * Reverse of findVideoByMediaItem2: it finds the content item whose numeric id equals the
     * video's id. A null video or no match returns null with a warning.
     */
    private ContentItem getMediaItemForVideo2(final MediaItem video)
    {
        if (video != null) {
            for (final ContentItem item : mediaItems) {
                if (item.getNumericId() == video.getId()) {
                    return item;
                }
            }
        }
        Log.w("LiveHomeActivity", "getMediaItemForVideo() - unable to find MediaItem for: " + video);
        return null;
    }


    // callback for the previous button
    public void onPreviousLiveStreamsClick(View view)
    {
        // The paging buttons are made visible only through onPagesNeeded when more than one page
        // exists.
        flipperLayout.showPreviousPage();
    }


    // callback for the next button
    public void onNextLiveStreamsClick(View view)
    {
        flipperLayout.showNextPage();
    }


    /**
     * Requires API 14. With auto_hide_navigation_bar enabled, the player control is shown when the
     * visibility value equals SYSTEM_UI_FLAG_VISIBLE exactly. Combined flag values match neither
     * branch and are ignored.
     */
    @TargetApi(14)
    private void setupSystemUiListener()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            boolean autoHide = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_hide_navigation_bar", false);
            if (autoHide) {
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility)
                    {
                        // when the navigation bar shows up again, show the player curtain
                        if (visibility == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                            Log.i("LiveHomeActivity", "onSystemUiVisibilityChange() - navigation bar is now invisible");
                        } else if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                            Log.i("LiveHomeActivity", "onSystemUiVisibilityChange() - navigation bar is now visible");
                            playerFragment.showPlayerControl();
                        }
                    }
                });
            } else {
                // A preference turned off since the last start removes any listener installed
                // earlier.
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null); // remove the listener
            }
        }
    }


    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        boolean consumed = false;
        switch (keyCode) {
            // Consumed without calling super, so no default menu handling runs on key down;
            // KEYCODE_MENU is handled on release instead.
            case 82: // menu key
                consumed = true;
                break;

            default:
                super.onKeyDown(keyCode, event);
                switch (keyCode) {
                    // 111 is KeyEvent.KEYCODE_ESCAPE.
                    case 111: // ESC on the emulator
                    case KeyEvent.KEYCODE_BACK: {
                        consumed = true; // back will be handled on release
                        break;
                    }
                }
                break;
        }

        return consumed;
    }


    /**
     * Back and Escape trigger onBackPressed on release, which pairs with their down events being
     * consumed. Menu, D-pad centre and Enter go through handleRemoteKeyUp, and Page Up and Page
     * Down jump directly to fullscreen or preview. Any other key returns false.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event)
    {
        boolean consumed = false;
        super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case 111: // ESC on the emulator
            case KeyEvent.KEYCODE_BACK: {
                consumed = true;
                onBackPressed();
                break;
            }

            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                consumed = handleRemoteKeyUp();
                break;
            }

            case KeyEvent.KEYCODE_PAGE_UP: {
                consumed = true;
                setFullscreenMode2();
                break;
            }

            case KeyEvent.KEYCODE_PAGE_DOWN: {
                consumed = true;
                setPreviewMode2();
                break;
            }
        }

        return consumed;
    }


    /**
     * In fullscreen with the control hidden, the key shows the control and is consumed. With the
     * control visible, it returns false so the key stays unconsumed. In preview it returns true
     * without doing anything.
     */
    private boolean handleRemoteKeyUp()
    {
        boolean consumed = true;
        if (fullscreen) {
            boolean isCurtainVisible = playerFragment.isPlayerControlVisible();

            if (!isCurtainVisible) {
                playerFragment.showPlayerControl();
            } else {
                // let the player fragment handle this, no consumption
            }

            if (isCurtainVisible) {
                consumed = false;
            }
        } else {
            // this is the preview mode
        }

        return consumed;
    }


    @Override
    public void onMediaItemSelected(final MediaItem item)
    {
        currentVideo = item;
        stop2();
        playerFragment.selectVideoById(item.getId());
        playbackSuppressed = false;
    }


    @Override
    public void onMediaItemStopped(final MediaItem item)
    {
        updateCurrentlyPlayingInfo(item);
        if (fullscreen)
            onFullscreenChanged(true);
    }


    // called by the playback layers...
    @Override
    public void onMediaItemStarted(final MediaItem item)
    {
        // The next user update is scheduled from currentVideo, not from the started item. Tracking
        // uses the started item.
        Log.i("LiveHomeActivity", "onPlaybackStarted() - " + item);

        if (currentVideo instanceof ProtectedItem) {
            getMobileApplication().scheduleNextUserUpdate((ProtectedItem)currentVideo);
        }
        
        trackVideoPlay2(item);
    }


    /**
     * Clears the logo and title when no content item matches or its thumbnail URL is empty.
     * Otherwise Picasso loads the thumbnail, bypassing the memory cache and falling back to
     * default_background on error.
     */
    private void updateCurrentlyPlayingInfo(final MediaItem mediaItem)
    {
        Log.i("LiveHomeActivity", "updateCurrentlyPlayingVideoInformation() - " + mediaItem);
        final ContentItem item = getMediaItemForVideo2(mediaItem);
        final String imageUrl = item != null ? item.getImageUrl2(ImageType.THUMBNAIL) : null;
        if (item == null || imageUrl.isEmpty()) {
            // clear the info, so it doesn't mislead the user
            currentlyPlayingLogo.setImageBitmap(null);
            currentlyPlayingTitle.setText("");
        } else {
            //loads the image from the imageUrl into the Image view
            Picasso.with(this).load(imageUrl).skipMemoryCache().error(R.drawable.default_background).into(currentlyPlayingLogo);
            currentlyPlayingTitle.setText(item.getProperty(MetadataKey.TITLE));
        }
    }


    // ViewTreeObserver listener callback for measuring the 16:9 logo size, so that we can scale the MiniPlayer logo area to match the flipper item size
    private void watchPreviewLayout()
    {
        // The listener removes itself on its first call, so the resize runs once; API 16 renamed
        // the removal method, hence the two branches.
        final ViewTreeObserver vto = currentlyPlayingLogo.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(16)
                public void onGlobalLayout()
                {
                    if(android.os.Build.VERSION.SDK_INT >= 16){
                        currentlyPlayingLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else{
                        currentlyPlayingLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    final ScreenMetrics sm = ScreenMetrics.getInstance();
                    final Metric flipperItemMetric = sm.getMetric3(LiveHomeActivity.this, Section.TileStyle.MOLECULAR_16_TO_9_L3);
                    final Size flipperItemSize = MediaItemLayouts.measureItem(LiveHomeActivity.this, flipperItemMetric);

                    final int h = currentlyPlayingLogo.getMeasuredHeight();
                    // This reduces to the flipper item width: with h = 90 and a width of 160, 90 *
                    // (160 / 90.0) = 160. Only the logo width is changed, and the height keeps its
                    // measured value.
                    final double w = h * (flipperItemSize.width/(double)h);
                    currentlyPlayingLogo.getLayoutParams().width = (int)w;
                }
            });
        }
    }


    @Override
    public void onPagesNeeded(int numberOfPages)
    {
        // The buttons are never hidden here, so once shown they stay visible.
        if (numberOfPages > 1) { // only show the paging buttons if there is more than one page
            flipperPreviousButton.setVisibility(View.VISIBLE);
            flipperNextButton.setVisibility(View.VISIBLE);
        }
    }


    // implementing the sharing methods
    @Override
    public void showMessage(final String url)
    {
        shareTwitter(getResources().getString(R.string.sharing_default_subject), url);
    }


    @Override
    public void showDialog(final String url)
    {
        shareFacebook(getResources().getString(R.string.sharing_default_subject), url);
    }


    @Override
    public void openUrl(final String url)
    {
        shareText(getResources().getString(R.string.sharing_default_subject), url);
    }

    /**
     * Set by onAuthCanceled and cleared by onMediaItemSelected. While it is true, onModuleSelected
     * does not launch the auth activity.
     */
    private boolean playbackSuppressed = false; // set when the authentication was canceled


    @Override
    public void onModuleSelected(final ModuleController controller)
    {
        if (!playbackSuppressed) {
            launchAuthActivity(controller);
        }
    }


    @Override
    protected void onAuthResult(final ModuleController controller)
    {
        playerFragment.onChromecastUpdate();
    }


    @Override
    protected void onAuthCanceled()
    {
        playbackSuppressed = true;
    }


    @Override
    public void onContentItemSelected(final ContentItem item)
    {
        // The numeric id is widened to long and used as the profile id.
        openTwitterProfile((long) item.getNumericId());
    }


    @Override
    public void onError(final MediaItem item, final int errorCode, final String message)
    {
        trackOctoshapeError(item, errorCode, message);
    }


    @Override
    public int getStreamQuality(final MediaItem item)
    {
        final ContentItem mediaItem = getMediaItemForVideo2(item);
        return mediaItem != null ? mediaItem.getIntProperty(MetadataKey.PROGRESS, 0) : 0;
    }


    @Override
    public void onPauseClicked()
    {
    }


    @Override
    public void authorize(final MediaItem mediaItem, final SubscriptionListener listener)
    {
        cancelAllInterruptibles2();
        final ContentItem item = getMediaItemForVideo2(mediaItem);
        authorize3(item, new SubscriptionListener() {
            @Override
            public void onStatusChanged(final SubscriptionStatus status)
            {
                // if the subscription status is different than subscribed/free, update the current playing indicator to reflect this
                if (!(status == SubscriptionStatus.SUBSCRIBED || status == SubscriptionStatus.FREE)) {
                    updateCurrentlyPlayingInfo(mediaItem);
                }
                listener.onStatusChanged(status);
            }
        });
    }


    @Override
    public void onPostAuthorization(final SubscriptionStatus status, final MediaItem mediaItem, final long durationMillis)
    {
        Log.i("LiveHomeActivity", "onPostVideoAuthorization() - " + status + ", " + mediaItem);
        stopPlaybackIfNeeded(status);
        final DataAddress address = getDataAddressFromIntent();
        onPostAuthorization2(status, DataAddress.create(address.getPageId(), address.getSectionId(), mediaItem.getId()), durationMillis);
    }


    private void stopPlaybackIfNeeded(final SubscriptionStatus status)
    {
        if (status == SubscriptionStatus.TRIAL_PERIOD_HAS_EXPIRED || status == SubscriptionStatus.SUBSCRIPTION_REQUIRED || status == SubscriptionStatus.INVALID_USER) {
            Log.i("LiveHomeActivity", "stopPlaybackIfNeeded() -  stopping playback due to insufficient rights: " + status);
            playerFragment.stopPlayback3();
        }
    }


    @Override
    protected void onDataAddressLoaded(final DataAddress address)
    {
        playerFragment.selectVideoById(address.getContentId());
    }


    // PLAYER HANDLING
    @Override
    protected void showMiniEpgDialog()
    {
        Log.i("LiveHomeActivity", "setRemotePlayerFragment()");
        Fragment remotePlayerFragment = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.remote.player");
        if (remotePlayerFragment == null) {
            Log.i("LiveHomeActivity", "... creating new CastPlayerFragment");
            remotePlayerFragment = CastPlayerFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_resizer, remotePlayerFragment, "com.eldelin.fuugo.core.tag.remote.player").commit();
        }

        Fragment localPlayerFragment = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.local.player");
        if (localPlayerFragment != null && localPlayerFragment.isVisible()) {
            Log.i("LiveHomeActivity", "... hide NativePlayerFragment");
            playerFragment.pauseVideo();
            getSupportFragmentManager().beginTransaction().hide(localPlayerFragment).commit();
        }

        playerFragment = (CastPlayerView)remotePlayerFragment;

        String playerContext = ((PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config")).getSource();
        applyPlayerContext(playerContext);

        // A fragment added just above is not hidden, so this branch applies only to a reused
        // fragment that an earlier setFullscreen hid.
        if (remotePlayerFragment.isHidden()) {
            Log.i("LiveHomeActivity", "... show CastPlayerFragment");
            getSupportFragmentManager().beginTransaction().show(remotePlayerFragment).commit();
        }
    }


    @Override
    protected void onRemoteVideoChanged(final MediaItem mediaitem)
    {
        playerFragment.updateVideos(mediaitem, videos);
    }


    // callbacks from the player
    @Override
    public void setFullscreen(final boolean fullscreen)
    {
        Log.i("LiveHomeActivity", "setLocalPlayerFragment() - " + fullscreen);
        Fragment remotePlayerFragment = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.remote.player");
        if (remotePlayerFragment != null && remotePlayerFragment.isVisible()) {
            Log.i("LiveHomeActivity", "... hide CastPlayerFragment");
            getSupportFragmentManager().beginTransaction().hide(remotePlayerFragment).commit();
        }

        Fragment localPlayerFragment = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.local.player");
        if (localPlayerFragment == null) {
            Log.i("LiveHomeActivity", "... create new NativePlayerFragment");
            localPlayerFragment = NativePlayerFragment.newInstance();

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_resizer, localPlayerFragment, "com.eldelin.fuugo.core.tag.local.player").commit();
        } else if (localPlayerFragment.isHidden()) {
            Log.i("LiveHomeActivity", "... show NativePlayerFragment");
            getSupportFragmentManager().beginTransaction().show(localPlayerFragment).commit();
        }

        playerFragment = (CastPlayerView)localPlayerFragment;

        // Configures the newly active fragment before applyPlayerContext and startWhenReady use
        // it.
        setupLocalPlayerConfig();

        String playerContext = ((PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config")).getSource();
        applyPlayerContext(playerContext);

        if (fullscreen) {
            playerFragment.startWhenReady(liveStreamSection, currentVideo, videos);
        }
        playerFragment.updateVideos(currentVideo, videos);
    }


    /**
     * Both flags are set and the intent's config is attached. Player control starts disallowed,
     * and setFullscreenMode2 enables it.
     */
    private void setupLocalPlayerConfig()
    {
        PlayerConfig config = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");

        PlayerSettings settings = new PlayerSettings();
        settings.setFlagA(true);
        settings.setFlagB(true);
        settings.setPlayerConfig(config);

        playerFragment.setPlayerSettings(settings);
        playerFragment.setPlayerControlAllowed(false);
    }





    @Override
    protected DataAddress getDataAddress(final int contentId)
    {
        // Keeps the intent's page and section and swaps in the given content id, as
        // onPostAuthorization does.
        final DataAddress currentAddress = getDataAddressFromIntent();
        return DataAddress.create(currentAddress.getPageId(), currentAddress.getSectionId(), contentId);
    }


    @Override
    protected ContentItem getSelectedMediaItem()
    {
        return getMediaItemForVideo2(currentVideo);
    }


    @Override
    protected void onPayWallAuthenticationSucceeded2()
    {
        Log.i("LiveHomeActivity", "onPayWallAuthenticationSucceeded()");
        // Setting the retry flag to true lets the player retry the stream now that the pay wall is
        // passed.
        playerFragment.setRetryPlayback(true); // start the playback!
    }


    @Override
    protected void onPayWallAuthenticationCanceled2(final Intent authIntent)
    {
        playerFragment.setRetryPlayback(false);

        new Handler().post(new Runnable() {
            @Override
            public void run()
            {
                final SimpleDialogFragment dialog = new SimpleDialogFragment.SimpleDialogBuilder().setHeader(getResources().getString(R.string.unable_to_play)).setBody(getResources().getString(R.string.authorization_required_title)).setSize(0).build();

                dialog.createInstance(new DialogActionListener() {
                    @Override
                    public void onReject()
                    {
                        dialog.dismiss(); // leave the player in its current state
                    }


                    @Override
                    public void onAccept()
                    {
                        dialog.dismiss();
                        playerFragment.setRetryPlayback(true); // start the playback!
                    }
                });
                dialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
            }
        });
    }
}
