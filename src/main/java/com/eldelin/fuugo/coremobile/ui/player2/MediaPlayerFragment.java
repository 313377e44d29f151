/*
 * Plays media items in a VideoPlayerView backed by Android's MediaPlayer, on top of
 * BasePlayerFragment. An item change runs startPlayback, which stops the view and calls
 * resolveUrl2. onPlaybackStart receives a uri, drops it unless its item is still current, and
 * posts preparePlayback, which installs listeners and calls setVideoURI on the handler's thread.
 * The preparing flag covers the span from startPreparing until prepared, timeout or error, and
 * deferPlayback parks a ReadyToPlayListener while it is set. Player errors accumulate in errors,
 * which goes to the messenger, and onPause and onStop release the player and detach its listeners.
 */
package com.eldelin.fuugo.coremobile.ui.player2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldelin.fuugo.coremobile.AppResources.AppIdRes;
import com.eldelin.fuugo.coremobile.AppResources.AppLayoutRes;
import com.eldelin.fuugo.coremobile.AppResources.AppStringRes;
import com.eldelin.fuugo.coremobile.MobileApplication;
import com.eldelin.fuugo.coremobile.PlayerActivity2;
import com.eldelin.fuugo.coremobile.ui.GestureListeners;
import com.eldelin.fuugo.coremobile.ui.VideoPlayerView;
import com.eldelin.fuugo.core.subscription.CsmTracker;
import com.eldelin.fuugo.core.ui.dialogs.ErrorDialogFragment;
import com.eldelin.fuugo.core.ui.dialogs.LoginListener;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlaybackControls;
import com.eldelin.fuugo.playback.model.PlayerParam;
import com.eldelin.fuugo.playback.model.QualityUrl;

import java.util.Vector;

public class MediaPlayerFragment
	extends BasePlayerFragment
	implements MediaPlayer.OnSeekCompleteListener,
			   VideoPlayerView.VideoEventListener
{
	private static final String TAG = "MediaPlayerFragment";

	private VideoPlayerView videoView;
	private TextView messageView;
	private View loadingScreen;
	private View progressBar;
	/**
	 * Automatic restarts since the last fresh start; startPlayback increments it on restarts and
	 * resetRestart sets it back to 0.
	 */
	private int restartCount = 0;

	/**
	 * Errors gathered during the current attempt, passed as one list to messenger.onError2 so the
	 * report can show each failure, and emptied by resetRestart.
	 */
	private Vector<com.eldelin.fuugo.utils.Error> errors = new Vector<com.eldelin.fuugo.utils.Error>();

	/**
	 * Bound to the looper of the thread that creates the fragment; player setup, deferred
	 * callbacks and progress ticks are posted here, and onPause and onStop drop them all with
	 * removeCallbacksAndMessages(null).
	 */
	private Handler handler = new Handler();
	/**
	 * Set by deferPlayback while a preparation is in flight; onPrepared hands the current item to
	 * it instead of starting the video, then clears it.
	 */
	private ReadyToPlayListener pendingCallback = null;
	/**
	 * True from startPreparing until onPrepared, preparation timeout or a player error; on TV,
	 * onPause uses it to tear down an unfinished preparation.
	 */
	private boolean preparing = false;
	/**
	 * Start position in ms of the stream being played; getPlayerPosition adds or subtracts it,
	 * depending on the quality's seek parameters.
	 */
	private long seekOffset = 0;

	/**
	 * Stays null unless CsmTracker was initialized when the view was created, and while null no
	 * progress events are sent.
	 */
	private ProgressTicker progressTicker = null;

	@Override
	public String toString()
	{
		return "MediaPlayerFragment@" + Integer.toHexString(hashCode()) + ", "+ current;
	}

	/**
	 * Returns a new fragment with default state; no other setup is done here.
	 */
	public static MediaPlayerFragment initControlButtons()
	{
		MediaPlayerFragment mediaPlayerFragment = new MediaPlayerFragment();
		return mediaPlayerFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreateView() - " + this);
		View view;
		
		// TV devices get a separate layout, and both layouts must contain every id looked up
		// below, because the lookups and casts are shared.
		if (MobileApplication.isRunningOnTv2(getActivity()))
			view = inflater.inflate(AppLayoutRes.fragment_media_player_tv, container, false);
		else
			view = inflater.inflate(AppLayoutRes.fragment_media_player2, container, false);
		videoView = (VideoPlayerView) view.findViewById(AppIdRes.video_frame_videoview);
		videoView.setFocusable(false);
		videoView.setGestureListener(GestureListeners.createGestureListener(this));
		messageView = (TextView) view.findViewById(AppIdRes.video_frame_textview);
		progressBar = view.findViewById(AppIdRes.video_player_progressbar);
		loadingScreen = view.findViewById(AppIdRes.video_player_loading_screen_root);
		
		videoView.setOnSeekCompleteListener(this);
		videoView.setEventListener(this);

		// Progress reporting is decided once, at view creation; initializing the tracker later
		// does not add a ticker.
		if( CsmTracker.isInitialized() )
			progressTicker = new ProgressTicker();
		restoreInstanceState2(savedInstanceState);
		return view;
	}

 	@Override
 	protected void deferPlayback(final MediaItem item, final ReadyToPlayListener callback)
	{
 		// With no preparation in flight the callback runs at once; otherwise only the latest
 		// callback is kept, and onPrepared fires it with whatever item is current by then.
 		if( !preparing )
 		{
 			callback.onReadyToPlay(item);
 		}
 		else
 		{
 			pendingCallback = callback;
 		}
	}

	@Override
	protected void playVideo(MediaItem item) {
		super.playVideo(item);
		loadingScreen.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoadingScreen() {
		super.hideLoadingScreen();
		loadingScreen.setVisibility(View.GONE);

	}

	@Override
	public void onItemChanged(MediaItem item)
	{
		super.onItemChanged(item);
		// Clears timeout or buffering text left from the previous item before the new one loads.
		messageView.setText("");
		loadingScreen.setVisibility(View.VISIBLE);
		// false marks a fresh start, so the restart count and collected errors are reset.
		startPlayback(item, false);
	}

	/**
	 * Shared by item changes and automatic restarts; the flag decides whether the attempt counts
	 * toward restartCount or wipes the error history. The video is stopped before
	 * callback.onPrepared and uri resolution, so the old stream does not keep playing meanwhile.
	 */
	private void startPlayback(final MediaItem item, boolean isRestart)
	{
		Log.i(TAG, "startPlayback() - " + item + ", auto restart: " + isRestart );
		if( isRestart )
			restartCount++;
		else
			resetRestart();

		messageView.setText("");
		videoView.stopVideo();

		callback.onPrepared(item);
		continueWatchingFromLastPosition();
		resolveUrl2( item );
	}

	@Override
	public void onPlaybackStart(final MediaItem item, final Uri uri, long initialPositionMs, PlaybackControls controls )
	{
		Log.i(TAG, "onUriResolved() - " + item + ", " + uri.toString() + ", seek offset: " + initialPositionMs );
		// Identity check: a uri for an item that is no longer current is dropped, so a late result
		// cannot replace a newer selection.
		if( item != current )
		{
			Log.i(TAG, "... was cancelled by user. Current Video is: " + current);
			return;
		}

		// An empty uri is reported at once instead of being handed to the player; the new error
		// joins any earlier ones in the list sent to the messenger.
		if( uri.toString().isEmpty() )
		{
			errors.add(new com.eldelin.fuugo.utils.Error("No url", 3032));
			messenger.onError2(getResources().getString(AppStringRes.unable_to_play),
					"No url for " + item.getInfo().getTitle(), errors);
			loadingScreen.setVisibility(View.GONE);
			return;
		}

		castPlayback(item, uri, initialPositionMs );
		preparePlayback(item, uri, initialPositionMs, controls);
	}

	private void preparePlayback(final MediaItem item, final Uri uri, final long initialPositionMs, final PlaybackControls controls )
	{
		// The offset is stored at once, while the audio-focus request and player setup wait on the
		// handler; failing to get focus only logs a warning, and preparation still goes ahead.
		seekOffset = initialPositionMs;
		handler.post( new Runnable() {
			@Override
			public void run()
			{
				if (!requestAudioFocus3())
					Log.w(TAG, "preparePlayback() - WARNING - unable to get Audio Focus!");
				startPreparing(item, uri, true, controls);
			}
		} );
	}

	/**
	 * preparing is raised before anything else, so deferPlayback calls from here on wait for
	 * onPrepared. All listeners are installed before setVideoURI, so callbacks from the new source
	 * reach this fragment's handlers.
	 */
	private void startPreparing(final MediaItem item, final Uri uri, final boolean showLoading, PlaybackControls controls )
	{
		Log.i(TAG, "setListenersAndStartPreparing() - " + item);
		preparing = true;

		setInfoListener( controls );
		setPreparedListener( controls );
		setCompletionListener( controls );
		initPlayerController();
		videoView.setVideoURI(uri);
		if( showLoading )
		{
			loadingScreen.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void stopPlayback()
	{
		Log.i(TAG, "stopPlayback()");
		videoView.stopVideo();
		loadingScreen.setVisibility(View.GONE);
	}

	private void setPreparedListener( final PlaybackControls controls )
	{
		videoView.setOnPreparedListener(new VideoPlayerView.ExternalPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				Log.i(TAG, "onPrepared()");
				// Cleared first, so deferPlayback calls made during the handling below run
				// immediately.
				preparing = false;
				if( pendingCallback == null )
				{
					// MEDIA_INFO_VIDEO_RENDERING_START only exists from API 17, so on older
					// devices the loading screen, play controls and started notification are
					// handled here; on newer ones setInfoListener handles them on the first
					// rendered frame.
					if( android.os.Build.VERSION.SDK_INT < 17 )
					{
						loadingScreen.setVisibility(View.GONE);
						if( controls != null )
							controls.play();
						notifyPlaybackStarted();
					}

					videoView.start();

					updateDuration(videoView.getDuration());

					// The earlier tick is removed before rescheduling, so repeated prepares keep a
					// single ticker chain.
					if( progressTicker != null )
					{
						handler.removeCallbacks(progressTicker);
						handler.postDelayed(progressTicker, CsmTracker.getPlayEventIncrementMs());
					}
				}
				else
				{
					// The parked callback runs on a later handler turn with the item current at
					// that moment.
					handler.post( new Runnable()
					{

						@Override
						public void run() {
							pendingCallback.onReadyToPlay(current);
							pendingCallback = null;
						}
					});
				}
			}

			@Override
			public void onPreparationTimeout()
			{
				Log.i(TAG, "onPreparationTimeout()");
				preparing = false;
				stopPlayback();
				progressBar.setVisibility(View.INVISIBLE);
				messageView.setText(getString(AppStringRes.timeout));

				if (MobileApplication.isRunningOnTv2(getActivity())
						&& getFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.epg.horizontal") == null) {
					com.eldelin.fuugo.utils.Error error
							= new com.eldelin.fuugo.utils.Error(getResources().getString(AppStringRes.unable_to_play),
							getResources().getString(AppStringRes.channel_unavailable),
							"MediaPlayer timed out", 3029);
					ErrorDialogFragment errorDialog
							= ErrorDialogFragment.newInstanceFromError(error, false);
					errorDialog.show(getFragmentManager(), "com.eldelin.fuugo.core.tag.error.dialog");
					errorDialog.setDismissListener(new LoginListener() {
						@Override
						public void onCancel() {
							if( current.getInfo().isLive() )
							{
								final PlayerActivity2 activity
										= (PlayerActivity2) MediaPlayerFragment.this.getActivity();
								activity.onShowChannelSelectorClick(null);
								activity.dismissFragment("com.eldelin.fuugo.core.tag.error.dialog");
							}
						}
						@Override
						public void onShown() {}
					});
				}
			}
		});
	}

	private void setCompletionListener(final PlaybackControls controls) {
		// Controls are paused on every completion, but callback.onPlaybackFinished is called only
		// for non-live items.
		videoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
		{
		    @Override
		    public void onCompletion(MediaPlayer mp)
		    {
		    	Log.i(TAG, "onCompletion()");
		    	if( controls != null )
		    		controls.pause();

		    	if( ! current.getInfo().isLive() )
		    		callback.onPlaybackFinished();
		    }
		});
	}

	@Override
	protected void showNoInternetDialogPlaceholder()
	{
		if( videoView.isPlaying() )
		{
			analytics.getPlugin().onPause();
			videoView.pause();
		}
		else
		{
			analytics.getPlugin().onPlayRequested();
			videoView.start();
		}
	}

	private void initPlayerController()
	{
		// Each error is appended to errors with a reason from errorReasonFor and a detail from
		// buildErrorDetail. When canAutoRestart refuses, the loading screen is hidden, the whole
		// list goes to messenger.onError2, and then it is reset. Returning true marks the error as
		// handled, so MediaPlayer does not also call the completion listener.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				Log.i(TAG, "onError() - what: " + what + ", extra: " + extra);

				preparing = false;
				com.eldelin.fuugo.utils.Error error = new com.eldelin.fuugo.utils.Error( getString(AppStringRes.unable_to_play),
										 errorReasonFor(videoView.getContext(), what, extra),
										 buildErrorDetail(what, extra), 3007);
				Log.i(TAG, "... new Error generated: " + error);
				errors.add(error);

				if( canAutoRestart(what, extra) )
				{
					restart();
				}
				else
				{
					loadingScreen.setVisibility(View.GONE);
					messenger.onError2( getResources().getString(AppStringRes.unable_to_play), getResources().getString(AppStringRes.too_many_errors), errors );
					resetRestart();
				}

				// An extra of Integer.MIN_VALUE also stops the video if it is playing and removes
				// this listener, so the same player reports no further errors.
				if( extra == -2147483648 )
				{
					Log.i( TAG, "... mystery error code!" );
					if( videoView.isPlaying() )
						videoView.stopVideo();

					videoView.setOnErrorListener( null );
				}
				return true;
			}
		});
	}

	/**
	 * Server died, I/O or timed-out extras, and what -38, map to the bad-connectivity text;
	 * anything else is reported as malformed data. For example, what 1 with extra MEDIA_ERROR_IO
	 * (-1004) gives the connectivity reason.
	 */
	private static String errorReasonFor(Context context, int what, int extra)
	{
		final String reason;
		if( what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
				|| extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
				|| extra == MediaPlayer.MEDIA_ERROR_IO
				|| what == -38 )
		{
			reason = context.getString(AppStringRes.error_reason_bad_connectivity);
		}
		else
		{
			reason = context.getString(AppStringRes.error_reason_malformed_data);
		}
		return reason;
	}	

	/**
	 * Joins the what label, a newline, the extra description and then buildStatusText's output
	 * with no separator. For example, what 1 and extra -1010 give "[MediaPlayer] Unknown error", a
	 * line break, and the UNSUPPORTED text followed directly by the status text.
	 */
	private String buildErrorDetail(int what, int extra) {
		return			    doSeek(what) + "\n" +
							describeExtraCode(extra) +
							buildStatusText(what, extra);
	}

	private boolean canAutoRestart(int what, int extra) {
		Log.i(TAG, "canAutoRestart() - count: " + restartCount + ", max: 0");
		// the restart limit is zero, so automatic restarts never happen
		boolean canRestart = restartCount < 0;
		// Only connectivity-type codes qualify for a restart, the same set that errorReasonFor
		// reports as bad connectivity.
		if( canRestart )
		{
			canRestart = ( what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
						|| extra == MediaPlayer.MEDIA_ERROR_IO
						|| extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
						|| what == -38
					);
		}
		return canRestart;
	}	

	/**
	 * Clears both the restart count and the error history, so the next error report starts from an
	 * empty list.
	 */
	private void resetRestart() {
		restartCount = 0;
		errors.clear();
	}

	/**
	 * Labels the what code: MEDIA_ERROR_UNKNOWN (1) gets a fixed text, and any other value is
	 * shown as its number, so 100 gives "[MediaPlayer] 100".
	 */
	private static String doSeek(int what) {
		final String reason;
		switch( what )
		{
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				reason = "[MediaPlayer] Unknown error";
				break;

			default:
				reason = "[MediaPlayer] " + what;
		}
		return reason;
	}

	/**
	 * Maps the extra code to a bracketed tag and an explanation; codes with no case fall to
	 * "[UNHANDLED]" plus the number, so 5 gives "[UNHANDLED] 5".
	 */
	private static String describeExtraCode(int extra) {

		final String reason;
		switch (extra) {
			case android.media.MediaPlayer.MEDIA_ERROR_MALFORMED: {
				reason = "[MALFORMED] Bitstream is not conforming to the related coding standard or file spec.";
				break;
			}
			case android.media.MediaPlayer.MEDIA_ERROR_UNSUPPORTED: {
				reason = "[UNSUPPORTED] Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.";
				break;
			}
			case android.media.MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:{
				reason = "[INVALID] Unable to play video: not valid for progressive playback.";
				break;
			}
			case Integer.MIN_VALUE: {
				reason = "[UNKNOWN] This is most probably caused by illegal video encoding or too big video: "
						+ extra;
				break;
			}
			default:
				reason = "[UNHANDLED] " + extra;
		}

		return reason;
	}

	/**
	 * Replays the current item with isRestart true, so restartCount grows and the collected errors
	 * are kept.
	 */
	private void restart()
	{
		Log.i(TAG, "restart() - " + (restartCount + 1) + "/0" );
		startPlayback( current, true );
	}

	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		Log.i(TAG, "onSeekComplete()");
		loadingScreen.setVisibility(View.GONE);
		videoView.start();
	}

	private void setInfoListener(final PlaybackControls controls)
	{
		// Never consumes an event, since it returns false. Buffering start and end toggle the
		// loading screen and the analytics buffer monitor.
		videoView.setOnInfoListener(new MediaPlayer.OnInfoListener()
		{
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra)
			{
				// On API 17 and later the first rendered frame, not onPrepared, marks playback as
				// started and resets restart state.
				if (android.os.Build.VERSION.SDK_INT >= 17) {
					if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
						Log.i(TAG, "onInfo() - The player just pushed the very first video frame for rendering. " + extra);
						loadingScreen.setVisibility(View.GONE);
						if (controls != null)
							controls.play();
						notifyPlaybackStarted();
						resetRestart();
					}
				}
				switch (what)
				{

					case android.media.MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
						Log.i(TAG, "onInfo() - The media cannot be seeked. " + extra);
						break;
					case android.media.MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
						Log.i(TAG, "onInfo() - A new set of metadata is available. " + extra);
						break;
					case android.media.MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
						Log.i(TAG, "onInfo() - Bad interleaving. " + extra);
						break;
					case android.media.MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
						Log.i(TAG, "onInfo() - The video is too complex for the decoder: it can't decode frames fast enough. " + extra);
						break;
					case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
						// This text is not cleared at buffering end; it stays until a new item, a
						// restart or a seek empties messageView.
						messageView.setText(getString(AppStringRes.buffering));
						loadingScreen.setVisibility(View.VISIBLE);
						analytics.getPlugin().startBuffering();
						Log.i(TAG, "onInfo() - MediaPlayer is temporarily pausing playback internally in order to buffer more data. " + extra);
						break;
					case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
						loadingScreen.setVisibility(View.GONE);
						analytics.getPlugin().stopBufferMonitor();
						Log.i(TAG, "onInfo() - MediaPlayer is resuming playback after filling buffers. " + extra);
						break;
					default:
						break;
				}
				return false;
			}
		});
	}


	@Override
	public void onStop()
	{
		super.onStop();
		Log.i(TAG, "onStop() - " + this);
        // A NullPointerException from the analytics plugin is caught and logged, so teardown still
        // completes.
        try {
            analytics.getPlugin().onStop();
        }
        catch(NullPointerException e)
        {
            Log.w(TAG, "onStop NullPointer from Syletra");
        }
		// Posted work, including the progress ticker, is cancelled before the player is released,
		// so no queued runnable touches a released player.
		handler.removeCallbacksAndMessages(null);
		videoView.releasePlayer();
		videoView.setOnErrorListener(null);
        videoView.setOnPreparedListener(null);
        videoView.setOnInfoListener(null);
        videoView.setOnCompletionListener(null);
		// Only on TV is preparing reset here; on other devices it keeps its value across the stop.
		if (MobileApplication.isRunningOnTv2(getActivity()))
		{
			preparing = false;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(TAG, "onResume() - " + this);
		videoView.resume();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		Log.i(TAG, "onPause() - " + this);
		handler.removeCallbacksAndMessages(null);
		// On TV it also dismisses the channel selector and, if a preparation was under way, stops
		// playback and clears preparing; the release steps below then run again on every device.
		if (MobileApplication.isRunningOnTv2(getActivity())) {

			((PlayerActivity2)getActivity()).dismissFragment("com.eldelin.fuugo.core.tag.channel.selector.2");

			if( preparing )
			{
				stopPlayback();
				preparing = false;
				videoView.releasePlayer();
				videoView.setOnErrorListener(null);
				videoView.setOnPreparedListener(null);
				videoView.setOnInfoListener(null);
				videoView.setOnCompletionListener(null);
			}
		}
		videoView.releasePlayer();
		videoView.setOnErrorListener(null);
		videoView.setOnPreparedListener(null);
		videoView.setOnInfoListener(null);
		videoView.setOnCompletionListener(null);
	}

	@Override
	public void onError4(final MediaItem timedOutItem, final int code, final String no_credentials, final String error )
	{
		// Posted so that the listener swap and the messenger call run after work already queued;
		// preparing is cleared and only the error text is passed to messenger.onFinished.
		handler.post( new Runnable()
		{
			@Override
			public void run() {
				// further player errors are swallowed
				videoView.setOnErrorListener( new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra)
					{
						preparing = false;
						return true;
					}
				} );
				preparing = false;
				messenger.onFinished( error );
			}
		} );
	}

	@Override
	protected void onSeekPosition(long position)
	{
		Log.i(TAG, "onBackEndSeek()");
		Log.i(TAG, "... seek to: " + position );
		Log.i(TAG, "... MediaPlayer position: " + videoView.getCurrentPosition() );

		loadingScreen.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		messageView.setText("");
		videoView.stopVideo();
		seekOffset = position;
	}

	@Override
	protected void onSeekVideo(MediaItem item, long position)
	{
		loadingScreen.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		messageView.setText("");
		videoView.pause();
		videoView.seekTo((int) position);
	}

	@Override
	protected int getPlayerPosition()
	{
		if( current != null )
		{
			QualityUrl quality = current.getSelectedQuality();
			if( quality.hasParams() )
			{
				if (quality.getParams().isSeekEnabled())
					return (int) quality.getParams().getSeekPosition() - (int) seekOffset;
				else if (quality.getParams().getSeekMode() == PlayerParam.SeekMode.NATIVE)
					return videoView.getCurrentPosition();
				else if ( (android.os.Build.VERSION.SDK_INT == 19) &&
					android.os.Build.VERSION.RELEASE.equals("4.4.4") ) {
					return videoView.getCurrentPosition();
				}
				else
					return videoView.getCurrentPosition() + (int) seekOffset;
			}
		}
		return videoView.getCurrentPosition();
	}

	@Override
	protected boolean isAutoPlayBlocked() {
		return videoView.isPlaying();
	}

	@Override
	public void onDurationKnown(long duration)
	{
		Log.i(TAG, "onNativeDurationAvailable() - " + duration);
		updateDuration(duration);
	}

	/**
	 * Reschedules itself at the tracker's increment interval until onPause or onStop clears the
	 * handler, so it keeps ticking without sending events while the player is paused or stalled.
	 */
	private class ProgressTicker implements Runnable
	{
		/**
		 * -1 means no tick has run yet, so the first tick with a non-zero position is treated as
		 * movement.
		 */
		private int lastPosition = -1;

		@Override
		public void run()
		{
			int currentPosition = videoView.getCurrentPosition();
			// don't send a progress event if the position hasn't changed or is 0
			if( current != null && lastPosition != currentPosition && currentPosition != 0 )
				CsmTracker.getInstance().addPlayEvent( current.getSelectedQuality().url );
			// Updated even when no event is sent, so a position of 0 still becomes the baseline.
			lastPosition = currentPosition;
			handler.postDelayed(this, CsmTracker.getPlayEventIncrementMs());
		}
	}

	@Override
	protected void setDucked( boolean ducked )
	{
		final boolean duck = ducked;
		videoView.setDucked( duck );
	}
}
