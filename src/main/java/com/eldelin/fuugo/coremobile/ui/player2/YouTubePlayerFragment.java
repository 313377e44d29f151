/*
 * Drives a YouTube player from a list of media items handed in by the host, turning the list into
 * YouTube ids and starting playback at the current item. Playback needs three things: the player
 * initialized, the fragment started, and an item selected. onStart and onItemSelected each call
 * play() once the other has happened, play() waits for the player, and onInitializationSuccess
 * loads at once if an item was already selected. The resume point is kept in savedPosition across
 * pause and saved state, and a progress value per video is kept in the activity's private
 * preferences under a key built from its external id. Previous and next events from the playlist
 * move currentVideo and report it to the host through PlayerCallback.
 */
package com.eldelin.fuugo.coremobile.ui.player2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlayerSession;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.Vector;

/**
 * Video.
 * <p>
 *  - első indításkor/resumelés esetén minden video lista alapján történik a play
 *  - további videók esetén a currentVideo alapján megkeres a videó az ids listából, majd arra lép
 * <p>
 */
public class YouTubePlayerFragment extends YouTubePlayerSupportFragment implements PlayerView, 
	YouTubePlayer.OnFullscreenListener,
	YouTubePlayer.OnInitializedListener,
	YouTubePlayer.PlaybackEventListener,
	YouTubePlayer.PlaylistEventListener {

    // PlayerFragmentCallback
    private PlayerCallback callback;
    
    // YouTube api
	private YouTubePlayer player = null;
	
	// current state
	private MediaItem currentVideo = null;
	/**
	 * Media items in playlist order; videoIds is rebuilt from this list in the same order, so an
	 * index found here is also an index into videoIds.
	 */
	private Vector<MediaItem> videos = new Vector<MediaItem>();
	private Vector<String> videoIds = new Vector<String>();
	/**
	 * Set when a list arrives through showItemsLegacy and cleared once a load happens; while set,
	 * the end of the playlist starts a new load from the item after the current one.
	 */
	private boolean needsMoreVideos = false;
	/**
	 * Position in milliseconds, taken in onPause or restored from saved state; zero makes play()
	 * load the playlist, nonzero makes it only resume the player.
	 */
	private int savedPosition = 0;
	/**
	 * When true, onStop writes the player's position under the current video's progress key.
	 */
	private boolean saveProgressOnStop = false;
	/**
	 * Mirrors onStart/onStop. playRequested is cleared in onStop, so after each stop a new
	 * selection is needed before onStart plays again.
	 */
	private boolean started = false;
	private boolean playRequested = false;
	
	public static YouTubePlayerFragment create() {
		return new YouTubePlayerFragment();
	}
	
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    
        Log.i("YouTubePlayerFragment", "onCreate() - " + this);
        
        // Setup runs asynchronously and reports back to onInitializationSuccess or
        // onInitializationFailure on this fragment.
        initialize("YOUR_YOUTUBE_API_KEY", this);
    }
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        Log.i("YouTubePlayerFragment", "onAttach()");
        
		// Make sure that the container activity has implemented 
        // the callback interfaces.
        try {
            // The host activity must implement PlayerCallback, otherwise attaching fails with a
            // ClassCastException that names the activity.
            this.callback = (PlayerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayerFragmentCallback2");
        }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int position = 0;
		if(this.player != null) {
			position = player.getCurrentTimeMillis();
		}
		
		Log.i("YouTubePlayerFragment", "onSaveInstanceState()");
		Log.i("YouTubePlayerFragment", "... " + "position: " + position);
		
		// Read back in onActivityCreated into savedPosition; it is 0 if the player was not yet
		// initialized.
		outState.putInt("current-position", position);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Log.i("YouTubePlayerFragment", "onActivityCreated()");
		
		if(savedInstanceState != null) {
			// update
			int restoredPosition = savedInstanceState.getInt("current-position");
			Log.i("YouTubePlayerFragment", "... " + "restored position: " + restoredPosition);
			
			this.savedPosition = restoredPosition;
		}
		
		// Runs after the view exists, since setFragmentSize calls getView() with no null check;
		// the view is given LinearLayout parameters that fill the parent both ways.
		setFragmentSize(this, 
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	private static void setFragmentSize(Fragment fragment, int width, int height) {
        if(fragment != null) {
			View fragView = fragment.getView();
		    fragView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		    fragView.requestLayout();
		}
	}

	// ======================================================================================================
    // YouTubePlayer.OnInitializedListener
    // ======================================================================================================

	@Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, 
    		YouTubePlayer player, boolean wasRestored) {
        Log.i("YouTubePlayerFragment", "onInitializationSuccess()");
       
        initPlayer(player);
        // If the library restored the player itself, nothing is loaded here and play() later
        // resumes from savedPosition; otherwise an item already selected is loaded now.
        if(!wasRestored) {
        	// ha nem tert vissza -> nem tortenik resume!!!!
        	if(this.currentVideo != null) {
        		Log.i("YouTubePlayerFragment", "... " + "is started, load videos!");
        		loadCurrentVideo();
        	} else {
        		Log.i("YouTubePlayerFragment", "... " + "waiting for start()");
        	}
        } else {
        	Log.i("YouTubePlayerFragment", "... " + "was restored!");
        }
    }
    
    private void initPlayer(YouTubePlayer player) {
    	this.player = player;
        this.player.addFullscreenControlFlag(8);
        
        this.player.setPlaylistEventListener(this);
        
        // The config comes from the host activity's intent extras, so those extras must be present
        // when the player initializes.
        final PlayerConfig playerConfig = 
        		this.getActivity().getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
        
        // When pausing is allowed, the fullscreen button is shown and its toggles go to
        // onFullscreen; when it is not, the player is forced into fullscreen.
        this.player.setShowFullscreenButton(playerConfig.isAllowPause());
        this.player.setFullscreen(!playerConfig.isAllowPause());
        if(playerConfig.isAllowPause()) {
        	this.player.setOnFullscreenListener(this);
        }
        this.player.setPlaybackEventListener(this);
    }
	
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
    		YouTubeInitializationResult errorReason) {
    	Log.i("YouTubePlayerFragment", "onInitializationFailure() - " + errorReason);
        if (errorReason.isUserRecoverableError()) {
            // Recovery dialog for version or service not available errors
            errorReason.getErrorDialog(this.getActivity(), 1).show();
        } else {
            // Puts the description of the init result into the localized error string.
            String errorMessage = String.format(this.getString(AppResources.AppStringRes.error_player), errorReason.toString());
            Toast.makeText(this.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

	// ======================================================================================================
    // PlayerView implementation
    // ======================================================================================================

	@Override
	public void showItems(PlayerSession playerSession, Vector<MediaItem> items) {
		// Replaces the list without rebuilding videoIds; play() rebuilds them before the next
		// load.
		this.videos = items;
	}
	
	@Override
	public void showItemsLegacy(Vector<MediaItem> items) {
		this.needsMoreVideos = true;
		this.videos = items;
		this.refreshVideoIds();
	}

	@Override
	public void onItemSelected(MediaItem currentVideo) {
		Log.i("YouTubePlayerFragment", "requestPlayback()");
		// Ids are compared as numbers: choosing a different item drops the resume point so play()
		// loads it fresh, while choosing the same id again keeps it and only resumes.
		if(this.currentVideo != null && this.currentVideo.getId() != currentVideo.getId()) {
			this.savedPosition = 0;
		}
		this.currentVideo = currentVideo;
		this.playRequested = true;
		
		// legfelso -> play
		if(started) {
			play();
		} else {
			Log.i("YouTubePlayerFragment", "... " + "not ready yet. Waiting for onStart()");
		}
	}
	
	@Override
	public void onItemChanged(MediaItem item) {
		
	}

	@Override
	public void onItemRemoved(MediaItem removedItem) {
		// update current video
		this.currentVideo = removedItem;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Log.i("YouTubePlayerFragment", "onStart()");
		
		started = true;
		if(this.playRequested) {
			play();
		} else {
			Log.i("YouTubePlayerFragment", "... " + "not ready yet. Waiting for requestPlayback()");
		}
		
	}
	
	@Override
	public void onStart2() {
		
	}
	

	private void play() {
		Log.i("YouTubePlayerFragment", "play()");
		
		this.refreshVideoIds();
		// Writes 0 under this video's progress key. loadCurrentVideo reads the same key, so a load
		// started from play() always begins at 0 ms.
		this.savePosition("com.eldelin.fuugo.core.preference.key.video.progress/" + this.currentVideo.getExternalId(), 0);
		
		if(this.player != null) {
			// A nonzero value means the player still holds the video, e.g. paused at 42000 ms, so
			// it is just continued.
			if(this.savedPosition == 0) {
				Log.i("YouTubePlayerFragment", "... " + "is initialized, load videos!");
				loadCurrentVideo();
			} else {
				Log.i("YouTubePlayerFragment", "... " + "resuming from " + this.savedPosition);
				this.player.play();
			}
		} else {
			Log.i("YouTubePlayerFragment", "... " + "waiting for onInitializationSuccess()");
		}
	}
	
	private void loadCurrentVideo() {
		Log.i("YouTubePlayerFragment", "loadCurrentVideo() - videos: " + videoIds.size());
		for(String id : videoIds) {
			Log.i("YouTubePlayerFragment", "... " + "YouTube id: " + id);
		}
		Log.i("YouTubePlayerFragment", "... " + "current video: " + this.currentVideo + ", YouTube id: " + this.currentVideo.getExternalId());
		
		// Start index into videoIds, valid because both lists share an order; -1 if the current
		// item is not in the list.
		int index = this.getVideoIndex(this.currentVideo.getId());
		int start = this.getSavedPosition("com.eldelin.fuugo.core.preference.key.video.progress/" + this.currentVideo.getExternalId());
		// Loads the whole id list, starting at the given index and time in milliseconds.
		this.player.loadVideos(this.videoIds, index, start);
		
		this.needsMoreVideos = false;
		this.callback.onPrepared(this.currentVideo);		
		
	}

	/**
	 * Rebuilds videoIds in place, keeping the same Vector instance.
	 */
	private void refreshVideoIds() {
		this.videoIds.clear();
		for(MediaItem video : videos) {
			videoIds.add(video.getExternalId());
		}
	}
	
	// -------------------------------------------------------
	// YouTubePlayer callbacks
	// -------------------------------------------------------

	@Override
	public void onFullscreen(boolean arg0) {
		Log.i("YouTubePlayerFragment", "onFullscreen() - " + arg0);
		// A fullscreen toggle in either direction reaches the host as a pause click; this listener
		// is only registered when the config allows pausing.
		callback.onPauseClicked();
	}

	@Override
	public void onBuffering(boolean arg0) {
		Log.i("YouTubePlayerFragment", "onBuffering() - " + arg0);
		
	}

	@Override
	public void onPaused() {
		Log.i("YouTubePlayerFragment", "onPaused()");
		
	}

	@Override
	public void onPlaying() {
		Log.i("YouTubePlayerFragment", "onPlaying()");
	}

	@Override
	public void onStopped() {
		Log.i("YouTubePlayerFragment", "onStopped()");
		
	}

	@Override
	public void onSeekTo(int arg0) {
		
	}

	@Override
	public void onPrevious() {
		Log.i("YouTubePlayerFragment", "onPrevious()");
		
		// The previous item is looked up by the current id minus 1 first, then by list position.
		// If neither gives an item, the current video is kept.
		int index = this.getVideoIndex(this.currentVideo.getId() - 1);
		if(index == -1) {
			// Example: current id 7, no item with id 6, current item at position 3, gives index 2;
			// if the current item is missing, -1 - 1 = -2 and the bounds check returns.
			index = this.getVideoIndex(this.currentVideo.getId()) - 1;
		}
		if(index < 0 || index >= this.videos.size()) {
			return;
		}
		this.currentVideo = this.videos.get(index);
		
		this.callback.onPrepared(this.currentVideo);
	}

	@Override
	public void onNext() {
		Log.i("YouTubePlayerFragment", "onNext()");
		
		// Same lookup as onPrevious(): id + 1 first, then the next list position.
		int index = this.getVideoIndex(this.currentVideo.getId() + 1);
		if(index == -1) {
			int position = this.getVideoIndex(this.currentVideo.getId());
			// Checking for -1 keeps a missing current item from turning into index 0.
			index = (position == -1) ? -1 : position + 1;
		}
		if(index < 0 || index >= this.videos.size()) {
			return;
		}
		this.currentVideo = this.videos.get(index);
		this.callback.onPrepared(this.currentVideo);
	}
	
	@Override
	public void onPlaylistEnded() {
		Log.i("YouTubePlayerFragment", "onPlaylistEnded()");
		reloadVideosIfNeeded();
	}

	@Override
	public void showControls() {
		
	}

	@Override
	public void hideControls() {
		
	}
	
	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		return this.player.getDurationMillis();
	}
	
	private void reloadVideosIfNeeded() {
		// video list valtozaskor kell a reload
		if(this.needsMoreVideos) {
			// Cleared before the lookup, so a failed lookup is not tried again at the next
			// playlist end.
			needsMoreVideos = false;
			// load next block
			int index = this.getVideoIndex(this.currentVideo.getId() + 1);
			Log.i("YouTubePlayerFragment", "reloadVideosIfNeeded() - load more videos - index: " + index);
			if(this.player != null && index > -1) {
				// Reloads every id from the item whose id is the current id plus one, at 0 ms;
				// videoIds was rebuilt by showItemsLegacy.
				this.player.loadVideos(this.videoIds, index, 0);
			}
		}
	}
	

	// ======================================================================================================
    // Activity methods
    // ======================================================================================================

	@Override
	public void onResume() {
		super.onResume();
		Log.i("YouTubePlayerFragment", "onResume()");
		if(this.player != null) {  
		}
	}
	
	@Override
	public void onResume2() {
		if(this.player != null) {
			this.player.pause();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i("YouTubePlayerFragment", "onPause()");
		if(this.player != null) {
			// Kept so that a later play() resumes instead of loading again.
			this.savedPosition = this.player.getCurrentTimeMillis();
			Log.i("YouTubePlayerFragment", "... " + "paused at: " + this.savedPosition);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		started = false;
		// Both flags drop on stop, so playback resumes only after a new onStart and a new
		// selection.
		playRequested = false;
		
		if(this.saveProgressOnStop && this.currentVideo != null && this.player != null) {
			this.savePosition("com.eldelin.fuugo.core.preference.key.video.progress/" + this.currentVideo.getExternalId(), this.player.getCurrentTimeMillis());
		}
	}
	
	@Override
	public void onStop2() {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(this.player != null) {
			// Frees the player held since onInitializationSuccess.
			this.player.release();
		}
	}

	@Override
	public Fragment getFragment() {
		return this;
	}
	
	@Override
	public boolean isShowing() {
		return false;
	}
	
	@Override
	public void hideLoadingScreen() {
		
	}
	
	@Override
	public void setVisibleState(boolean isActive) {
		
	}

	// =========================================================================
    // Utils
    // =========================================================================

	@Override
	public void setLoading(boolean isLoading) {
		
	}
	
	@Override
	public void setScale(int scale) {
		
	}
	
	@Override
	public void stopPlayback() {
		
	}

	/**
	 * Linear search by media item id; the first match wins, and -1 is returned with a warning if
	 * there is none.
	 */
	private int getVideoIndex(int mediaItemId) {
		int result = -1;
		for(int idx = 0; idx < videos.size(); idx++) {
			MediaItem video = videos.get(idx);
			if(video.getId() == mediaItemId) {
				result = idx;
				break;
			}
		}
		if(result == -1) {
			Log.w("YouTubePlayerFragment", "getVideoIndex() - WARNING - unable to find Video: " + mediaItemId);
		}
		return result;
	}

    
	private void savePosition(String key, int position) {
		Activity activity = this.getActivity();
		// Activity.getPreferences is private to the host activity's class; commit() writes
		// synchronously on the calling thread.
		SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, position);
		editor.commit();
	}
	
	private int getSavedPosition(String key) {
		Activity activity = this.getActivity();
		SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
		
		// Returns 0 when nothing was stored for this video.
		return prefs.getInt(key, 0);
	}
}
