package com.eldelin.fuugo.coremobile.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import com.eldelin.fuugo.coremobile.MobileApplication;
import com.eldelin.fuugo.coremobile.R;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.utils.PlayerUtils;
import com.eldelin.fuugo.utils.Size;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * VideoPlayerView extends SurfaceView and implements MediaPlayerControl so that it can be controlled by a MediaController.
 * <p>
 *         Handles also events like complete, info, error, seekComplete.
 */
public class VideoPlayerView extends SurfaceView implements MediaController.MediaPlayerControl {
	
	public interface ExternalPreparedListener extends MediaPlayer.OnPreparedListener {
		void onPreparationTimeout();
	}
	
	/**
	 * Player states.
	 */
	private static final class State {
		static final int STATE_ERROR = -1;
		static final int STATE_PLAYER_IDLE = 0;
		static final int STATE_PREPARING = 1;
		static final int STATE_PREPARED = 2;
		static final int STATE_PLAYING = 3;
		static final int STATE_PAUSED = 4;
		static final int STATE_PLAYBACK_COMPLETED = 5;
	}
	
 	private int playerState = State.STATE_PLAYER_IDLE;
	private int targetState  = State.STATE_PLAYER_IDLE;
	
	private Uri videoUri;
	private Map<String, String> headers;
	
	private SurfaceHolder surfaceHolder = null;
	private MediaPlayer player = null;
	
	private ExternalPreparedListener preparedListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnInfoListener infoListener;
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = null;
	private MediaPlayer.OnErrorListener errorListener;
	private VideoEventListener eventListener = null;
	
	private GestureDetector gestureDetector;
	
	private int duration; // total duration of the video (in milliseconds) - it's stored here because player-level method call safety. If duration is already obtained,
								// there is no point in calling MediaPlayer.getDuration() - it's better to return the already known value. 
	private int seekPosition; // initial seek position for the video - set before player-level touch, but after player-level touch, it's not valid anymore. When the player
									// preparation is finished, player goes to this point.
	private int bufferPercent;
	
	private int videoWidth;
	private int videoHeight;
	
	private int surfaceWidth;
	private int surfaceHeight;
	
	private MediaController mediaController;
	
	private boolean canPauseFlag = true;
	private boolean canSeekBackwardFlag = true;
	private boolean canSeekForwardFlag = true;
	
	private Handler handler = new Handler();
	
	private boolean releasePending = false;
	
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// getDefaultSize uses the video size for UNSPECIFIED specs and the spec size otherwise.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		
		// Until a nonzero video size is known, the view keeps the default size. After that, the
		// display mode preference decides the fit inside the screen-clamped area.
		if (videoWidth > 0 && videoHeight > 0) {
			Size availableAreaSize = computeDisplaySize(width, height);

			final String playerDisplayMode = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
					"player_display_mode", getContext().getResources().getString(R.string.default_player_display_mode));
			
			PlayerUtils.PlayerSize playerSize = PlayerUtils.computePlayerSize2(playerDisplayMode, availableAreaSize.width, availableAreaSize.height, videoWidth,
					videoHeight);
			width = playerSize.width;
			height = playerSize.height;
		}
		
		if (width == 0 || height == 0) {
			Log.w("VideoPlayerView", "... - WARNING - suspicious size: " + videoWidth + "x" + videoHeight);
		}
		setMeasuredDimension(width, height);
	}


	/**
	 * Computes the available display size for the Player, limited to the screen size.
	 * @param currentWidth
	 * @param currentHeight
	 * @return The available display size
	 */
	private Size computeDisplaySize(final int currentWidth, final int currentHeight) {
		Size result;
		
		// The context must be an Activity; otherwise the cast throws ClassCastException.
		Size screenSize = ScreenMetrics.getScreenSize((Activity)getContext());
		// Each side is clamped on its own, without keeping the ratio: 2000x1200 on a 1920x1080
		// screen gives 1920x1080, and 1280x1500 gives 1280x1080.
		int width = currentWidth, height = currentHeight;
		if (width > screenSize.width) {
			Log.i("VideoPlayerView", "doSamsungS3Fix() - WARNING - too wide, doesn't fit into screen, correcting...");
			width = screenSize.width;
		}
		if (height > screenSize.height) {
			Log.i("VideoPlayerView", "doSamsungS3Fix() - WARNING - too tall, doesn't fit into screen, correcting...");
			height = screenSize.height;
		}
		result = new Size(width, height);

		return result;
	}
	
	
	public VideoPlayerView(final Context context) {
		super(context);
		initVideoView3();
	}
	
	
	public VideoPlayerView(final Context context, final AttributeSet attrs) {
		super(context, attrs, 0);
		initVideoView3();
	}
	
	
	public VideoPlayerView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initVideoView3();
	}
	
	
	private void initVideoView3() {
		Log.i("VideoPlayerView", "initVideoView()");
		
		videoWidth = 0;
		videoHeight = 0;
		
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		
		playerState = State.STATE_PLAYER_IDLE;
		targetState = State.STATE_PLAYER_IDLE;
	}
	
	/**
	 * Sets the video url and starts opening the video.
	 * @param uri Set the video url.
	 */
	public void setVideoURI(final Uri uri) {
		setVideoSource(uri, null);
	}

	
	private void setVideoSource(final Uri uri, final Map<String, String> headers) {
		Log.i("VideoPlayerView", "setVideoURI() - " + uri.toString());
		videoUri = uri;
		this.headers = headers;
		
		seekPosition = 0;
		openVideo2();
		requestLayout();
		invalidate();
	}
	
	
	public void stopVideo() {
		handler.removeCallbacksAndMessages(null);
		if (playerState != State.STATE_PREPARING) {
			if (player != null) {
				Log.i("VideoPlayerView", "stopPlayback()");

				player.release();
				player = null;
				playerState = State.STATE_PLAYER_IDLE;
				targetState  = State.STATE_PLAYER_IDLE;
			}
		} else {
			Log.w("VideoPlayerView", "stopPlayback() - WARNING - MediaPlayer is still preparing! If MediaPlayer is touched now, UI will freeze (ANR)!");
			// On TV the player is released at once, even while preparing. Elsewhere the release
			// waits for onPrepared.
			if (MobileApplication.isRunningOnTv2(getContext()) && player != null) {
				player.release();
				player = null;
				playerState = State.STATE_PLAYER_IDLE;
				targetState  = State.STATE_PLAYER_IDLE;
			} else {
				releasePending = true;
			}
		}
	}
	
	
	/**
	 * Opens only when both a URI and a Surface exist. It is called from setVideoSource,
	 * surfaceCreated and resume, and whichever comes last starts the open. A second open while
	 * PREPARING is ignored.
	 */
	private void openVideo2() {
		if (videoUri == null && surfaceHolder != null) {
			Log.i("VideoPlayerView", "openVideo() - not ready yet. Waiting for URL...");
		} else if (videoUri != null && surfaceHolder == null) {
			Log.i("VideoPlayerView", "openVideo() - not ready yet. Waiting for Surface...");
		} else if (videoUri == null && surfaceHolder == null) {
			Log.i("VideoPlayerView", "openVideo() - not ready yet. Waiting for URL and Surface...");
		} else if (playerState == State.STATE_PREPARING) {
			Log.w("VideoPlayerView", "openVideo() - WARNING - already preparing!");
		} else {
			// false keeps targetState, so a play request made before the reopen still applies once
			// the new player is ready.
			release2(false);
			Log.i("VideoPlayerView", "openVideo() - " + videoUri.toString());
			// Drops the 20 s timeout of a previous player so it cannot fire onPreparationTimeout for this one.
			handler.removeCallbacksAndMessages(null);
			player = new MediaPlayer();
			player.setOnPreparedListener(internalPreparedListener); // VideoPlayerView's internal "prepared" event listener
			player.setOnVideoSizeChangedListener(videoSizeListener);
			// -1 marks the duration as unknown. getDuration caches only positive values.
			duration = -1;
			player.setOnCompletionListener(internalCompletionListener);
			player.setOnErrorListener(internalErrorListener);
			player.setOnBufferingUpdateListener(internalBufferingListener);
			// The listeners are captured now, so a later setOnInfoListener or
			// setOnSeekCompleteListener only affects the next open.
			player.setOnInfoListener(infoListener); // client "info" event listener
			player.setOnSeekCompleteListener(seekCompleteListener);
			bufferPercent = 0;
			
			// Let's do the work in a background thread.
			new OpenVideoTask(this).execute(new OpenParams[]{new OpenParams(player, getContext(), videoUri, headers)});
		}
	}
	
	
	private static class OpenVideoTask extends AsyncTask {
		/**
		 * A weak reference, so a pending task does not keep the view alive. If the view is gone
		 * when the task ends, the result is not delivered.
		 */
		private final WeakReference<VideoPlayerView> view;


		private OpenVideoTask(final VideoPlayerView view) {
			this.view = new WeakReference<>(view);
		}


		@Override
		protected Object doInBackground(final Object[] params) {
			return prepareDataSource((OpenParams[])params);
		}
		
		@Override
		protected void onPostExecute(final Object result) {
			deliverResult((OpenResult)result);
		}
		
		/**
		 * Runs off the main thread. setDataSource failures are not thrown; they become failed =
		 * true, which onOpenVideoTaskFinished2 turns into an error callback.
		 */
		protected OpenResult prepareDataSource(final OpenParams... paramsList) {
			boolean failed = false;
			
			final long startTime = System.currentTimeMillis();
			final OpenParams params = paramsList[0];
			try {
				params.player.setDataSource(params.context, params.uri, params.headers);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				failed = true;
			} catch (SecurityException e) {
				e.printStackTrace();
				failed = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				failed = true;
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}
			final OpenResult openResult = new OpenResult(params.player, failed, System.currentTimeMillis() - startTime);
			return openResult;
		}
		
		protected void deliverResult(final OpenResult result) {
			if (view.get() != null) {
				view.get().onOpenVideoTaskFinished2(result);
			}
		}
	}
	
	
	private static class OpenParams {
		private final MediaPlayer player;
		private final Context context;
		private final Uri uri;
		private final Map<String, String> headers;
		
		private OpenParams(final MediaPlayer player, final Context context, final Uri uri, final Map<String, String> headers) {
			this.player = player;
			this.context = context;
			this.uri = uri;
			this.headers = headers;
		}
	}
	
	
	private static class OpenResult {
		private final MediaPlayer player;
		private final boolean failed;
		private long elapsedMs;
		
		private OpenResult(final MediaPlayer player, final boolean failed, final long elapsedMs) {
			this.player = player;
			this.failed = failed;
			this.elapsedMs = elapsedMs;
		}
	}
	
	
	private void onOpenVideoTaskFinished2(final OpenResult result) {
		Log.i("VideoPlayerView", "onOpenVideoTaskFinished() - took :" + result.elapsedMs + " ms");
		// openVideo2 may replace the player while the background task runs, so a result for any
		// other MediaPlayer instance is stale and is dropped here.
		if (player == result.player) {
			if (!result.failed) {
				if (surfaceHolder != null) {
					player.setDisplay(surfaceHolder);
					// The stream type has to be set before prepareAsync for MediaPlayer to apply
					// it.
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setScreenOnWhilePlaying(true);
						// This ensures that the screen stays on during video playback.
					handler.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								// Timeout fallback: onPreparationTimeout runs only if neither onPrepared nor
								// onError arrived within 20 s, since both clear the handler.
								if (preparedListener != null) {
									preparedListener.onPreparationTimeout();
								}
							}
						}, 
						20 * 1000); // Fired if preparation hasn't finished within 20 sec
					try {
						Log.i("VideoPlayerView", "... starting asynchronous preparation");
						player.prepareAsync();
						// The state becomes PREPARING only after prepareAsync returned without
						// throwing. From here on, release is deferred until onPrepared.
						playerState = State.STATE_PREPARING;
						attachMediaController();
					} catch (IllegalStateException e) {
						Log.i("VideoPlayerView", "... - ERROR - dreadful error has occured!");
						e.printStackTrace();
						playerState = State.STATE_ERROR;
						targetState  = State.STATE_ERROR;
						// 1 is the value of MediaPlayer.MEDIA_ERROR_UNKNOWN. The internal listener
						// also clears the pending 20 s timeout.
						internalErrorListener.onError(player, 1, 0);
					}
				} else {
					Log.i("VideoPlayerView", "... - ERROR - invalid Surface");
					playerState = State.STATE_ERROR;
					targetState  = State.STATE_ERROR;
					internalErrorListener.onError(player, 1, 0);
				}
			} else {
				Log.w("VideoPlayerView", "... WARNING - unable to open content: " + videoUri);
				playerState = State.STATE_ERROR;
				targetState  = State.STATE_ERROR;
				internalErrorListener.onError(player, 1, 0);
			}
		} else {
			Log.i("VideoPlayerView", "... event ignored! Current MediaPlayer: " + player + ", result: " + result.player);
		}
	}

	
	/**
	 * register a media controller with video. A controller is also responsible for play/resume video.
	 * @param controller MediaController that controls video.
	 */
	public void setMediaController(final MediaController controller) {
		if (mediaController != null) {
			mediaController.hide();
		}
		mediaController = controller;
		attachMediaController();
	}
	
	
	private void attachMediaController() {
		if (player != null && mediaController != null) {
			mediaController.setMediaPlayer(this);
			View anchorView = this.getParent() instanceof View ? (View)this.getParent() : this;
			mediaController.setAnchorView(anchorView);
			// Disabled until prepared; internalPreparedListener enables it.
			mediaController.setEnabled(isInPlaybackState());
		}
	}
	
	
	// MediaPlayer listeners which are wrapped into the VideoPlayerView's event handlers
	
	/**
	 * Register a callback to be invoked when the media file is loaded and ready to go.
	 * @param listener The callback that will be run.
	 */
	public void setOnPreparedListener(final ExternalPreparedListener listener) {
		this.preparedListener = listener;
	}
	

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
		this.completionListener = listener;
	}
	
	
	public void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
		this.infoListener = listener;
	}

	
	public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
		this.errorListener = listener;
	}
	
	
	public void setOnSeekCompleteListener(final MediaPlayer.OnSeekCompleteListener listener) {
		this.seekCompleteListener  = listener;
	}
	
	
	public void setEventListener(final VideoEventListener listener) {
		this.eventListener = listener;
	}
	
	
	/**
	 * Register a callback for gesture events.
	 * @param listener The gesture listener
	 */
	public void setGestureListener(final  GestureDetector.SimpleOnGestureListener listener) {
		gestureDetector = new GestureDetector(getContext(), listener);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			} 
		});
	}
	
	
	/**
	 * Releases media player immediately.
	 * <b>Warning!</b><br/>
	 * If MediaPlayer.release() is called in the middle of preparing, UI will freeze!
	 * If preparing is still in progress, the release is postponed until preparation finishes.
	 */
	private void release2(final boolean clearTarget) {
		// MediaPlayer must not be touched while PREPARING. The request is remembered in
		// releasePending, and internalPreparedListener carries it out through stopVideo.
		if (playerState != State.STATE_PREPARING) {
			if (player != null) {
				Log.i("VideoPlayerView", "release() - " + clearTarget);

				player.reset();
				player.release();
				player = null;
				playerState = State.STATE_PLAYER_IDLE;
				if (clearTarget) {
					targetState  = State.STATE_PLAYER_IDLE;
				}
			}
		} else {
			Log.w("VideoPlayerView", "release() - WARNING - MediaPlayer is still preparing! If MediaPlayer is touched now, UI will freeze (ANR)!");
			releasePending = true;
		}
	}
	
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Toggles the media controller.
		if (isInPlaybackState() && mediaController != null) {
			toggleMediaControllerVisibility();
		}
		// false leaves the event unconsumed.
		return false;
	}
	
	
	@Override
	public boolean onTrackballEvent(final MotionEvent event) {
		// Toggles the media controller.
		if (isInPlaybackState() && mediaController != null) {
			toggleMediaControllerVisibility();
		}
		
		return false;
	}
	
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		Log.i("VideoPlayerView", "onKeyDown() - " + keyCode);
		boolean handled = false;

		// Back, volume, menu and call keys always go to super and never toggle the controller.
		final boolean isNonMediaControllerKey  
			= keyCode != KeyEvent.KEYCODE_BACK 
			&& keyCode != KeyEvent.KEYCODE_VOLUME_UP 
			&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN 
			&& keyCode != KeyEvent.KEYCODE_VOLUME_MUTE 
			&& keyCode != KeyEvent.KEYCODE_MENU 
			&& keyCode != 5 // KeyEvent.KEYCODE_CALL
			&& keyCode != 6 // KeyEvent.KEYCODE_ENDCALL
			;

		if (isInPlaybackState() && isNonMediaControllerKey && mediaController != null) {
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
				if (player.isPlaying()) {
					pause();
					mediaController.show();
				} else {
					start();
					mediaController.hide();
				}
				handled = true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
				if (!player.isPlaying()) {
					start();
					mediaController.hide();
				}
				handled = true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
				if (player.isPlaying()) {
					pause();
					mediaController.show();
				}
				handled = true;
			} else {
				// Any other key toggles the controller but stays unhandled, so super still sees
				// it.
				toggleMediaControllerVisibility();
			}
		} 
		
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}

		return (handled);
	}
	
	
	private void toggleMediaControllerVisibility() {
		if (mediaController.isShowing()) {
			mediaController.hide();
		} else {
			mediaController.show();
		}
	}
	
	
	@Override
	public void start() {
		if (isInPlaybackState()) {
			Log.i("VideoPlayerView", "start()");
			player.start();
			playerState = State.STATE_PLAYING;
		}
		// Set even when not yet playable, so surfaceChanged can start playback once the player and
		// surface are ready.
		targetState  = State.STATE_PLAYING;
	}
	

	@Override
	public void pause() {
		if (isInPlaybackState()) {
			Log.i("VideoPlayerView", "pause()");
			if (player.isPlaying()) {
				player.pause();
				playerState = State.STATE_PAUSED;
			}
		}
		targetState  = State.STATE_PAUSED;
	}
	
	
	/**
	 * Prepares for a Surface loss.
	 */
	public void suspend() {
		Log.i("VideoPlayerView", "suspend()");
		release2(false);
		handler.removeCallbacksAndMessages(null);
	}
	
	
	/**
	 * Prepares if Surface is restored in an intermediate state. (like resuming).
	 */
	public void resume() {
		Log.i("VideoPlayerView", "resume()");
		openVideo2();
	}
	
	
	/**
	 * Clears video Uri (in order to not load the video when a Surface switch happens due to resume).
	 */
	private void clearVideoUri() {
		videoUri = null;
	}
	
	
	@Override
	public int getDuration() {
		if (isInPlaybackState()) {
			// Only positive values are cached. A 0 or -1 from MediaPlayer is queried again on the
			// next call.
			if (duration > 0) {
				return duration;
			}
			duration = player.getDuration();
			return duration;
		}
		duration = -1;
		return duration;
	}

	
	@Override
	public int getCurrentPosition() {
		int result = 0;
		
		if (isInPlaybackState()) {
			result = player.getCurrentPosition();
		} 

		return result;
	}
	
	
	@Override
	public void seekTo(final int position) {
		if (isInPlaybackState()) {
			player.seekTo(position);
			seekPosition = 0;
		} else {
			// Stored and applied in onPrepared or surfaceChanged. setVideoSource resets it to 0.
			seekPosition = position;
		}
	}

	
	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && player.isPlaying();
	}


	@Override
	public int getBufferPercentage() {
		// The last percent from onBufferingUpdate. openVideo2 resets it to 0 on each open.
		if (player != null) {
			return bufferPercent;
		}
		return 0;
	}
	
	
	/**
	 * True for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED with a non-null player. Calls into
	 * MediaPlayer are guarded by this.
	 */
	private boolean isInPlaybackState() {
		return (player != null && playerState != State.STATE_ERROR && playerState != State.STATE_PLAYER_IDLE && playerState != State.STATE_PREPARING);
	}
	
	
	@Override
	public boolean canPause() {
		return canPauseFlag;
	}

	
	@Override
	public boolean canSeekBackward() {
		return canSeekBackwardFlag;
	}

	
	@Override
	public boolean canSeekForward() {
		return canSeekForwardFlag;
	}
	
	
	/**
	 * Resets Uri (to prepare for a new video) and releases MediaPlayer if it's not preparing.
	 * If during preparation this method is called, MediaPlayer will be released automatically, as soon as preparation finishes.
	 * <p>
	 * Release is only done when preparing is finished, because release() 
	 * called during player preparation causes Application Not Responding.
	 */
	public void releasePlayer() {
		if (playerState != State.STATE_PREPARING) {
			// Without a URI, a later surfaceCreated or resume does not reopen the video.
			clearVideoUri();
			if (player != null) {
				player.release();
				player = null;
			}
		} else {
			Log.w("VideoPlayerView", "resetUriAndReleaseIfPossible() - WARNING - MediaPlayer is still preparing! If MediaPlayer is touched now, UI will freeze (ANR)!");
			releasePending = true;
		}
	}
	
	
	@Override
	public int getAudioSessionId() {
		return player != null ? player.getAudioSessionId() : 0;
	}
	
	
	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener 
		= new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
				Log.i("VideoPlayerView", "onVideoSizeChanged() - " + width + ", " + height);
				// Zero sizes are ignored, so the view keeps its current measurement.
				if (width != 0 && height != 0) {
					videoWidth = mp.getVideoWidth();
					videoHeight = mp.getVideoHeight();
					getHolder().setFixedSize(videoWidth, videoHeight);
					requestLayout();
				}
			}
		};

		
	private MediaPlayer.OnPreparedListener internalPreparedListener 
		= new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(final MediaPlayer mp) {
				Log.i("VideoPlayerView", "onPrepared()");
				handler.removeCallbacksAndMessages(null);
				playerState = State.STATE_PREPARED;
				// Volume is reset to full on every prepare, so a ducked level set earlier does not
				// carry over.
				setVolume(100);
				if (!releasePending) {
					Log.i("VideoPlayerView", "... calling external OnPreparedListener");
					if (preparedListener != null) {
						preparedListener.onPrepared(player);
					}
					if (mediaController != null) {
						mediaController.setEnabled(true);
					}
					videoWidth = mp.getVideoWidth();
					videoHeight = mp.getVideoHeight();
					
					// Copied before seekTo, because seekTo resets seekPosition to 0. The copy
					// still tells the checks below whether a seek was requested.
					int seekPos = seekPosition;
					if (seekPos != 0) {
							seekTo(seekPos);
					}
					if (videoWidth != 0 && videoHeight != 0) {
					 	getHolder().setFixedSize(videoWidth, videoHeight);
	 					// The controller is shown only when the surface already has the video
	 					// size. Otherwise the holder is set back to the current surface size.
	 					if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
 					 		if (targetState == State.STATE_PLAYING) {
 					 			if (mediaController != null) {
 					 				mediaController.show();
 				 			 	}							
 							} else if (!isPlaying() && (seekPos != 0 || getCurrentPosition() > 0)) {
 				 	 			if (mediaController != null) {
 				 		 			// A timeout of 0 keeps the controller visible until hide() is
 				 		 			// called. This is done for a paused video that has a position.
 				 		 			mediaController.show(0);
 				 		 		}				
 							}
	 					} else {
	 						getHolder().setFixedSize(surfaceWidth, surfaceHeight);
	 					}
 					} 
				} else { // A release was requested in the middle of preparing.
					Log.w("VideoPlayerView", "... - WARNING - MediaPlayer couldn't be released earlier. Releasing now.");
					// The release requested during PREPARING happens here, after preparation
					// finished.
					releasePending = false;
					stopVideo();
				}
			}
		};
		
		
	private MediaPlayer.OnCompletionListener internalCompletionListener 
		= new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(final MediaPlayer mp) {
				playerState = State.STATE_PLAYBACK_COMPLETED;
				targetState  = State.STATE_PLAYBACK_COMPLETED;
			 	if (mediaController != null) {
			 		mediaController.hide();
			 	}
			  	if (completionListener != null) {
			  		completionListener.onCompletion(player);
			  	}
			}
		};
		
		
	private MediaPlayer.OnErrorListener internalErrorListener 
		= new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(final MediaPlayer mp, final int what, final int extra) {
				Log.e("VideoPlayerView", "onError() - " + what + "," + extra);
				handler.removeCallbacksAndMessages(null);
				playerState = State.STATE_ERROR;
				targetState  = State.STATE_ERROR;
			 	if (mediaController != null) {
			 		mediaController.hide();
			 	}

			 	//noinspection RedundantIfStatement
			 	if (errorListener != null) {
			 		if(errorListener.onError(player, what, extra)){
			 			// The error has been handled, but the system won't call onCompletion listener.
			 		}
			 	} else {
			 		Log.w("VideoPlayerView", "... - WARNING - no external ErrorListener");
			 	}
				// Returning true tells MediaPlayer the error was handled, so OnCompletionListener
				// is not called. The external listener's result is ignored.
				return true;
			}
		};
		
		
	private MediaPlayer.OnBufferingUpdateListener internalBufferingListener 
		= new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
				Log.i("VideoPlayerView", "onBufferingUpdate() - " + percent);
				bufferPercent = percent;
			}
		};
		
		
	private SurfaceHolder.Callback surfaceCallback 
		= new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
				Log.i("VideoPlayerView", "surfaceChanged()");
				surfaceWidth = width;
				surfaceHeight = height;
				boolean isValidState = (targetState  == State.STATE_PLAYING);
				boolean hasValidSize = (videoWidth == width && videoHeight == height);
				// Playback starts only when the surface has exactly the video size and play was
				// requested. A seek stored before preparation is applied first.
				if (player != null && isValidState && hasValidSize) {
					if (seekPosition != 0) {
						seekTo(seekPosition);
					}
					start();
				}
				if (eventListener != null) {
					// Reported on every surface change. The value is -1 while the player is not in
					// a playback state.
					eventListener.onDurationKnown(getDuration());
				}
			}
			
			
			@Override
			public void surfaceCreated(final SurfaceHolder holder) {
				Log.i("VideoPlayerView", "surfaceCreated()");
				surfaceHolder = holder;
				openVideo2();
			}
			
			
			@Override
			public void surfaceDestroyed(final SurfaceHolder holder) {
				Log.i("VideoPlayerView", "surfaceDestroyed()");
				surfaceHolder = null;
			 	if (mediaController != null) {
			 		mediaController.hide();
			 	}		 	
				// true also clears targetState, so a new surface does not restart playback by
				// itself.
				release2(true);
			}
		};
	
		
	public interface VideoEventListener {
		void onDurationKnown(long duration);
	}


	/**
	 * Sets the Player volume to the specified level.
	 * @param volume The volume level, in percent.
	 */
	private void setVolume(final int volume) {
		if (player != null) {
			if (volume < 100) { // value between [0-99]
				// Logarithmic curve: 0 gives 0.0, 35 gives about 0.094, 50 about 0.15, and 99
				// already gives 1.0.
				float level = 1.0F - (float) (Math.log(100 - volume) / Math.log(100));
				Log.i("VideoPlayerView", "setVolume() - " + volume + ", " + level);
				player.setVolume(level, level);
			} else if (volume == 100) { // maximum Volume is requested
				Log.i("VideoPlayerView", "setVolume() - max");
				player.setVolume(1, 1);
			} else { // higher value than maximum is requested
				// Values above 100 leave the volume unchanged.
				Log.e("VideoPlayerView", "setVolume() - ERROR - requested volume is greater than max volume! Requested: " + volume + ", max: " + 100);
			}
		}
	}


	/**
	 *  Lowers the player volume when ducked, otherwise restores it to the maximum.
	 *  @param ducked {@literal true} if the player has to lower its volume, otherwise {@literal false}
	 */
	public void setDucked(final boolean ducked) {
		if (ducked) {
			setVolume(35);
		} else {
			setVolume(100);
		}
	}
}
