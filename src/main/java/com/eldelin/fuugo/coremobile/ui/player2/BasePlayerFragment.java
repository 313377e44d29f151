/*
 * Base fragment for a media player screen. It binds to the host activity's callback, messenger,
 * cast and age-verification interfaces in onAttach, finds the controller view and action bar in
 * onActivityCreated, and starts an analytics session when the key resource is non-empty. A
 * playback request from onItemSelected starts only once onStart has set started and autoPlay
 * allows it; the started and playbackRequested flags let either call come first. Seeks go through
 * doSeek2, which picks a session seek or a subclass seek from the selected quality's seek mode,
 * and a saved position is applied after URL resolution through seekPending. A Handler runs
 * HideControlsTask to hide the controls after 6000 ms.
 */
package com.eldelin.fuugo.coremobile.ui.player2;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ContentType;
import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.core.subscription.AgeVerificationCallback;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.BaseActivity;
import com.eldelin.fuugo.coremobile.MobileApplication;
import com.eldelin.fuugo.coremobile.R;
import com.eldelin.fuugo.coremobile.ui.curtainpages.Messenger;
import com.eldelin.fuugo.coremobile.ui.curtainpages.PlaybackControl;
import com.eldelin.fuugo.coremobile.ui.GestureListeners.PlayerEventsListener;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlayerParam;
import com.eldelin.fuugo.playback.model.PlayerParam.SeekMode;
import com.eldelin.fuugo.playback.model.PlayerSession;
import com.eldelin.fuugo.playback.model.QualityUrl;
import com.eldelin.fuugo.player.api.cast.CastPlayer;
import com.eldelin.fuugo.utils.TextHelper;
import com.syletra.Syletra;
import com.syletra.events.SyletraPlugin;
import com.b.a.player.PlayerProperties;

import java.util.Locale;
import java.util.Vector;

/**
 * Subclasses must implement showNoInternetDialogPlaceholder and may override the empty hooks; the
 * host activity must implement PlayerCallback, Messenger, CastPlayer and AgeVerifierHelper, or
 * onAttach throws.
 */
public abstract class BasePlayerFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener, PlayerEventsListener, PlayerView, com.eldelin.fuugo.playback.model.PlayerCallback {

	protected PlayerCallback callback;
	protected Messenger messenger;
	protected Syletra analytics;
	SyletraPlugin analyticsSession;

	private CastPlayer castController;
	private AgeVerifierHelper ageVerifier;
	private View actionBar;
	private PlayerController playerController;

	/**
	 * Null until showItems supplies one; without it startUrlResolving2 plays the selected quality
	 * URL directly and playAt does nothing.
	 */
	private PlayerSession session = null;
	/**
	 * Set by onItemChanged, cleared by onPause and onResume2, and reported by isPlaybackComplete.
	 */
	private boolean remotePlaying = false;
	private Vector<MediaItem> videos = new Vector<MediaItem>();
	protected MediaItem current = null;
	/**
	 * True between onStart and onStop; together with playbackRequested it decides whether onStart
	 * or onItemSelected begins playback.
	 */
	private boolean started = false;
	private boolean playbackRequested = false;
	/**
	 * Follows setVisibleState; while false, neither onStart nor onItemSelected starts playback.
	 */
	private boolean autoPlay = true;
	/**
	 * Set from isSeekable when state is saved or the fragment stops, or by
	 * continueWatchingFromLastPosition; resolveUrl2 consumes it once.
	 */
	private boolean restorePlayback = false;
	/**
	 * Last known playback position, in the milliseconds returned by the controller's seek
	 * position; it is saved to the bundle and used by the pending seek.
	 */
	private int position = 0;
	/**
	 * Set by seekToLastKnownPosition3 and cleared in notifyPlaybackStarted, which then seeks to
	 * position.
	 */
	private boolean seekPending = false;
	/**
	 * Decides whether setControlsVisible shows the action bar along with the controller.
	 */
	private boolean fullScreen = false;

	/**
	 * Posted on handler with a 6000 ms delay; removeCallbacksAndMessages(null) cancels it together
	 * with any other pending message.
	 */
	private HideControlsTask hideControlsTask = new HideControlsTask();
	private Handler handler = new Handler();
	/**
	 * True only after showControls and false after hideControls; it gates the auto-hide in
	 * setActive, onSingleTap and onStop2.
	 */
	private boolean hideEnabled = false;


	/**
	 * Given to deferPlayback; a subclass calls it once the item may start, and the base callback
	 * then runs playVideo.
	 */
	interface ReadyToPlayListener {
		void onReadyToPlay(MediaItem item);
	}

	//
	// life cycle
	//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("BasePlayerFragment2", "onCreate() - " + this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("BasePlayerFragment2", "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();
		actionBar = activity.findViewById(R.id.video_player_action_bar);

		// The controller must be found before the config checks below, because they hide it or its
		// view-mode button.
		initPlayerController2();
		initControlButtons();

		// check config
		PlayerConfig config = activity.getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
		// Immersive mode hides both the action bar and the controller from the start.
		if(config.isImmersive()) {
			actionBar.setVisibility(View.GONE);
			playerController.setVisibility(View.GONE);
		}

		if(!config.isShowSettings()) {
			View viewModeButton = playerController.findViewById(R.id.player_control_toggle_view_mode_button);
			viewModeButton.setVisibility(View.GONE);
		}

		String key = activity.getResources().getString(R.string.syletra_key);
		// Analytics is created only once per fragment instance, and only when the key resource is
		// non-empty.
		if(analytics == null && key != null && key.length() > 0) {
			analytics = new Syletra();
			analyticsSession = analytics.getPlugin();
			analyticsSession.attach(getActivity());
			// The callback gives 0 for buffer time, the controller duration via getHeight for
			// media time, the current seek position for wall clock, and null for the source name.
			analyticsSession.setCallback(new SyletraPlugin.SyletraCallback() {

				@Override
				public long getBufferTime() {
					return 0;
				}

				@Override
				public long getMediaTime() {
					return getHeight();
				}

				@Override
				public String getSourceName() {
					return null;
				}

				@Override
				public long getWallClock() {
					return getCurrentPosition2();
				}

			});
			// The session starts after the callback is set, so it can query the callback.
			analyticsSession.newSession();
		}
	}

	private final void initPlayerController2() {
		Log.i("BasePlayerFragment2", "initPlayerController()");
		FragmentActivity activity = getActivity();
		playerController = (PlayerController) activity.findViewById(R.id.player_control);
		playerController.setPlayerControllerListener(new PlaybackMonitor() {

			@Override
			public void attach() {
				// The position is captured before the asynchronous age check, so the seek uses the
				// value from the moment of the request even if the result arrives later.
				final int position = getCurrentPosition2();

				// Verification runs only when the host requires it and the item is age restricted;
				// current must be non-null here.
				if(ageVerifier.isAgeVerificationRequired() && current.getInfo().isAgeRestricted()) {
					ageVerifier.verifyAge(current, position, new AgeVerificationCallback() {

						@Override
						public void onResult(SubscriptionStatus status) {

							// if status == allow -> seek, otherwise handle access restrictions
							if(status == SubscriptionStatus.AGE_VERIFICATION_PASS) {
								doSeek2(position);
							
							} else {
								// Any status other than a pass goes back to the host along with
								// the item and the captured position.
								ageVerifier.onAgeVerificationResult(status, current, position);
							}

						}

					});

				} else {
					doSeek2(position);
				}
			}

			@Override
			public void release() {
				// Releasing the controller is reported to the host as a pause click.
				callback.onPauseClicked();
			}

			@Override
			public boolean isReady() {
				return BasePlayerFragment.this.isAutoPlayBlocked();
			}

			@Override
			public void setActive(boolean awaitingUserInteraction) {
				// While the user interacts, all pending hide tasks are cancelled; once the
				// interaction ends, a new hide is scheduled only if auto-hide is enabled.
				if(awaitingUserInteraction) {
					handler.removeCallbacksAndMessages(null);
				} else if(hideEnabled) {
					handler.postDelayed(hideControlsTask, 6000);
				}
				showNoInternetDialogPlaceholder();
			}

			@Override
			public int getState() {
				// Reports getPlayerPosition, which is 0 unless a subclass overrides it.
				return BasePlayerFragment.this.getPlayerPosition();
			}

			@Override
			public MediaItem getCurrentItem() {
				return current;
			}
		});
	}

	/**
	 * Any of these buttons may be missing from the layout; bindButtonIcons and the visibility
	 * checks accept null.
	 */
	private void initControlButtons() {
        // control buttons
        ImageButton infoIcon = (ImageButton) getActivity().findViewById(R.id.video_player_info_button);
        ImageButton rssIcon = (ImageButton) getActivity().findViewById(R.id.video_player_rss_button);
        ImageButton statsIcon = (ImageButton) getActivity().findViewById(R.id.video_player_stats_button);
        ImageButton commentIcon = (ImageButton) getActivity().findViewById(R.id.video_player_comments_button);
        ImageButton shareIcon = (ImageButton) getActivity().findViewById(R.id.video_player_share_button);

        bindButtonIcons(infoIcon, R.drawable.icon_info, R.drawable.icon_info_pressed);
        bindButtonIcons(rssIcon, R.drawable.icon_rss, R.drawable.icon_rss_pressed);
        bindButtonIcons(statsIcon, R.drawable.icon_stats, R.drawable.icon_stats_pressed);
        bindButtonIcons(commentIcon, R.drawable.logo_twitter, R.drawable.logo_twitter_pressed);
        bindButtonIcons(shareIcon, R.drawable.icon_share, R.drawable.icon_share_pressed);

        // twitter comments and share buttons

        boolean showTwitterComments = false;
        // The comments button stays only when the activity is a PlaybackControl whose isMuted
        // returns true; the share button also needs cfg_sharing_enabled. Other activities hide
        // both.
        boolean showShareButton = false;
        if(getActivity() instanceof PlaybackControl) {
        	showTwitterComments = ((PlaybackControl) getActivity()).isMuted();
        	showShareButton = getResources().getBoolean(R.bool.cfg_sharing_enabled);
    	}

        if(!showTwitterComments && commentIcon != null) {
        	commentIcon.setVisibility(View.GONE);
        }

    	if(!showShareButton && shareIcon != null) {
    		shareIcon.setVisibility(View.GONE);
    	}
	}

	/**
	 * Swaps to the pressed image on ACTION_DOWN and back to the normal image on ACTION_UP.
	 */
	private void bindButtonIcons(ImageButton button, int activeIcon, int pressedIcon) {
		if(button != null) {
			button.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						button.setImageResource(pressedIcon);
					} else if(event.getAction() == MotionEvent.ACTION_UP) {
						button.setImageResource(activeIcon);
					}
					// Returning false leaves the event unconsumed, so the button's own click
					// handling still runs.
					return false;
				}

			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("BasePlayerFragment2", "onAttach()");

		// Each of the four casts turns a missing interface into a ClassCastException that names
		// the required interface.
		try {
			callback = (PlayerCallback) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PlayerFragmentCallback2");
		}

		try {
			messenger = (Messenger) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement Messenger");
		}

		try {
			castController = (CastPlayer) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ChromeCaster");
		}

		try {
			ageVerifier = (AgeVerifierHelper) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AgeVerifierHelperr");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// A restore is flagged only when the current stream is seekable; the position comes from
		// the controller's seek bar.
		restorePlayback = isSeekable();
		outState.putBoolean("restore-playback", restorePlayback);

		position = getCurrentPosition2();
		outState.putInt("position", position);

		Log.i("BasePlayerFragment2", "onSaveInstanceState()");
		Log.i("BasePlayerFragment2", "... restore: " + restorePlayback);
		Log.i("BasePlayerFragment2", "... position: " + position);
	}

	/**
	 * Returns 0 when no item is selected; otherwise it returns the controller's seek position for
	 * current.
	 */
	private int getCurrentPosition2() {
		int position = 0;
		if(current != null) {
			position = playerController.getSeekPosition(current);
			Log.i("BasePlayerFragment2", "getCurrentPosition()");
			Log.i("BasePlayerFragment2", "... percentage: " + playerController.getCurrentPositionFromSeekBarAsPercentage());
			Log.i("BasePlayerFragment2", "... position in milliseconds: " + position);
			Log.i("BasePlayerFragment2", "... position: " + TextHelper.formatMillisHms(position));
		}
		return position;
	}

	/**
	 * Subclasses call this; a bundle without the restore key leaves the defaults unchanged, so a
	 * fresh start does not resume.
	 */
	protected void restoreInstanceState2(Bundle savedInstanceState) {
		if(savedInstanceState != null && savedInstanceState.containsKey("restore-playback")) {
			restorePlayback = savedInstanceState.getBoolean("restore-playback");
			position = savedInstanceState.getInt("position");
			Log.i("BasePlayerFragment2", "restoreInstanceState()");
			Log.i("BasePlayerFragment2", "... restore: " + restorePlayback);
			Log.i("BasePlayerFragment2", "... position: " + position);
		}
	}

	//
	// EVENTS
	//
	// -- Session
	//
	@Override
	public void showItems(final PlayerSession session, final Vector<MediaItem> videos) {
		// The playlist goes to the session only when one exists; otherwise it is only stored here.
		Log.i("BasePlayerFragment2", "init() - " + session + ", videos: " + videos.size());
		this.session = session;
		this.videos = videos;

		if(this.session != null) {
			this.session.setPlaylist(this.videos);
		}
	}

	@Override
	public void showItemsLegacy(final Vector<MediaItem> videos) {
		// do nothing
	}

	@Override
	public void onItemChanged(MediaItem item) {
		remotePlaying = true;
	}

	public void onVideoAuthorizationFailed() {
		Log.i("BasePlayerFragment2", "onVideoAuthorizationFailed()");
	}

	//
	// -- Playback
	//
	@Override
	public void onItemSelected(MediaItem item) {
		// Records the item, flags the request and resets the controller before the analytics
		// setup.
		Log.i("BasePlayerFragment2", "requestPlayback() - " + item);
		current = item;
		playbackRequested = true;

		if(playerController != null) {
			playerController.reset();
		}

		BaseActivity activity = (BaseActivity) getActivity();
		Context context = activity.getApplicationContext();
		String key = context.getResources().getString(R.string.syletra_key);

		// Analytics are only set up when a non-empty key is configured and analytics has already
		// been created in onActivityCreated, so analytics is present whenever this branch runs.
		if(analytics != null && key != null && key.length() > 0) {
			
			String appName = context.getResources().getString(R.string.app_name);
			String appVersion = "Undefined";
			try {
				appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch(Exception e) {
				// nop, default version
			}

			// userId keeps "Unknown" if any step fails; an exception from getMediaItem also leaves
			// itemWithMetadata null, so the metadata properties are skipped.
			String userId = "Unknown";
			ContentItem itemWithMetadata = null;
			try {
				itemWithMetadata = activity.getMediaItem(item.getId());
				userId = ((MobileApplication) activity.getApplication()).getAuthMode().getProvider().getSubscriberId();
			} catch(Exception e) {
				// nop, default user
			}

			String serverName = "Undefined";
			try {
				// Any exception while parsing the selected quality URL keeps "Undefined".
				serverName = Uri.parse(item.getSelectedQuality().url).getHost();
			} catch(Exception e) {
				// nop, default server name
			}

			SyletraPlugin plugin = analytics.getPlugin();
			PlayerProperties props = new PlayerProperties()
				.put("customerKey", key)
				.put("userId", userId)
				.put("userEmail", userId)
				.put("platformName", "Android")
				.put("applicationName", appName)
				.put("applicationVersion", appVersion)
				.put("playerPlatformVersion", "MediaPlayer")
				.put("streamingServerName", serverName);

			if(itemWithMetadata != null) {
				// Live items send "t" and also report a channel ID and name taken from the same
				// textual ID and title; all other items send "f".
				boolean isLive = itemWithMetadata.getType() == ContentType.LIVESTREAM;
				String title = itemWithMetadata.getProperty(MetadataKey.TITLE);
				props.put("live", isLive ? "t" : "f")
					.put("thumbnailImage", itemWithMetadata.getImageUrl2(ImageType.THUMBNAIL))
					.put("movieId", itemWithMetadata.getProperty(MetadataKey.TEXTUAL_ID))
					.put("movieName", title);

				if(isLive) {
					props.put("liveChannelID", itemWithMetadata.getProperty(MetadataKey.TEXTUAL_ID))
						.put("liveChannelName", title);
				}
			}

			// Properties are set before initialize so the plugin starts with them.
			plugin.setProperty(props);
			plugin.initialize();
		}

		if(started) {
			if(autoPlay) {
				// deferPlayback does nothing by default, so on this path playback starts only if a
				// subclass override calls the listener.
				deferPlayback(current, new ReadyToPlayListener() {

					@Override
					public void onReadyToPlay(MediaItem item) {
						Log.i("BasePlayerFragment2", "onReadyToPlay() - " + item);
						playVideo(item);
					}

				});
			} else {
				Log.i("BasePlayerFragment2", "... auto play not enabled");
			}
		} else {
			Log.i("BasePlayerFragment2", "... not ready yet. Waiting for onStart()");
		}
	}

	protected void deferPlayback(MediaItem item, ReadyToPlayListener listener) {
		// do nothing by default
	}

	@Override
	public void setVisibleState(boolean isVisibleToUser) {
		autoPlay = isVisibleToUser;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("BasePlayerFragment2", "onStart()");

		// Registers as a session listener on every start, matching the removal in onStop.
		started = true;
		if(session != null) {
			session.addListener(this);
		}

		if(playbackRequested) {
			if(autoPlay) {
				// Unlike onItemSelected, this path calls playVideo directly with no deferral.
				playVideo(current);
			} else {
				Log.i("BasePlayerFragment2", "... auto play not enabled");
			}
		} else {
			Log.i("BasePlayerFragment2", "... not ready yet. Waiting for requestPlayback()");
		}
	}

	protected void playVideo(MediaItem item) {
		Log.i("BasePlayerFragment2", "play() - " + item);
		// The base implementation tells the host about current and refreshes the seek bar for it.
		callback.onRemoved(current);
		playerController.updateSeekBar(current);
	}

	//
	// -- Fragment
	//
	@Override
	public void onPause() {
		super.onPause();
		remotePlaying = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing both flags makes the next onStart wait for a new onItemSelected;
		// restorePlayback is recomputed so the next resolveUrl2 resumes when the stream is
		// seekable.
		started = false;
		playbackRequested = false;

		restorePlayback = isSeekable();
		if(session != null) {
			session.removeListener(this);
		}
	}

	//
	// resolving URL, seeking, jumping
	//
	private boolean isSeekable() {
		// False with no item or with no params; otherwise true for any seek mode except
		// NOT_SEEKABLE, e.g. BACKEND gives true. The selected quality must be non-null.
		boolean isSeekable = false;
		if(current != null) {
			QualityUrl streamUrl = current.getSelectedQuality();
			if(streamUrl.hasParams()) {
				isSeekable = streamUrl.getParams().getSeekMode() != SeekMode.NOT_SEEKABLE;
			}
		}
		return isSeekable;
	}

	protected final void resolveUrl2(MediaItem item) {
		Log.i("BasePlayerFragment2", "resolveUrl()");
		// The flag is consumed here so a restore happens once. The later URL resolution then runs
		// through seekToLastKnownPosition3, which sets seekPending so the saved position is
		// applied in notifyPlaybackStarted.
		if(restorePlayback) {
			restorePlayback = false;
			Log.i("BasePlayerFragment2", "... resuming playback by seeking to last known position");
			seekToLastKnownPosition3();

		} else {
			startUrlResolving2(item);
		}
	}

	private void startUrlResolving2(MediaItem item) {
		String tokenizerUrl = getContext().getString(R.string.file_tokenizer_url);
		// The tokenizer URL is only logged here.
		if(tokenizerUrl != null) {
			Log.i("BasePlayerFragment2", "startUrlResolving() - using tokenizer");
		}

		if(session != null) {
			Log.i("BasePlayerFragment2", "startUrlResolving()");
			session.playVideo(item);
		} else {
			Log.i("BasePlayerFragment2", "startUrlResolving() - no Session available");
			// With no session, playback starts straight from the selected quality URL, with
			// duration 0 and a null last argument.
			onPlaybackStart(item, Uri.parse(item.getSelectedQuality().url), 0L, null);
		}
	}

	protected final void continueWatchingFromLastPosition() {
		// position is always overwritten, but a restore is flagged only when the value is above 0;
		// 0 leaves restorePlayback as it was.
		position = callback.indexOf(current);
		if(position > 0) {
			Log.i("BasePlayerFragment2", "continueWatchingFromLastKnownPosition() - " + position);
			restorePlayback = true;
		}
	}

	protected final void castPlayback(MediaItem current, Uri playbackUri, long mediaDuration) {
		// chromecast, if available
		if(!MobileApplication.isRunningOnTv2(getActivity())) {
			if(getResources().getBoolean(R.bool.cfg_chromecast_enabled)) {
				// The start point comes from the field's seek position, while the catalog lookup
				// below uses the parameter, which shadows the field.
				int seekTo = playerController.getSeekPosition(this.current);
				// Only when the seek bar is at 0 and smart memory is enabled does the saved
				// PROGRESS property of the catalog item, default 0, give the start point.
				if(seekTo == 0 && getResources().getBoolean(R.bool.cfg_smart_memory_enabled)) {
					BaseActivity activity = (BaseActivity) getActivity();
					ContentItem item = activity.getMediaItem(current.getId());
					if(item != null && item.containsChild(MetadataKey.PROGRESS)) {
						seekTo = item.getIntProperty(MetadataKey.PROGRESS, 0);
					}
				}
				castController.load2(current, playbackUri, seekTo, mediaDuration);
			}
		}
	}

	@Override
	public void onSingleTap() {
		PlayerConfig config = getActivity().getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
		// Taps are ignored in immersive mode and while auto-hide is disabled; otherwise they
		// toggle the controls, and a shown controller gets a fresh 6000 ms hide timer.
		if(!config.isImmersive() && hideEnabled) {
			Log.i("BasePlayerFragment2", "onSingleTap()");
			if(isShowing()) {
				setControlsVisible(false);
				handler.removeCallbacksAndMessages(null);
			} else {
				setControlsVisible(true);
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(hideControlsTask, 6000);
			}
		}
	}

	@Override
	public void onDoubleTap2() {
		// do nothing
	}

	@Override
	public void onSwipeRight() {
		// do nothing
	}

	@Override
	public void onSwipeLeft() {
		// do nothing
	}

	@Override
	public void onSwipeUp() {
		// do nothing
	}

	@Override
	public void onSwipeDown() {
		// do nothing
	}

	private class HideControlsTask implements Runnable {

		@Override
		public void run() {
			// While the user drags the seek bar, the task reposts itself every 6000 ms until
			// tracking ends.
			if(!playerController.isTracking()) {
				setControlsVisible(false);
			} else {
				// try again later
				handler.postDelayed(this, 6000);
			}
		}

	}

	//
	// -- player state
	//
	@Override
	public void showControls() {
		Log.i("BasePlayerFragment2", "setFullScreen()");
		PlayerConfig config = getActivity().getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
		// fullScreen comes from the config's auto-hide setting; auto-hide is enabled and any
		// pending hide is replaced by a new one.
		fullScreen = config.isAutoHide();
		hideEnabled = true;
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(hideControlsTask, 6000);
		setInitialControlVisibility(config);
		playerController.setFullScreen();
	}

	@Override
	public void hideControls() {
		Log.i("BasePlayerFragment2", "setDetailScreen()");
		// Turns auto-hide off, cancels pending hides and forces the controls visible; because
		// fullScreen is true, the action bar shows as well.
		fullScreen = true;
		hideEnabled = false;
		handler.removeCallbacksAndMessages(null);
		setControlsVisible(true);
		playerController.setDetailScreen();
	}

	@Override
	public final boolean isShowing() {
		// INVISIBLE and GONE both count as not showing.
		return playerController.getVisibility() == View.VISIBLE;
	}

	//
	// -- video playback
	//
	protected void playAt(MediaItem item, long position) {
		// Requires a session; subclasses get onSeekPosition before the session is asked to play at
		// that position.
		if(session != null) {
			onSeekPosition(position);
			session.playVideoAt(item, position);
		}
	}

	/**
	 * Default empty implementation.
	 */
	protected void onSeekPosition(long position) {
		// do nothing
	}

	/**
	 * Default empty implementation.
	 */
	protected void onSeekVideo(MediaItem item, long position) {
		// do nothing
	}

	/**
	 * Default empty implementation.
	 */
	@Override
	public void hideLoadingScreen() {
		// do nothing
	}

	protected int getPlayerPosition() {
		return 0;
	}

	protected boolean isAutoPlayBlocked() {
		return false;
	}

	//
	// HELPERS
	//
	@Override
	public Fragment getFragment() {
		return this;
	}

	/**
	 * Subclasses call this when playback begins: the host and analytics are told, then a pending
	 * seek is applied once, or the seek bar is refreshed instead.
	 */
	protected final void notifyPlaybackStarted() {
		Log.i("BasePlayerFragment2", "notifyPlaybackStarted()");
		
		callback.onSelected(current);
		if(analyticsSession != null) {
			analyticsSession.onPlayerReady();
			analyticsSession.onPlay();
		}

		if(seekPending) {
			seekPending = false;
			doSeek2(position);
		} else {
			playerController.updateSeekBar(current);
		}
	}

	private void refreshControls() {
		if(isShowing()) {
			playerController.updateSeekBar(current);
		}
	}

	protected final void updateDuration(long duration) {
		if(current != null) {
			// Streams with params go to the native backend path; the rest set the controller
			// duration. With no current item the duration is dropped.
			if(current.getSelectedQuality().hasParams()) {
				updateNativeBackEndDuration2(duration);
			} else {
				setPlayerDuration(duration);
			}
		}
	}

	private void updateNativeBackEndDuration2(long duration) {
		PlayerParam p = current.getSelectedQuality().getParams();
		// Only the NATIVE seek mode stores the duration, via setSeekPosition on the params; a
		// value of 0 or less is only logged.
		if(p.getSeekMode() == SeekMode.NATIVE) {
			if(duration > 0) {
				Log.i("BasePlayerFragment2", "updateNativeBackEndDuration() - " + duration);
				p.setSeekPosition(duration);
				refreshControls();
			} else {
				Log.w("BasePlayerFragment2", "updateNativeBackEndDuration() - WARNING - invalid duration!");
			}
		}
	}

	private void setPlayerDuration(long duration) {
		// A duration of 0 or less is not applied; the log names a missing end tag in the playlist
		// as one cause.
		if(duration > 0) {
			playerController.setNativeDuration(duration);
			refreshControls();

		} else {
			Log.w("BasePlayerFragment2", "updateNativeDuration() - WARNING - invalid duration: missing #EXT-X-ENDLIST in .m3u8 -file?");
		}
	}

	private void seekToLastKnownPosition3() {
		if(current != null) {
			Log.i("BasePlayerFragment2", "seekToLastKnownPosition() - " + position);
			// Setting seekPending before resolution lets notifyPlaybackStarted seek to position
			// once playback begins.
			seekPending = true;
			startUrlResolving2(current);
		}
	}

	private void doSeek2(int toPosition) {
		if(current != null) {
			Log.i("BasePlayerFragment2", "doSeek()");
			QualityUrl streamUrl = current.getSelectedQuality();
			// BACKEND asks the session to play at the position; NATIVE, or a stream without
			// params, goes to the subclass through onSeekVideo; NOT_SEEKABLE does nothing.
			if(streamUrl.hasParams()) {
				if(streamUrl.getParams().getSeekMode() == SeekMode.BACKEND) {
					Log.i("BasePlayerFragment2", "... backend seek");
					playAt(current, toPosition);

				} else if(streamUrl.getParams().getSeekMode() == SeekMode.NATIVE) {
					Log.i("BasePlayerFragment2", "... native seek");
					onSeekVideo(current, toPosition);
				}
			} else {
				Log.i("BasePlayerFragment2", "... native seek");
				onSeekVideo(current, toPosition);
			}
		}
	}

	protected void setControlsVisible(boolean visible) {
		Log.i("BasePlayerFragment2", "setPlayerControlVisible() - " + visible);
		// Animations run only when the controller's visibility actually changes; the action bar is
		// shown only in fullScreen.
		if(visible) {
			if(playerController.getVisibility() != View.VISIBLE) {
				playerController.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.transition_in_from_bottom));
				playerController.setVisibility(View.VISIBLE);
			}
			if(fullScreen) {
				actionBar.setVisibility(View.VISIBLE);
			} else {
				actionBar.setVisibility(View.GONE);
			}

		} else {
			if(playerController.getVisibility() == View.VISIBLE) {
				playerController.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.transition_out_from_top));
				playerController.setVisibility(View.INVISIBLE);
			}
			// In fullScreen a visible action bar animates out to INVISIBLE; in every other case it
			// is set to GONE.
			if(fullScreen && actionBar.getVisibility() == View.VISIBLE) {
				actionBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.transition_out_from_bottom));
				actionBar.setVisibility(View.INVISIBLE);
			} else {
				actionBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onStart2() {
		Log.i("BasePlayerFragment2", "stop()");
		// Stops hide timers and controller updates, then gives up audio focus.
		handler.removeCallbacksAndMessages(null);
		playerController.cancelUpdates();
		abandonAudioFocus3();
	}

	@Override
	public void setLoading(boolean loading) {
		// Loading shows the controls and schedules a hide; not loading hides them and cancels
		// pending hides.
		setControlsVisible(loading);
		handler.removeCallbacksAndMessages(null);
		if(loading) {
			handler.postDelayed(hideControlsTask, 6000);
		}
	}

	@Override
	public void onStop2() {
		// Restarts the hide countdown, but only while auto-hide is enabled.
		if(hideEnabled) {
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(hideControlsTask, 6000);
		}
	}

	@Override
	public void setScale(int offset) {
		// Resets the hide timer, moves the seek bar by offset, then seeks to the resulting
		// position through doSeek2.
		onStop2();
		if(current != null) {
			Log.i("BasePlayerFragment2", "jump() - " + offset);
			playerController.seekBy(offset);
			doSeek2(playerController.getSeekPosition(current));
		}
	}

	@Override
	public void onResume2() {
		Log.i("BasePlayerFragment2", "onRemotePlayer()");
		// Clears the remote flag and stops playback, then runs the same cleanup as onStart2.
		remotePlaying = false;
		stopPlayback();
		onStart2();
	}

	private void setInitialControlVisibility(PlayerConfig config) {
		if(config.isImmersive()) {
			setControlsVisible(false);
		} else {
			setControlsVisible(true);
		}		
	}

	//
	// -- playlist API
	//
	@Override
	public void onItemRemoved(MediaItem item) {
		// Replaces the current item with the one passed in.
		current = item;
	}

	@Override
	public boolean isPlaybackComplete() {
		return remotePlaying;
	}

	protected final String buildStatusText(int downloaded, int elapsed) {
		// Returns an empty string when there is no session; otherwise a newline, then the
		// upper-cased session ID in brackets, then the formatted progress. The same text goes to
		// analytics through onError.
		String text = "";
		if(session != null) {
			text = text + "";
			text = text + "\n";
			text = text + "[" + session.getSessionId().toUpperCase(Locale.getDefault()) + "] " + session.formatProgress(downloaded, elapsed);

			if(analyticsSession != null) {
				analyticsSession.onError(text);
			}
		}
		return text;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("BasePlayerFragment2", "onDestroy() - " + this);
	}

	/**
	 * Last focus change received; -1 before any.
	 */
	private int audioFocus = -1;

	//
	// audio focus handling
	//
	protected final boolean requestAudioFocus3() {
		boolean audioFocused = false;
		AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// Asks for lasting focus on the music stream with this fragment as listener; returns true
		// only when the request is granted.
		int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			audioFocused = true;
			Log.i("BasePlayerFragment2", "requestAudioFocus() - granted - " + this);
		} else {
			Log.w("BasePlayerFragment2", "requestAudioFocus() - WARNING - failed");
		}
		return audioFocused;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.i("BasePlayerFragment2", "onAudioFocusChange() - " + this);
		// Ducks on a can-duck transient loss and unducks on a may-duck transient gain; a full gain
		// unducks only if the previous change was a can-duck loss. Other changes are only logged.
		if(focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
			Log.i("BasePlayerFragment2", "... gain transient");
		} else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			Log.i("BasePlayerFragment2", "... loss transient");
		} else if(focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
			Log.i("BasePlayerFragment2", "... gain may duck!");
			setDucked(false);
		} else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			Log.i("BasePlayerFragment2", "... loss can duck!");
			setDucked(true);
		} else if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			Log.i("BasePlayerFragment2", "... gain");
			if(audioFocus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				setDucked(false);
			}
		} else if(focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			Log.i("BasePlayerFragment2", "... loss");
		}
		// Stored after handling so the next GAIN can check the previous change.
		audioFocus = focusChange;
	}

	private void abandonAudioFocus3() {
		Log.i("BasePlayerFragment2", "abandonAudioFocus() - " + this);
		// The AudioManager comes from the activity, so once the fragment is detached focus cannot
		// be abandoned and only an error is logged.
		if(getActivity() != null) {
			AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(this);
		} else {
			Log.e("BasePlayerFragment2", "... - ERROR - Activity has been destroyed! Possible memory leak!");
		}
	}

	protected void setDucked(boolean ducked) {
		// do nothing, handled by sub-class
	}

	@Override
	public int getWidth() {
		if (current != null) {
			// Seek position of the current item, or 0 when none is selected.
			return playerController.getSeekPosition(current);
		}
		return 0;
	}

	@Override
	public int getHeight() {
		// Controller duration; the analytics callback also reads it as media time.
		return playerController.getDuration();
	}

	protected abstract void showNoInternetDialogPlaceholder();

	/**
	 * Implemented by the host activity; verifyAge reports through the callback, and
	 * onAgeVerificationResult handles every status other than a pass.
	 */
	public interface AgeVerifierHelper {
		void onAgeVerificationResult(SubscriptionStatus status, MediaItem item, long position);

		void verifyAge(MediaItem item, int position, AgeVerificationCallback callback);

		boolean isAgeVerificationRequired();
	}

}
