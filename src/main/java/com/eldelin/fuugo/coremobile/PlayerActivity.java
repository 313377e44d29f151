/*
 * Runs the video player screen: it reads a mandatory PlayerConfig from the intent extras, picks a
 * layout by its source string, and shows either a local player fragment or a cast player fragment,
 * both driven through the single playerFragment field. Content for the intent's DataAddress is
 * resolved by a DataAddressResolver, which reports back to this activity. The resolved
 * ContentItems become MediaItems and a selector Section, and these are handed to the fragment to
 * start playback. mediaItems, videos, currentVideo and selectorContent are shared by every
 * callback and matched to each other by numeric id. A lazily created loader appends more playlist
 * items. A self-reposting Runnable on the shared Handler re-checks age ratings while an EPG
 * channel plays.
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
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ContentType;
import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.TypedContainer;
import com.eldelin.fuugo.catalog.sections.LiveSection;
import com.eldelin.fuugo.catalog.sections.LoadMoreSection;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section.TileStyle;
import com.eldelin.fuugo.player.VideoFactory;
import com.eldelin.fuugo.core.subscription.AgeVerificationCallback;
import com.eldelin.fuugo.core.subscription.CsmTracker;
import com.eldelin.fuugo.core.ui.dialogs.DialogActionListener;
import com.eldelin.fuugo.core.ui.dialogs.SimpleDialogFragment;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.DataAddressResolver;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.ui.curtain.CurtainFactory;
import com.eldelin.fuugo.coremobile.ui.curtain.CurtainFactory.CurtainType;
import com.eldelin.fuugo.coremobile.ui.epg.EpgDialog;
import com.eldelin.fuugo.coremobile.ui.epg.EpgDialog.CloseReason;
import com.eldelin.fuugo.coremobile.ui.player.BasePlayerFragment;
import com.eldelin.fuugo.coremobile.ui.player.CastPlayerFragment;
import com.eldelin.fuugo.coremobile.ui.player.CastPlayerView;
import com.eldelin.fuugo.coremobile.ui.player.NativePlayerFragment;
import com.eldelin.fuugo.coremobile.ui.player.PlayerControl;
import com.eldelin.fuugo.coremobile.ui.player.PlayerFragmentCallback;
import com.eldelin.fuugo.coremobile.ui.player.PlayerSettings;
import com.eldelin.fuugo.coremobile.ui.player.PlayerState;
import com.eldelin.fuugo.coremobile.ui.player.YouTubePlayerFragment;
import com.eldelin.fuugo.coremobile.ui.player2.PlayerException;
import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.ProtectedItem;
import com.eldelin.fuugo.player.api.cast.CastPlayer;
import com.syletra.Syletra;
import com.b.a.player.PlayerProperties;
import com.syletra.events.SyletraPlugin;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Acts as the resolver callback, the playback host and the player fragment callback at once, so
 * the resolver, the fragments and the dialogs all feed the same state fields.
 */
public class PlayerActivity extends CastPlayerActivity implements
		DataAddressResolver.Callback, BasePlayerFragment.PlaybackHost,
		PlayerFragmentCallback {

	// fields
	private CastPlayerView playerFragment;
	/**
	 * Replaced by a new resolver on every onHomeScreenReady; onPlaybackReady, updateTitle and
	 * onStop read whichever instance was assigned last.
	 */
	private DataAddressResolver pageLoader = null;
	/**
	 * onHomeScreenReady only wires the callback and loads pages while this is false.
	 */
	private boolean dataLoaded = false;

	/**
	 * Parallel to videos: each MediaItem is paired with its ContentItem by comparing
	 * MediaItem.getId() with ContentItem.getNumericId().
	 */
	private Vector<ContentItem> mediaItems = new Vector<ContentItem>();
	/**
	 * Empty until content is resolved; onPlaybackReady uses emptiness to decide whether to resolve
	 * the intent's address.
	 */
	private Vector<MediaItem> videos = new Vector<MediaItem>();
	/**
	 * Either an element of videos or null when videos is empty; several lookups start from it.
	 */
	private MediaItem currentVideo = null;
	/**
	 * Last selector built; setFullscreen passes it again when a new local fragment is started.
	 */
	private Section selectorContent;

	/**
	 * Created on the first load-more request and kept afterwards; its presence also makes back
	 * navigation report RESULT_OK.
	 */
	private SectionController moreItemsLoader = null;
	private SectionSelectionListener moreItemsListener = null;

	/**
	 * Runs the rating monitor and the pay-wall dialog post; removeCallbacksAndMessages(null) in
	 * stopProgramRatingMonitor2 drops everything queued here, the pending dialog post included.
	 */
	private Handler handler = new Handler();
	/**
	 * Cleared by onAuthCanceled so that the next non-empty load is not started; each non-empty
	 * load sets it back to true.
	 */
	private boolean autoPlay = true;

	private Syletra analyticsAgent;
	private SyletraPlugin analyticsPlugin;
	private PlayerProperties analyticsProperties = new PlayerProperties();

	// //
	// LIFECYCLE
	// //

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first so the base activity is initialised before the window, content view and
		// fragments are touched.
		super.onCreate(savedInstanceState);
		Log.i("PlayerActivity", "onCreate() - " + this);

		// Builds the agent and its plugin once per activity instance, then configures and attaches
		// the plugin.
		if (analyticsAgent == null) {
			analyticsAgent = new Syletra();
			analyticsPlugin = analyticsAgent.getPlugin();
			initAnalytics();
		}

		// Throws IllegalArgumentException when the config extra is absent, so the later
		// getParcelable calls can dereference the config without null checks.
		verifyDataAddressIntent();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Sets the content view, and with it the R.id.fragment_resizer container, before either
		// player fragment is added to that container.
		getChannelType();

		// For local playback the local fragment is shown without starting it (false); otherwise
		// the cast fragment is shown and the on-screen PlayerControl, if the layout has one, is
		// hidden.
		if (playbackLocation == CastPlayer.PlayerSource.LOCAL) {
			setFullscreen(false);
		} else {
			showMiniEpgDialog();
			PlayerControl control = (PlayerControl) findViewById(R.id.player_control);
			if (control != null) {
				control.hide();
			}
		}

		// Runs after one of the two branches above has assigned playerFragment; both branches also
		// call it themselves, so octo sources get their session twice here.
		configureStreamSource(((PlayerConfig) getIntent().getExtras()
				.getParcelable("com.eldelin.fuugo.core.extras.id.player.config")).getSource());

		// Resolver setup happens right away only when already connected.
		if (isConnected()) {
			onHomeScreenReady();
		}
		applyNavigationBarPreference();

		showExitDialog2();
	}

	/**
	 * Fills in the properties first, then attaches the plugin to the application context.
	 */
	void initAnalytics() {
		setupAnalyticsParams();
		analyticsPlugin.attach(getApplicationContext().getApplicationContext());
	    analyticsPlugin.utcTimecode();
	}


    /**
     * Each put returns the same PlayerProperties, so the chain fills one object, which is then
     * handed to the plugin.
     */
    void setupAnalyticsParams(){
        analyticsProperties
                .put("customerKey", "<Customer Key>")         /* 1 Field */
                .put("userId", "syletra")/* 2 Field */
                .put("movieId", "123123")/* 3 Field */
                .put("movieCategory", "Drama")/* 4 Field */
                .put("live", "f")/* 5 Field */
                .put("seasonId", "Unset")/* 6 Field */
                .put("playerPlatformVersion", "Android Exoplayer")/* 7 Field */
                .put("mediaPlayerVersion", "Exoplayer r2.2.0")/* 8 Field */
                .put("streamingServerName", "Jwplayer Server");/* 9 Field */
        analyticsPlugin.setProperty(analyticsProperties);

    }

	// //
	// INTENT
	// //

	@Override
	protected void verifyDataAddressIntent() {
		// The base class checks its own extras first, then this class requires the player config.
		super.verifyDataAddressIntent();
		PlayerConfig config = (PlayerConfig) getIntent().getExtras()
				.getParcelable("com.eldelin.fuugo.core.extras.id.player.config");

		if (config == null) {
			throw new IllegalArgumentException(
					"Missing mandatory Intent param: com.eldelin.fuugo.core.extras.id.player.config");
		}
	}

	/**
	 * Chooses the layout from the config's source string and fails fast on anything else. Example:
	 * source "…octo.hls.live" with isDebug() false gives fragment_native_player; "…youtube.vod"
	 * gives the YouTube layout; an unknown source throws IllegalArgumentException.
	 */
	private void getChannelType() {

		PlayerConfig config = getIntent().getExtras().getParcelable(
				"com.eldelin.fuugo.core.extras.id.player.config");

		String context = config.getSource();
		Log.i("PlayerActivity", "... player context: " + context);

		if (context.equals("com.eldelin.fuugo.core.player.context.octo.hls.vod")
				|| context.equals("com.eldelin.fuugo.core.player.context.octo.hls.live")
				|| context.equals("com.eldelin.fuugo.core.player.context.media.player.vod")
				|| context.equals("com.eldelin.fuugo.core.player.context.media.player.live")) {
			if (config.isDebug()) {
				setContentView(R.layout.fragment_native_player_list_selector);
			} else {
				setContentView(R.layout.fragment_native_player);
			}
		} else if (context.equals("com.eldelin.fuugo.core.player.context.youtube.live")
				|| context.equals("com.eldelin.fuugo.core.player.context.youtube.vod")) {
			setContentView(R.layout.fragment_youtube_android_api_player);
		} else {
			throw new IllegalArgumentException("Unknown config: " + context);
		}
	}

	/**
	 * Only the two octo HLS sources get a session, taken from the application's octo front end;
	 * other sources leave the fragment untouched. playerFragment must already be assigned.
	 */
	private void configureStreamSource(String context) {

		if (context.equals("com.eldelin.fuugo.core.player.context.octo.hls.vod")
				|| context.equals("com.eldelin.fuugo.core.player.context.octo.hls.live")) {

			playerFragment.setSession2(getMobileApplication().getFrontEndById(
					getMobileApplication().getOctoFrontEndId()));

		}
	}

	// ///////
	// /////// SELECTOR MANAGEMENT
	// ///////

	@Override
	protected void onHomeScreenReady() {
		// setupCurtain writes into playerFragment, so the fragment must already exist, as onCreate
		// ensures.
		super.onHomeScreenReady();
		setupCurtain();

		// A fresh resolver is created even when dataLoaded is true; in that case it has no pages
		// and no callback.
		pageLoader = new DataAddressResolver();
		if (!dataLoaded) {
			pageLoader.setCallback(this);
			try {
				// setPages can throw LoadException; the catch turns that into a forced-exit dialog
				// with error code 3026.
				pageLoader.setPages(getMobileApplication().getPages());
				setupActionBar();
				// Runs after setPages because updateTitle looks the page up through pageLoader;
				// null leaves the title as the bare page name.
				updateTitle(null);
			} catch (HomeScreenListener.LoadException e) {
				e.printStackTrace();
				String error_str = getResources().getString(
						R.string.failed_to_load_data);
				com.eldelin.fuugo.utils.Error error = new com.eldelin.fuugo.utils.Error(
						error_str, 3026);
				showForceExitDialog2(error);
			}
		}
	}

	/**
	 * Does nothing when the theme provides no support action bar.
	 */
	private void setupActionBar() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setBackgroundDrawable(
					getResources()
							.getDrawable(
									R.drawable.background_actionbar_player));
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
		}
	}

	/**
	 * Builds "page name" or "page name/video title". Example: page "Movies" and a video titled
	 * "Intro" give "Movies/Intro"; a null video gives "Movies".
	 */
	private void updateTitle(MediaItem video) {
		if (getSupportActionBar() != null) {

			DataAddress address = this.getDataAddressFromIntent();
			String title = pageLoader.findPage(address).getName();

			if (video != null) {
				title += "/";
				title += video.getInfo().getTitle();
			}

			setActionBarTitle(title);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("PlayerActivity", "onCreateOptionsMenu()");
		getMenuInflater().inflate(R.menu.menu_player, menu);
		setupMenuItems(menu);
		return true;
	}

	// VIEW ACTIONS
	// //////

	private void setupCurtain() {

		// Collects curtains in a fixed order: video info, mini EPG, one web view per additional
		// item, then the extension curtain. The PlayerState is then pushed to the fragment in one
		// call.
		PlayerConfig config = getIntent().getExtras().getParcelable(
				"com.eldelin.fuugo.core.extras.id.player.config");
		PlayerState state = new PlayerState();

		if (config.isShowCloseButton()) {
			state.addCurtain(new CurtainFactory.CurtainBuilderParams(
					CurtainType.VIDEO_INFO));
		}

		// The EPG branch needs an EPG-enabled LiveSection and the resource flag; play/pause only
		// gates the mini EPG curtain, while flags A and B are set whenever the branch is entered.
		if (this.isEpgButtonEnabled()
				&& getResources().getBoolean(
						R.bool.cfg_show_epg_button)) {
			if (config.isShowPlayPause()) {
				state.addCurtain(new CurtainFactory.CurtainBuilderParams(
						CurtainType.MINI_EPG));
			}
			state.setFlagA(true);
			state.setFlagB(false);
		}

		// add custom curtains, which are provided as additional media items
		Vector<ContentItem> mediaItems = this.getAdditionalMediaItems();
		// Null when the intent's section cannot be found; then no web view curtains are added.
		if (mediaItems != null) {
			for (ContentItem item : mediaItems) {
				state.addCurtain(new CurtainFactory.CurtainBuilderParams(
						CurtainType.WEBVIEW, item));
			}
		}

		// The extension is looked up by this key; its curtain is added only when the extension is
		// present and seeking is allowed.
		ModuleController twitter4j = getMobileApplication().getExtension("twitter4j");
		if (twitter4j != null && config.isAllowSeek()) {
			state.addCurtain(new CurtainFactory.TwitterCurtainParams(twitter4j));
		}

		// social sharing
		state.setFlagC(getResources().getBoolean(
				R.bool.cfg_sharing_enabled));

		playerFragment.setPlayerState(state);
	}

	/**
	 * Only a LiveSection can enable the EPG button; any other section, or null, yields false.
	 */
	private boolean isEpgButtonEnabled() {
		Section section = findSection3(this.getDataAddressFromIntent());
		if (section instanceof LiveSection) {
			return ((LiveSection) section).getHasEpg();
		} else {
			return false;
		}
	}

	/**
	 * Supplies extra items both for web view curtains and as the children of every selector built
	 * here; null when no section matches the address.
	 */
	private Vector<ContentItem> getAdditionalMediaItems() {
		DataAddress address = this.getDataAddressFromIntent();
		Section section = findSection3(address);
		return (section != null) ? section.getChildren2() : null;
	}

	@Override
	public void onStart() {
		// The steps mirror onStop: resolve if needed, start reporting, re-register the load-more
		// listener that onStop removed, and apply the controls visibility rule.
		super.onStart();
		if (isConnected()) {
			onPlaybackReady();
		}
		setupSystemUiListener();
		startReporting2();
		if (moreItemsLoader != null) {
			moreItemsLoader.addListener(moreItemsListener);
		}
		updatePlaybackState();
	}

	// resolves the content of the intent's address if no videos are known yet
	@Override
	protected void onPlaybackReady() {
		super.onPlaybackReady();

		// Resolution runs only while no videos are known, so returning to the screen does not
		// reload content; pageLoader is the one assigned in onHomeScreenReady, which onCreate
		// calls first when connected.
		if (videos.isEmpty() && pageLoader.hasPages()) {
			DataAddress address = getDataAddressFromIntent();
			// The resolver was given this activity as its callback in onHomeScreenReady, so
			// results come back through this class's show* methods.
			pageLoader.resolveContent(address);
		}
	}

	@Override
	public void showItem(ContentItem item) {

		Log.i("PlayerActivity", "onSearchStarted()");

		Vector<ContentItem> movies = new Vector<ContentItem>();
		// Builds the selector with an empty list and the item as parent, so the tile style comes
		// from the parent; videos and currentVideo are left unchanged.
		selectorContent = createSelectorForType(item.getType(), item, movies);

		// feed the player with playlist info
		playerFragment.onSectionChanged(selectorContent);

	}

	@Override
	public void showLoadedItem(ContentItem item) {
		Log.i("PlayerActivity", "onDataAvailable() - " + item);

		try {

			// resolve media items
			Vector<ContentItem> tracks;
			// A visible container contributes its children with itself as parent, which gives a
			// load-more selector for clips and playlists. Anything else is played as a one-item
			// list with no parent.
			if (item instanceof ContentContainer && !item.isHidden()) {
				tracks = ((ContentContainer) item).getChildren();
				selectorContent = createSelectorForType(item.getType(), item,
						tracks);
			} else {
				tracks = new Vector<ContentItem>();
				tracks.add(item);
				selectorContent = createSelectorForType(item.getType(), null,
						tracks);
			}
			mediaItems = tracks;
			// Only logs items whose own player config differs from the one this activity was
			// started with.
			warnAboutMisconfigurations2(mediaItems);

			// create videos
			videos = createVideos3(tracks);
			// Picks the video whose id equals the address's selected item id, or the first video.
			currentVideo = resolveCurrentVideo(videos);

			// feed the player
			if (!videos.isEmpty()) {
				// autoPlay is consumed here: a load is skipped once after an auth cancel, then the
				// flag is restored.
				if (autoPlay) {

					this.playerFragment.startWhenReady(selectorContent,
							currentVideo, videos);

				}
				autoPlay = true;
			}
		} catch (PlayerException e) {
			e.printStackTrace();
			Log.e("PlayerActivity", "... - ERROR - unable to create videos: "
					+ item);
			this.showError(e.getMessage());
		}

	}

	@Override
	public void showSection(Section section) {
		Log.i("PlayerActivity", "onDataAvailable() - " + section);

		try {
			// resolve media items
			mediaItems = section.getChildren();
			// Runs before firstElement below, so an empty section throws PlayerException here
			// instead of NoSuchElementException.
			videos = createVideos3(mediaItems);
			currentVideo = resolveCurrentVideo(videos);

			// Only a LoadMoreSection supplies a parent container, which lets the playlist selector
			// load more items later.
			ContentItem parent = (section instanceof LoadMoreSection) ? ((LoadMoreSection) section)
					.getContainer() : null;

			// The selector type comes from the first child; mixed sections are treated as that
			// type.
			selectorContent = createSelectorForType(mediaItems.firstElement()
					.getType(), parent, mediaItems);
			warnAboutMisconfigurations2(mediaItems);

			// feed the player
			if (!videos.isEmpty()) {
				if (autoPlay) {

					playerFragment.startWhenReady(selectorContent,
							currentVideo, videos);

				}
				autoPlay = true;
			}

		} catch (PlayerException e) {
			e.printStackTrace();
			Log.e("PlayerActivity", "... - ERROR - unable to create videos: "
					+ section);
			this.showError(e.getMessage());

		}
	}

	/**
	 * Rejects an empty list with the localised "no content" message; otherwise converts via
	 * VideoFactory. A count mismatch is only logged, and the shorter or longer list is still
	 * returned.
	 */
	private Vector<MediaItem> createVideos3(Vector<ContentItem> items)
			throws PlayerException {

		if (items.size() == 0) {
			String error = this.getResources().getString(
					R.string.info_nocontent);
			throw new PlayerException(error);
		}

		Vector<MediaItem> videos = VideoFactory.createVideos(items, getMobileApplication()
				.getAllVideos(), getMobileApplication().getStreamKeyProvider());
		Log.i("PlayerActivity", "createVideos() - videos: " + videos.size());

		if (items.size() != videos.size()) {
			Log.e("PlayerActivity",
					"... - ERROR - number of items and videos doesn't match!");
			Log.e("PlayerActivity", "... - ERROR - items: " + items);
			Log.e("PlayerActivity", "... - ERROR - videos: " + videos);
		}
		return videos;
	}

	private MediaItem resolveCurrentVideo(Vector<MediaItem> videos) {
		DataAddress address = getDataAddressFromIntent();
		MediaItem video = resolveVideoBySelection(videos,
				address.getSelectedItemId());
		return video;
	}

	/**
	 * Linear search by id with a fallback. Example: ids [5, 7, 9] and selection 7 return the
	 * second video; selection 3 logs a warning and returns video 5.
	 */
	private static MediaItem resolveVideoBySelection(Vector<MediaItem> videos,
			int id) {
		for (MediaItem item : videos) {
			if (item.getId() == id) {
				return item;
			}
		}

		Log.w("PlayerActivity",
				"resolveCurrentVideoBySelection() - returning default due to invalid selection id: "
						+ id);

		return resolveDefaultVideo(videos);
	}

	/**
	 * Returns null for an empty list, which leaves currentVideo null.
	 */
	private static MediaItem resolveDefaultVideo(Vector<MediaItem> videos) {
		MediaItem video = null;
		if (videos.size() > 0) {
			// use first item by default
			video = videos.firstElement();
		} else {
			Log.w("PlayerActivity",
					"resolveDefaultCurrentVideo() - WARNING - unable to resolve current video: no videos!");
		}
		return video;
	}

	private void warnAboutMisconfigurations2(Vector<ContentItem> items) {

		// Compares config names only; a mismatch is logged per item and never stops playback.
		PlayerConfig expected = getIntent().getExtras().getParcelable(
				"com.eldelin.fuugo.core.extras.id.player.config");

		Log.i("PlayerActivity", "warnAboutMisconfigurations() - expected config: "
				+ expected);

		for (ContentItem item : items) {
			PlayerConfig config = ActivityLauncher.selectPlayerConfig(item);
			if (config.getName().compareTo(expected.getName()) != 0) {
				Log.w("PlayerActivity", "... - WARNING - PlayerConfig doesn't match!");
				Log.w("PlayerActivity", "... ... - item: " + item);
				Log.w("PlayerActivity", "... ... - item config:     " + config);
			}
		}

	}

	// ///////
	// /////// ERROR MANAGEMENT
	// ///////

	@Override
	public void showError(String error) {
		// Hides the current player fragment before showing the dialog that returns to the previous
		// screen.
		Log.i("PlayerActivity", "onDataUnavailable() - " + error);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.hide(playerFragment.asFragment());
		ft.commit();

		showDialogThenGoBack(error);
	}

	// ///////
	// /////// USER ACTIONS
	// ///////

	// //
	// BACK
	// //

	@Override
	public void onBackPressed() {
		// The first back press only hides visible controls; the next one finishes the activity.
		Log.i("PlayerActivity", "onBackPressed()");
		if (playerFragment.isPlayerControlVisible()) {
			playerFragment.hidePlayerControl();
		} else {
			Intent intent = new Intent();
			// RESULT_OK signals that more items were loaded during this session; otherwise
			// RESULT_CANCELED.
			if (isLoaderActive()) {
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_CANCELED, intent);
			}
			// The scheduler service is cancelled only for local playback, so a cast session keeps
			// it.
			if (playbackLocation == CastPlayer.PlayerSource.LOCAL) {
				getMobileApplication().cancelSchedulerService();
			}
			finish();
		}

	}

	private boolean isLoaderActive() {
		return moreItemsLoader != null;
	}

	// /////////
	// LIFECYCLE
	// /////////

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		// Teardown runs in this order: resolver load call, loader listener removal, tracker commit
		// if initialised, reporting stop, and clearing every pending handler task.
		super.onStop();
		Log.i("PlayerActivity", "onStop() - " + this);

		if (pageLoader != null) {
			pageLoader.load();
		}
		stopLoaderIfPossible2();
		if (CsmTracker.isInitialized()) {
			CsmTracker.getInstance().commit2();
		}

		stopReporting();
		stopProgramRatingMonitor2();
	}

	// ///////
	// /////// SELECTOR CREATION
	// //////

	private Section createSelectorForType(ContentType type,
			ContentItem parent, Vector<ContentItem> items) {

		// A SEARCH item takes the type of its container, so parent must be a TypedContainer for
		// SEARCH. CLIP and PLAYLIST map to the playlist selector, MOVIE and LIVESTREAM to their
		// own selectors, and other types throw UnsupportedOperationException.
		if (type == ContentType.SEARCH) {
			type = ((TypedContainer) parent).getContainerType();
		}

		Section selector = null;
		if (type == ContentType.CLIP || type == ContentType.PLAYLIST) {
			selector = createPlaylistSelector(parent, items);

		} else if (type == ContentType.MOVIE) {
			selector = createMovieSelector(items);

		} else if (type == ContentType.LIVESTREAM) {
			selector = createLivestreamSelector(items);
		} else {
			throw new UnsupportedOperationException("Unsupported content type: "
					+ type);
		}
		return selector;
	}

	private Section createPlaylistSelector(ContentItem parent, Vector<ContentItem> items) {

		final Section selector;
		// A parent makes the selector a LoadMoreSection, which is what loadMoreIfPossible2 checks
		// for.
		if (parent != null) {
			selector = new LoadMoreSection(parent, 0, "load-more-selector",
					items);
		} else {
			selector = new Section(ContentType.PLAYLIST, 0, "vod-selector",
					items);
		}

		selector.setViewType("gallery");
		PlayerConfig config = getIntent().getExtras().getParcelable(
				"com.eldelin.fuugo.core.extras.id.player.config");
		// With auto-hide the tile ratio is derived from the first item, or from the parent when
		// the list is empty as in showItem; otherwise the config's layout type is used.
		if (config.isAutoHide()) {
			if (!items.isEmpty()) {
				selector.setTileStyle(resolveThumbnailStyle(items.firstElement()));
			} else {
				selector.setTileStyle(resolveThumbnailStyle(parent));
			}
		} else {
			selector.setTileStyle(config.getLayoutType());
		}

		// additional media items
		selector.setChildren(getAdditionalMediaItems());
		return selector;
	}

	// NOTE: determine which ratio to use based on thumbnail presence
	private TileStyle resolveThumbnailStyle(ContentItem item) {
		// Example: poster but no thumbnail gives LILLIPUTIAN_2_TO_3_L5; thumbnail and poster, or
		// neither, gives SMALL_16_TO_9_L12.
		boolean hasThumbs = item.hasImage(ImageType.THUMBNAIL);
		boolean hasPoster = item.hasImage(ImageType.POSTER);

		return (!hasThumbs && hasPoster) ? TileStyle.LILLIPUTIAN_2_TO_3_L5
				: TileStyle.SMALL_16_TO_9_L12;

	}

	private Section createMovieSelector(Vector<ContentItem> items) {
		// Movies always use a fixed 2:3 gallery tile.
		Section selector = new Section(ContentType.PLAYLIST, 0,
				"movie-selector", items);
		selector.setViewType("gallery");
		selector.setTileStyle(TileStyle.SMALL_2_TO_3_L2);
		selector.setChildren(getAdditionalMediaItems());

		return selector;
	}

	private Section createLivestreamSelector(Vector<ContentItem> items) {
		// No view type is set here, unlike the other two selectors; the tile size depends on the
		// debug flag.
		Section selector = new Section(ContentType.LIVESTREAM, 0,
				"livestream-selector", items);
		selector.setChildren(getAdditionalMediaItems());

		PlayerConfig config = getIntent().getExtras().getParcelable(
				"com.eldelin.fuugo.core.extras.id.player.config");
		if (config.isDebug()) {
			selector.setTileStyle(TileStyle.MOLECULAR_16_TO_9_L3);
		} else {
			selector.setTileStyle(TileStyle.TINY_16_TO_9_L2);
		}

		return selector;

	}

	// ///////////////
	// PLAYER CALLBACK //
	// ///////////////

	@Override
	public void isMuted() {

	}

	@Override
	public void setControlsVisible(boolean visible) {

		// Hiding the controls reapplies the navigation bar preference, and fullscreen is the
		// inverse of control visibility.
		if (visible == false) {
			applyNavigationBarPreference();
		}

		onFullscreenChanged(!visible);
	}

	// called when item from selector is selected

	@Override
	public void onMediaItemSelected(MediaItem item) {
		Log.i("PlayerActivity", "onVideoSelected() - " + item);
		// Runs before currentVideo is reassigned, so it clears the end date of the item being
		// left, not the new one.
		forgetAgeVerifyExpiryDate2();

		currentVideo = item;
		// The current playback is stopped before the fragment switches to the chosen id.
		stop2();
		this.playerFragment.selectVideoById(item.getId());

	}

	@Override
	public void onMediaItemStopped(MediaItem nextVideo) {
		// A null next video leaves only the page name in the title.
		onFullscreenChanged(true);

		// update the title
		updateTitle(nextVideo);
	}

	@Override
	public void onMediaItemStarted(MediaItem item) {
		Log.i("PlayerActivity", "onPlaybackStarted() - " + item);

		ContentItem media = findMediaItemForVideo(item);

		// Checks currentVideo rather than the started item; only a ProtectedItem schedules the
		// next user update.
		if (currentVideo instanceof ProtectedItem) {
			getMobileApplication().scheduleNextUserUpdate((ProtectedItem) currentVideo);
		}

		// start age verification monitor
		startProgramRatingMonitorIfNeeded(media);

		trackVideoPlay2(item);
	}

	// controlled by user preference
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupSystemUiListener() {
		// Re-run on every onStart, so a changed preference takes effect on return. When enabled, a
		// visibility of exactly 0, meaning all system bars shown, brings the player controls back;
		// other values do nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("auto_hide_navigation_bar", false)) {

				getWindow()
						.getDecorView()
						.setOnSystemUiVisibilityChangeListener(
								new View.OnSystemUiVisibilityChangeListener() {

									@Override
									public void onSystemUiVisibilityChange(
											int visibility) {
										if (visibility == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {

										} else if (visibility == 0) {
											playerFragment
													.showPlayerControl();
										}
									}
								});
			} else {
				getWindow().getDecorView()
						.setOnSystemUiVisibilityChangeListener(null);
			}
		}
	}

	private void updatePlaybackState() {

		PlayerConfig config = getIntent().getExtras().getParcelable(
				"com.eldelin.fuugo.core.extras.id.player.config");

		// Controls are hidden when pause is not allowed, or when subtitles are shown; only the
		// remaining case shows them.
		if (!config.isAllowPause()) {
			playerFragment.hidePlayerControl();
		} else if (config.isShowSubtitles()) {
			playerFragment.hidePlayerControl();
		} else {
			playerFragment.showPlayerControl();
		}
	}

	// ///////
	// /////// USER ACTIONS
	// ///////

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// MENU is consumed without reaching super; BACK and ESCAPE reach super and are reported
		// handled, so the back action itself happens on key up.
		if (keyCode != KeyEvent.KEYCODE_MENU) {
			super.onKeyDown(keyCode, event);
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE:
				break;
			default:
				handled = false;
				break;
			}
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		super.onKeyDown(keyCode, event);
		// Select keys and MENU report handled only when they revealed hidden controls; BACK and
		// ESCAPE go to onBackPressed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_MENU:
			boolean isVisible = playerFragment.isPlayerControlVisible();
			if (!isVisible) {
				playerFragment.showPlayerControl();
			}
			handled = !isVisible;
			break;

		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE:
			handled = true;
			onBackPressed();
			break;
		}
		return handled;
	}

	// ////
	// EPG //////
	// ////

	@Override
	public void onEpgButtonClick() {
		onShowEpgClick(null);
	}

	public void onShowEpgClick(View v) {
		Log.i("PlayerActivity", "onShowEpgClick()");

		// The fragment tag ensures only one EPG dialog is shown at a time.
		if (getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.epg.vertical") == null) {
			// True when the "keep_playback_on_background" preference is off; then playback pauses
			// while the dialog is open and is resumed through onLocalPlayerSelected on dismiss.
			final boolean shouldResume = !PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("keep_playback_on_background", false);

			if (shouldResume) {
				playerFragment.pauseVideo();
			}

			// The dialog receives the current mediaItems list.
			final EpgDialog epgDialog = EpgDialog.newInstance(mediaItems,false);
			epgDialog.setListener(new EpgDialog.EpgSelectionListener() {

				@Override
				public void onSelectionMade() {
					epgDialog.dismiss();
				}

				@Override
				public void onDismiss(DialogInterface dialog) {
					Log.i("PlayerActivity", "onDismiss() - epg dismissed with reason: "
							+ getCloseReason());

					if (shouldResume) {
						playerFragment.onLocalPlayerSelected();
					}

					PlayerActivity.this.openSection("com.eldelin.fuugo.core.tag.epg.vertical");

					// Only a livestream choice switches playback, using the chosen program's
					// numeric id; other close reasons just resume.
					if (getCloseReason() == CloseReason.LIVESTREAM_SELECTED) {
						ContentItem selectedProgram = getSelectedProgram();
						if (selectedProgram != null) {
							Log.i("PlayerActivity", "... request playback for: "
									+ selectedProgram);

							playerFragment.selectVideoById(getSelectedProgram()
									.getNumericId());
						}
					}
				}

			});
			// pass current program to epg dialog
			epgDialog.setSelectedProgram(this
					.findMediaItemForVideo(currentVideo));
			// Shown under the same tag that the check above looks for.
			epgDialog.show(getSupportFragmentManager(),
					"com.eldelin.fuugo.core.tag.epg.vertical");

		} else {
			Log.i("PlayerActivity", "... EpgDialog already created!");
		}
	}

	/**
	 * Matches the video's id against each item's numeric id; a null video or no match logs a
	 * warning and returns null.
	 */
	private ContentItem findMediaItemForVideo(MediaItem item) {
		if (item != null) {
			for (ContentItem candidate : mediaItems) {
				if (candidate.getNumericId() == item.getId()) {
					return candidate;
				}
			}
		}
		Log.w("PlayerActivity",
				"getMediaItemForVideo() - unable to find MediaItem for: "
						+ item);
		return null;
	}

	/**
	 * Reverse of the lookup above, over videos; returns null silently when nothing matches.
	 */
	private MediaItem findVideoForMediaItem(ContentItem item) {
		for (MediaItem candidate : videos) {
			if (candidate.getId() == item.getNumericId()) {
				return candidate;
			}
		}
		return null;
	}

	// ///////
	// /////// SOCIAL SHARING
	// ///////

	@Override
	public void showMessage(String body) {
		// Each of the three sharing callbacks below pairs the body with the default sharing
		// subject and hands it to a different share method.
		String subject = getResources().getString(
				R.string.sharing_default_subject);
		shareTwitter(subject, body);
	}

	@Override
	public void showDialog(String body) {
		String subject = getResources().getString(
				R.string.sharing_default_subject);
		shareFacebook(subject, body);
	}

	@Override
	public void openUrl(String body) {
		String subject = getResources().getString(
				R.string.sharing_default_subject);
		shareText(subject, body);
	}

	@Override
	public void onModuleSelected(ModuleController item) {
		// Starts the auth activity for the chosen module; the outcome arrives in onAuthResult or
		// onAuthCanceled.
		launchAuthActivity(item);
	}

	@Override
	protected void onAuthResult(ModuleController item) {
		this.playerFragment.onChromecastUpdate();
	}

	@Override
	protected void onAuthCanceled() {
		Log.i("PlayerActivity", "onSocialProviderAuthorizationCanceled()");
		// Suppresses auto-start of the next loaded content only; the flag is restored after that
		// load.
		autoPlay = false;
	}

	@Override
	public void onContentItemSelected(ContentItem item) {
		// The int numeric id is widened to long for the profile call.
		openTwitterProfile((long) item.getNumericId());

	}

	@Override
	public void onError(MediaItem item, int offset, String info) {
		this.trackOctoshapeError(item, offset, info);
	}

	@Override
	public int getStreamQuality(MediaItem item) {
		// Reads the matching item's PROGRESS property, defaulting to 0 when the property or the
		// item is missing.
		ContentItem media = findMediaItemForVideo(item);
		return (media != null) ? media.getIntProperty(
				ContentItem.MetadataKey.PROGRESS, 0) : 0;
	}

	/* PLAYBACK CONTROLLER CALLBACKS */

	// loadMoreIfPossible for playlists
	@Override
	public void onPauseClicked() {
		// Each pause click may append more playlist items.
		loadMoreIfPossible2();
	}

	private void loadMoreIfPossible2() {

		Section section = playerFragment.getSection();
		// Only load-more selectors can grow; canOpen decides whether another page may be
		// requested.
		if (section instanceof LoadMoreSection) {

			ContentItem container = ((LoadMoreSection) section).getContainer();
			initLoaderIfNeeded2();
			if (moreItemsLoader.canOpen(container)) {
				Log.i("PlayerActivity", "loadMoreIfPossible() - " + container);
				moreItemsLoader.openSection(container);
			}
		}

	}

	// configure section loader for playlist selector
	private void initLoaderIfNeeded2() {

		// Creates the loader and its listener once. On each loaded container the section items are
		// replaced, and mediaItems and videos are replaced only if video creation succeeds.
		if (moreItemsLoader == null) {
			Log.i("PlayerActivity", "initLoaderIfNeeded()");
			moreItemsLoader = new MediaItemLoader();
			moreItemsListener = new SectionSelectionListener() {

				@Override
				public void onSectionSelected(SectionSelectionListener caller,
						ContentItem item, boolean animated) {

					// Loaded items that are not containers are ignored.
					if (item instanceof ContentContainer) {

						ContentContainer container = (ContentContainer) item;
						Log.i("PlayerActivity", "onLoaded() - loading more finished: "
								+ container + ", size: "
								+ container.getChildren().size());

						Vector<ContentItem> mediaItems = container.getChildren();
						playerFragment.getSection().setItems(mediaItems);

						try {
							Vector<MediaItem> videos = createVideos3(mediaItems);
							PlayerActivity.this.mediaItems = mediaItems;
							PlayerActivity.this.videos = videos;
							// The fragment is told about the new video list after the fields are
							// updated.
							playerFragment.onVideosLoaded(videos);
						} catch (PlayerException e) {
							e.printStackTrace();
						}
					}

				}

			};

			// Registered here once; onStop removes it and onStart adds it again.
			moreItemsLoader.addListener(moreItemsListener);

		}
	}

	private void stopLoaderIfPossible2() {
		if (moreItemsLoader != null) {
			Log.i("PlayerActivity", "stopLoaderIfPossible()");
			// The loader object is kept, so isLoaderActive stays true after onStop.
			moreItemsLoader.reload();
			moreItemsLoader.removeListener(moreItemsListener);
		}
	}

	// ///////
	// /////// USER ACTIONS
	// ///////

	@Override
	public void authorize(MediaItem item, SubscriptionListener listener) {
		// Pending interruptible tasks are cancelled before authorizing; the ContentItem passed on
		// may be null if the video has no match.
		cancelAllInterruptibles2();
		authorize3(findMediaItemForVideo(item), listener);
	}

	@Override
	public void onPostAuthorization(SubscriptionStatus status, MediaItem item,
			long position) {

		// Denial statuses stop playback before the base handling runs.
		stopPlaybackIfNeeded(status);

		DataAddress address = this.getDataAddressFromIntent();
		// Keeps the intent's page and section but points at the authorized item. Example: page 4,
		// section 2 and item id 17 give address (4, 2, 17).
		DataAddress next = DataAddress.create(address.getPageId(),
				address.getSectionId(), item.getId());

		this.onPostAuthorization2(status, next, position);
	}

	private void stopPlaybackIfNeeded(SubscriptionStatus status) {
		// Ten denial statuses stop playback; any other status, such as AGE_VERIFICATION_PASS,
		// leaves it running.
		if (status == SubscriptionStatus.TRIAL_PERIOD_HAS_EXPIRED
				|| status == SubscriptionStatus.SUBSCRIPTION_REQUIRED
				|| status == SubscriptionStatus.INVALID_USER
				|| status == SubscriptionStatus.ERROR
				|| status == SubscriptionStatus.AGE_VERIFICATION_REQUIRED
				|| status == SubscriptionStatus.AGE_VERIFICATION_BLOCKED
				|| status == SubscriptionStatus.AGE_VERIFICATION_RESTRICTED
				|| status == SubscriptionStatus.AGE_VERIFICATION_UNKNOWN_AGE
				|| status == SubscriptionStatus.GEO_BLOCKED
				|| status == SubscriptionStatus.APP_UPDATE_REQUIRED) {
			Log.i("PlayerActivity", "stopPlaybackIfNeeded() -  stopping playback due to insufficient rights: "
							+ status);

			playerFragment.stopPlayback3();
		}

	}

	@Override
	protected void onDataAddressLoaded(DataAddress address) {
		// Switches playback to the address's content id within the current list.
		playerFragment.selectVideoById(address.getContentId());
	}

	// ///
	// CHROMECAST
	// //

	@Override
	protected void showMiniEpgDialog() {
		// Switches to the cast player: it reuses the tagged cast fragment or adds a new one to the
		// resizer container, and hides a visible local fragment.
		Log.i("PlayerActivity", "setRemotePlayerFragment()");
		Fragment castPlayerFragment = getSupportFragmentManager()
				.findFragmentByTag("com.eldelin.fuugo.core.tag.remote.player");

		if (castPlayerFragment == null) {
			Log.i("PlayerActivity", "... creating new CastPlayerFragment");

			castPlayerFragment = CastPlayerFragment.newInstance();

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_resizer,
							castPlayerFragment, "com.eldelin.fuugo.core.tag.remote.player")
					.commit();

		}

		Fragment nativePlayerFragment = getSupportFragmentManager()
				.findFragmentByTag("com.eldelin.fuugo.core.tag.local.player");

		if (nativePlayerFragment != null && nativePlayerFragment.isVisible()) {
			Log.i("PlayerActivity", "... hide NativePlayerFragment");

			// Called on the previous playerFragment, before the field is reassigned below, so the
			// local player learns it is being replaced.
			playerFragment.onRemotePlayer();
			getSupportFragmentManager().beginTransaction()
					.hide(nativePlayerFragment).commit();
		}

		// From here on every playerFragment call goes to the cast fragment, including the stream
		// source setup.
		playerFragment = (CastPlayerView) castPlayerFragment;

		configureStreamSource(((PlayerConfig) getIntent().getExtras()
				.getParcelable("com.eldelin.fuugo.core.extras.id.player.config")).getSource());

		// A fragment reused in hidden state is shown again.
		if (castPlayerFragment.isHidden()) {
			Log.i("PlayerActivity", "... show CastPlayerFragment");
			getSupportFragmentManager().beginTransaction().show(castPlayerFragment).commit();
		}
	}

	@Override
	protected void onRemoteVideoChanged(MediaItem item) {
		// The cast fragment gets the changed video together with the full list.
		playerFragment.updateVideos(item, videos);
	}

	@Override
	public void setFullscreen(boolean value) {
		// Switches to the local player: it hides a visible cast fragment and reuses or creates the
		// tagged local fragment. The value only decides whether playback starts immediately.
		Log.i("PlayerActivity", "setLocalPlayerFragment() - " + value);

		Fragment castPlayerFragment = getSupportFragmentManager()
				.findFragmentByTag("com.eldelin.fuugo.core.tag.remote.player");

		if (castPlayerFragment != null && castPlayerFragment.isVisible()) {

			Log.i("PlayerActivity", "... hide CastPlayerFragment");
			getSupportFragmentManager().beginTransaction()
					.hide(castPlayerFragment).commit();
		}

		Fragment nativePlayerFragment = getSupportFragmentManager()
				.findFragmentByTag("com.eldelin.fuugo.core.tag.local.player");

		if (nativePlayerFragment == null) {

			String source = ((PlayerConfig) getIntent().getExtras()
					.getParcelable("com.eldelin.fuugo.core.extras.id.player.config")).getSource();

			// The four native sources get a NativePlayerFragment and the two YouTube sources get a
			// YouTubePlayerFragment; the source was already validated in getChannelType.
			if (source.equals("com.eldelin.fuugo.core.player.context.octo.hls.vod")
					|| source.equals("com.eldelin.fuugo.core.player.context.octo.hls.live")
					|| source.equals("com.eldelin.fuugo.core.player.context.media.player.live")
					|| source.equals("com.eldelin.fuugo.core.player.context.media.player.vod")) {
				Log.i("PlayerActivity", "... create new NativePlayerFragment");
				nativePlayerFragment = NativePlayerFragment.newInstance();
			} else if (source.equals("com.eldelin.fuugo.core.player.context.youtube.live")
					|| source.equals("com.eldelin.fuugo.core.player.context.youtube.vod")) {
				Log.i("PlayerActivity", "... create new YouTubePlayerFragment");
				nativePlayerFragment = YouTubePlayerFragment.create();
			}

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_resizer,
							nativePlayerFragment, "com.eldelin.fuugo.core.tag.local.player")
					.commit();
		} else if (nativePlayerFragment.isHidden()) {

			Log.i("PlayerActivity", "... show NativePlayerFragment");
			getSupportFragmentManager().beginTransaction()
					.show(nativePlayerFragment).commit();
		}

		// Settings and stream source are applied to the newly assigned fragment on every switch.
		playerFragment = (CastPlayerView) nativePlayerFragment;

		// reinitialize player
		setupPlayerOptions();

		configureStreamSource(((PlayerConfig) getIntent().getExtras()
				.getParcelable("com.eldelin.fuugo.core.extras.id.player.config")).getSource());

		// update data for view
		if (value) {
			// onCreate passes false, so the first start comes from showLoadedItem or showSection
			// once content is resolved.
			playerFragment.startWhenReady(selectorContent, currentVideo, videos);
		}

		// The video list is synced whether or not playback was started.
		playerFragment.updateVideos(currentVideo, videos);
	}

	/**
	 * Settings are rebuilt from the intent config with flag B set.
	 */
	private void setupPlayerOptions() {
		PlayerConfig config = getIntent().getExtras().getParcelable(
				"com.eldelin.fuugo.core.extras.id.player.config");

		PlayerSettings settings = new PlayerSettings();
		settings.setPlayerConfig(config);
		settings.setFlagB(true);

		playerFragment.setPlayerSettings(settings);
	}

	@Override
	protected void onPayWallAuthenticationSucceeded2() {
		Log.i("PlayerActivity", "onPayWallAuthenticationSucceeded()");
		// Lets the fragment retry the playback that the pay wall interrupted.
		this.playerFragment.setRetryPlayback(true);
	}

	@Override
	protected void onPayWallAuthenticationCanceled2(Intent intent) {
		this.playerFragment.setRetryPlayback(false);
		// The dialog is shown from a posted Runnable; accepting re-enables retry, rejecting only
		// dismisses it.
		handler.post(new Runnable() {

			@Override
			public void run() {
				final SimpleDialogFragment fragment = new SimpleDialogFragment.SimpleDialogBuilder()
						.setHeader(
								PlayerActivity.this
										.getResources()
										.getString(
												R.string.unable_to_play))
						.setBody(
								PlayerActivity.this.getResources().getString(
										R.string.authorization_required_title))
						.setSize(0).build();
				fragment.createInstance(new DialogActionListener() {

					@Override
					public void onReject() {
						fragment.dismiss();
					}

					@Override
					public void onAccept() {
						fragment.dismiss();
						PlayerActivity.this.playerFragment
								.setRetryPlayback(true);
					}
				});
				fragment.show(PlayerActivity.this.getSupportFragmentManager(),
						"com.eldelin.fuugo.core.tag.simple.dialog");
			}
		});
	}

	// ///////
	// /////// PAGE SPECIFIC
	// ///////

	@Override
	protected DataAddress getDataAddress(int selectedId) {
		// Keeps the intent's page and section and swaps in the given item id.
		DataAddress address = this.getDataAddressFromIntent();
		return DataAddress.create(address.getPageId(), address.getSectionId(),
				selectedId);
	}

	@Override
	protected ContentItem getSelectedMediaItem() {
		return findMediaItemForVideo(currentVideo);
	}

	// enable program rating monitor
	private void startProgramRatingMonitorIfNeeded(ContentItem item) {
		// Runs only for EPG channels with age verification enabled; stopping first ensures only
		// one monitor chain is queued before the immediate first check.
		if (item instanceof EpgChannel
				&& getMobileApplication().getUserService().isAgeVerificationEnabled()) {
			stopProgramRatingMonitor2();
			Log.i("PlayerActivity", "startProgramRaringMonitorIfNeeded()");
			handler.post(new ProgramRatingMonitor());
		}
	}

	private void stopProgramRatingMonitor2() {
		Log.i("PlayerActivity", "stopProgramRatingMonitor()");
		// Removes every callback and message on the handler, not just monitor runs.
		handler.removeCallbacksAndMessages(null);
	}

	private void forgetAgeVerifyExpiryDate2() {
		// Clears the end date only when the current video maps to an EpgChannel.
		ContentItem media = findMediaItemForVideo(currentVideo);
		if (media instanceof EpgChannel) {
			Log.i("PlayerActivity", "forgetAgeVerifyExpiryDate() - " + media);
			((EpgChannel) media).setEndDate((Date) null);
		}
	}

	/**
	 * Each run checks the rating of whatever currentVideo is at that moment; the callback decides
	 * whether another run is scheduled.
	 */
	private class ProgramRatingMonitor implements Runnable {

		@Override
		public void run() {
			checkProgramRating2();
		}

		// request age verify info
		// if it did not pass, then resume playback with the new status
		private void checkProgramRating2() {
			// May pass null to checkAge when currentVideo has no matching ContentItem.
			ContentItem media = findMediaItemForVideo(currentVideo);
			getMobileApplication().getUserService().checkAge(media,
					new AgeVerificationCallback() {

						@Override
						public void onResult(SubscriptionStatus status) {
							// A passing check re-posts itself every 60000 ms (one minute). Any
							// other status ends the loop and is routed through onPostAuthorization
							// with the current position.
							if (status != SubscriptionStatus.AGE_VERIFICATION_PASS) {
								Log.i("PlayerActivity",
										"checkProgramRating() - Program rating has changed!");
								onPostAuthorization(status, currentVideo,
										playerFragment.getCurrentPosition());
							} else {
								// schedule next check
								handler.postDelayed(
										ProgramRatingMonitor.this,
										60000L);
							}
						}
					});
		}

	}

    @Override
    protected void onAgeVerificationPassed(ContentItem content, long position) {
        // Maps the content back to its video and resumes at the given position; does nothing if
        // the content is not in the current list.
        Log.i("PlayerActivity", "retryPlaybackWithoutAuthorization()");

        MediaItem video = findVideoForMediaItem(content);
        if (video != null) {
            this.playerFragment.resumeAt(video, position);
        }
    }

    @Override
    public boolean isAgeVerificationRequired() {
        // Reads the same user-service switch that gates the rating monitor.
        return getMobileApplication().getUserService().isAgeVerificationEnabled();
    }

    @Override
    public void verifyAgeWithSeekOffset(MediaItem item, int action, AgeVerificationCallback callback) {
        // Stops the monitor so that no periodic check overlaps this check, whose result goes
        // straight to the caller's callback.
        Log.i("PlayerActivity", "verifyAgeWithSeekOffset() - " + item + ", " + action);
        // stop monitor before seeking
        stopProgramRatingMonitor2();
        ContentItem media = findMediaItemForVideo(item);
        getMobileApplication().getUserService().checkAgeWithIndex(media, action, callback);
    }
}
