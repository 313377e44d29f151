/*
 * Connects a local video player to a Chromecast receiver through VideoCastManager and keeps track
 * of whether playback is local or remote. When the cfg_chromecast_enabled resource is true,
 * onCreate gets the cast manager, builds a consumer whose callbacks react to device connection,
 * disconnection and status changes, and resumes a remote session if the device already holds
 * media. A subclass hands over media through load2, which builds a MediaInfo; when isMuted
 * approves, setControlsVisible loads it onto the device at startPosition. The shared fields video,
 * remoteMediaInfo, playbackLocation and seekOffset, plus the seeking, stopped and
 * playbackInterrupted flags, decide whether media may be loaded again and how positions are
 * reported. Seeks from the mini controller either go straight to the device or restart the stream
 * through a PlayerSession and call load2 again. When the device disconnects, progress is saved to
 * smart memory and playback falls back to the local player.
 */
package com.eldelin.fuugo.coremobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.eldelin.fuugo.e.a.homescreen.MixedSection;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.coremobile.ui.cast.PersistentController;
import com.eldelin.fuugo.coremobile.ui.player2.PlaybackMonitor;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.playback.model.PlayerSession;
import com.eldelin.fuugo.playback.model.PlaybackControls;
import com.eldelin.fuugo.playback.model.PlayerCallback;
import com.eldelin.fuugo.playback.model.PlayerParam.SeekMode;
import com.eldelin.fuugo.playback.model.QualityUrl;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.player.api.cast.CastPlayer;
import com.eldelin.fuugo.utils.TextHelper;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses take part through the empty protected hooks, which this class calls at fixed points
 * in the cast lifecycle, and through load2, setPlaybackInterrupted and the two protected final
 * methods.
 */
public class CastPlayerActivity extends BaseActivity implements CastPlayer {

    ///// LOG TAG
    private static final String TAG = "CastPlayerActivity";

    ///// CHROME CAST
    private boolean castEnabled;
    /**
     * Stays null when casting is disabled, and onResume fetches it again each time, so code that
     * runs with casting off must check castEnabled or null before using it.
     */
    private VideoCastManager castManager;
    /**
     * Registered with the cast manager in onResume and removed in onPause, so its callbacks only
     * arrive while the activity is in the foreground; onDestroy sets it to null.
     */
    private IVideoCastConsumer castConsumer;
    /**
     * Assigned only in showExitDialog2, and only when the layout holds a castMiniController view;
     * the methods that use it without a check assume that call has already been made.
     */
    private PersistentController miniController;

    ///// PLAYBACK STATE PROPERTIES
    private long seekOffset = 0L;
    /**
     * Position in milliseconds handed to loadMedia when media is sent to the device; getPosition
     * returns this stored value, not the live device position.
     */
    private int startPosition = 0;

    ///// MEDIA PROPERTIES
    private MediaItem video = null;
    /**
     * The MediaInfo for the current remote media, either built by load2 or read back from the
     * device; while it is null, isMuted refuses to load anything.
     */
    private MediaInfo remoteMediaInfo;
    /**
     * Written into the custom data of each MediaInfo that is built and read back from the device
     * on disconnect, so progress can be shared across items of one playlist.
     */
    protected String playlistId;

    ///// PLAYBACK LOCATION
    protected PlayerSource playbackLocation = PlayerSource.LOCAL;

    ///// PLAYBACK STATE
    private boolean seeking = false;
    /**
     * Set by stop2 and cleared by load2, so media that was stopped on purpose is not loaded again
     * by a connection or status callback.
     */
    private boolean stopped = false;
    /**
     * While true, isMuted refuses to load media; it changes only through setPlaybackInterrupted.
     */
    private boolean playbackInterrupted;

    /**
     * Set to true by showAdobePassAuthNDialog and cleared by setControlsVisible; while it is true,
     * getState reports IDLE whatever the device says.
     */
    @Deprecated
    private boolean remoteStatePending = false; // used to ignore MediaStatus updates

    ///// ACTIVITY METHODS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate() - " + this);

        // Every cast-related step in the activity depends on this flag, so with the resource false
        // castManager and castConsumer are never created.
        castEnabled = getResources().getBoolean(R.bool.cfg_chromecast_enabled);
        if (castEnabled) {

            castManager = MobileApplication.getLocalHomescreenPath(this);
            createCastConsumer();

            // Has to come after castManager is assigned, because the restore reads the device's
            // connection state and its current media.
            restoreRemotePlaybackSession();
        }
    }

    /** Create Cast Consumer */
    private void createCastConsumer() {

        Log.i(TAG, "createCastConsumer()");

        castConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
                Log.i(TAG, "onApplicationConnected() - " + appMetadata);

                // Once the device application is connected, media prepared earlier by load2 is
                // sent and starts playing, as long as isMuted approves.
                if (isMuted()) {
                    setControlsVisible(true);
                }
            }

            @Override
            public void onApplicationDisconnected(int errorCode) {
                Log.i(TAG, "onApplicationDisconnected() - " + errorCode);

                onFinished("Device disconnected");
            }

            @Override
            public void onConnected() {
                Log.i(TAG, "onConnected()");

                // For a live video the earlier startPosition is kept; otherwise, or when no video
                // is set yet, the start position comes from the subclass hook, which returns 0 by
                // default.
                if (video != null) {
                    if (!video.getInfo().isLive()) {
                        startPosition = registerAdobeAuthNRequiredReceiver2();
                    }
                } else {
                    startPosition = registerAdobeAuthNRequiredReceiver2();
                }

                // Runs on every connection, after startPosition has been chosen.
                handleDoubleBackExit();
            }

            @Override
            public void onDisconnected() {

                Log.i(TAG, "onDisconnected() - " + video + ", " + remoteMediaInfo);

                // Stops any media still loaded on the receiver and sets the stopped flag, so a
                // later callback cannot reload it before load2 is called again.
                stop2();

                Intent result = new Intent();
                setResult(RESULT_OK, result);

                // Stays 0 if the device cannot be queried or the custom data has no video id; the
                // smart memory update then looks up video 0.
                int videoId = 0;
                // When the cached remoteMediaInfo exists, the video id comes from it and only the
                // playlist id is read from the device; otherwise both come from the device, and a
                // failed query leaves playlistId unchanged.
                if (remoteMediaInfo == null) {
                    try {
                        MediaInfo mediaInfo = castManager.getRemoteMediaInformation();
                        videoId = getVideoId(mediaInfo);
                        playlistId = getPlaylistId(mediaInfo);
                    } catch (TransientNetworkDisconnectionException e) {
                        e.printStackTrace();
                    } catch (NoConnectionException e) {
                        e.printStackTrace();
                    }
                } else {
                    videoId = getVideoId(remoteMediaInfo);
                    try {
                        MediaInfo mediaInfo = castManager.getRemoteMediaInformation();
                        playlistId = getPlaylistId(mediaInfo);
                    } catch (TransientNetworkDisconnectionException e) {
                        e.printStackTrace();
                    } catch (NoConnectionException e) {
                        e.printStackTrace();
                    }
                }

                // Each value falls back to 0 if the device is already unreachable; both are in
                // milliseconds, as the cast manager reports them.
                int position = getRemotePosition();
                int duration = getDuration();
                // Saves progress before the location switch, while playlistId still holds the
                // value just read.
                updateSmartMemory2(videoId, position, duration);

                // Only an activity that was casting is switched back and made full screen; one
                // already playing locally just logs.
                if (playbackLocation != PlayerSource.LOCAL) {

                    // restore local player to full screen upon ChromeCast disconnect
                    playbackLocation = PlayerSource.LOCAL;
                    setFullscreen(true);

                } else {
                    Log.i(TAG, "... already in local playback");
                }

                // Hands the last remote position to the subclass so local playback can continue
                // from that point.
                onPlaybackResumed(position);
            }

            @Override
            public void onRemoteMediaPlayerStatusUpdated() {

                // An idle player whose reason is canceled means the remote media was dropped, so
                // it is loaded again, subject to isMuted.
                if (castManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_IDLE
                        && castManager.getIdleReason() == MediaStatus.IDLE_REASON_CANCELED) {

                    Log.i(TAG, "onRemoteMediaPlayerStatusUpdated() - ready to reload remote media");

                    if (isMuted()) {
                        setControlsVisible(true);
                    }

                } else if (castManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING) {
                    // While the device is playing, the subclass hook runs on each status update,
                    // unless this activity is a PlayerActivity3.
                    if (!(CastPlayerActivity.this instanceof PlayerActivity3)) {
                        registerAdobeAuthNCheckReceiver2();
                    }
                }
            }

            @Override
            public void onRemoteMediaPlayerMetadataUpdated() {

                try {
                    // Refreshes the cached MediaInfo whenever the device reports new metadata; any
                    // failure, including missing metadata, is only logged.
                    remoteMediaInfo = castManager.getRemoteMediaInformation();
                    Log.i(TAG, "onRemoteMediaPlayerMetadataUpdated() - " + remoteMediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE));
                } catch (Exception e) {
                    Log.w(TAG, "... - WARNING - unable to get remote media information");
                }
            }

            @Override
            public void onFailed(int resourceId, int statusCode) {

                // resourceId is a string resource id, resolved into the message passed to
                // onFinished.
                Log.i(TAG, "onFailed() - " + getString(resourceId) + ", " + statusCode);

                onFinished(getString(resourceId));

                // Runs after onFinished on every failure; it does nothing unless a subclass
                // overrides it.
                showUpdateRequiredDialog();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                Log.i(TAG, "onConnectionSuspended() - " + cause);
            }

            @Override
            public void onConnectivityRecovered() {
                Log.i(TAG, "onConnectionRecovered()");
            }

            @Override
            public void onApplicationStatusChanged(String appStatus) {
                Log.i(TAG, "onApplicationStatusChanged() - " + appStatus);
            }

            @Override
            public void onApplicationStopFailed(int statusCode) {
                Log.i(TAG, "onApplicationStopFailed() - " + statusCode);
            }
        };
    }

    /**
     * Empty hook that runs after a cast failure has been reported.
     */
    protected void showUpdateRequiredDialog() {
    }

    /** Show mini controller */
    protected final void showExitDialog2() {

        // Attaches the mini controller: its playback listener is set first, then it is registered
        // with the cast manager, and the current video's details are shown if a video is set.
        if (castEnabled) {

            miniController = (PersistentController) findViewById(R.id.castMiniController);
            if (miniController != null) {

                onPauseClicked();
                castManager.addMiniController(miniController);

                if (video != null)
                    miniController.showInfo(video);

            } else {
                Log.e(TAG, "finalizeChromeCast() -  ERROR - no MiniController!");
            }
        }
    }

    @Override
    protected void setupMenuItems(Menu menu) {
        // The route button is added to the menu only when casting is enabled; the base class's
        // menu items are set up first.
        super.setupMenuItems(menu);

        if (castEnabled) {

            // Set up the MediaRouteButton
            castManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPlayerClosed() {

        // When the player closes, the remote session state is read again, so the location matches
        // whatever the device is now playing.
        Log.i(TAG, "onNeedsRefresh()");

        if (castEnabled) {
            restoreRemotePlaybackSession();
        }
    }

    /** Restores the playback location at startup. */
    private void restoreRemotePlaybackSession() {

        // A connected device with loaded media makes playback REMOTE; a connected device with no
        // media, or no connection, makes it LOCAL; a query exception leaves the location
        // unchanged.
        if (castManager.isConnected()) {

            try {
                remoteMediaInfo = castManager.getRemoteMediaInformation();

                if (remoteMediaInfo != null) {

                    playbackLocation = PlayerSource.REMOTE;
                    // Reads the video id from the custom data written by buildMediaInfo, or 0 if
                    // the media was not loaded with that data.
                    int videoId = getVideoId(remoteMediaInfo);

                    video = getMobileApplication().findVideo2(videoId);

                    // restore seek offset
                    PlayerSession frontEnd = getMobileApplication().getFrontEndForVideo(video);
                    // Takes the seek offset from the session's current position, so positions
                    // shown for a backend-seeked stream stay correct after a restart.
                    if (frontEnd != null)
                        seekOffset = frontEnd.getPosition();

                    Log.i(TAG, "restoreRemotePlaybackSession() - playback location: "
                            + playbackLocation + ", MediaInfo: "
                            + remoteMediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE)
                            + ", Video: " + video
                            + ", seek offset: " + seekOffset
                            + ", " + this);

                } else {
                    playbackLocation = PlayerSource.LOCAL;
                }

            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }

        } else {
            playbackLocation = PlayerSource.LOCAL;
        }
    }

    @Override
    public void onStop() {
        // The mini controller's stop is called whenever the activity stops; if the controller was
        // never found, only an error is logged.
        super.onStop();

        if (castEnabled) {
            if (miniController != null) {
                miniController.stop();
            } else {
                Log.e(TAG, "onStop() -  ERROR - no MiniController!");
            }
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        if (castEnabled) {

            // Gets the manager again on each resume, then registers the consumer and raises the UI
            // counter; onPause undoes both, so the two calls must stay paired.
            castManager = MobileApplication.getLocalHomescreenPath(this);
            castManager.addVideoCastConsumer(castConsumer);
            castManager.incrementUiCounter();

            // If the device disconnected while the activity was in the background, the consumer's
            // onDisconnected is called directly, so progress is saved and playback returns to
            // local, and the mini controller is hidden.
            if (playbackLocation == PlayerSource.REMOTE) {

                miniController.showInfo(video);

                if (!castManager.isConnected() && castConsumer != null) {
                    castConsumer.onDisconnected();
                    miniController.setVisibility(View.GONE);
                }
            }
        }
        // The superclass resume runs only after the cast consumer is registered again.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (castEnabled) {
            // Undoes the registration and counter increase from onResume, so the consumer gets no
            // callbacks while paused.
            castManager.removeVideoCastConsumer(castConsumer);
            castManager.decrementUiCounter();
        }
    }

    @Override
    public void onDestroy() {
        // Unhooks the mini controller from its listener, from the cast manager and from the change
        // listener before the manager's reference to this context is cleared.
        if (castEnabled && castManager != null) {

            if (miniController != null) {
                miniController.setPlayerControllerListener(null);
                miniController.unsetMiniControllerChangedListener(castManager);
                castManager.removeMiniController(miniController);
            }
            castManager.clearContext(this);
            castConsumer = null;

        }
        super.onDestroy();
    }

    ///// PLAYBACK CALLBACKS

    @Override
    public void load2(MediaItem request, Uri uri, int startPosition, long seekOffset) {

        // Does nothing when casting is disabled, so the request then stays with the local player.
        if (castEnabled) {
            Log.i(TAG, "onReadyForRemotePlayback() - " + request + ", pos: " + startPosition);

            // Clears the flag set by stop2 so that isMuted can approve loading this new request.
            stopped = false;

            this.video = request;
            this.startPosition = startPosition;

            // uri.toString() becomes the stream URL, and the current playlistId goes into the
            // custom data.
            remoteMediaInfo = buildMediaInfo(request, uri.toString(), playlistId);
            // Loads right away with playWhenReady true if a device is connected and the state
            // allows it; otherwise the MediaInfo waits for a connection or status callback.
            if (isMuted()) {
                setControlsVisible(true);
            }

            // Recorded after the load call; it only changes how getMediaItem turns device
            // positions into stream positions, not where loading starts.
            this.seekOffset = seekOffset;
        }
    }

    /** Returns whether the media should be loaded onto the cast device.
     * @return <code>true</code> to load the media, <code>false</code> otherwise */
    private boolean isMuted() {

        // Checks run in a fixed order and the first failing one returns false: connection, a
        // MediaInfo to load, interruption, seeking, stopped. When all pass, loading is approved if
        // playback is local (switching to the device) or remote with the device idle. For example,
        // remote playback with a PLAYING status returns false.
        Log.i(TAG, "shouldLoadMedia()");

        boolean shouldLoadMedia = false;
        if (!castManager.isConnected()) {
            Log.i(TAG, "... false, not connected");

        } else if (remoteMediaInfo == null) {
            Log.i(TAG, "... false, MediaInfo not available");

        } else if (playbackInterrupted) {
            Log.i(TAG, "... false, playback was interrupted");

        } else if (seeking) {
            Log.i(TAG, "... false, seeking");

        } else if (stopped) {
            Log.i(TAG, "... false, stopped");

        } else {
            int status = castManager.getPlaybackStatus();

            if (playbackLocation == PlayerSource.REMOTE
                    && status == MediaStatus.PLAYER_STATE_IDLE) {

                shouldLoadMedia = true;
                Log.i(TAG, "... true, Device connected but not playing");

            } else if (playbackLocation == PlayerSource.LOCAL) {

                shouldLoadMedia = true;
                Log.i(TAG, "... true, switching to Remote Player");

            } else {
                Log.i(TAG, "... false");
                Log.i(TAG, "... ... status: " + status);
            }
        }

        return shouldLoadMedia;
    }

    /** Loads the media onto the cast device. */
    private void setControlsVisible(boolean playWhenReady) {

        // Despite its name, this sends remoteMediaInfo to the device at startPosition;
        // playWhenReady is passed straight through to loadMedia.
        Log.i(TAG, "loadRemoteMedia() - " + startPosition + ", " + this);

        // The location becomes REMOTE before loading is attempted, and status updates are trusted
        // again because the pending flag is cleared.
        playbackLocation = PlayerSource.REMOTE;
        remoteStatePending = false;


        // Records whether the pre-load hook finished without throwing, so the delayed task can
        // call it again on the main thread.
        boolean trackView = false;
        try {
            showMiniEpgDialog();
            trackView = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A failed load is only logged; playbackLocation stays REMOTE either way.
            castManager.loadMedia(remoteMediaInfo, playWhenReady, startPosition, null);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // retry the hook on the main thread if it failed above
        final boolean wasStarted = trackView;
        // About 100 ms later on the main looper: the hook is retried if it threw, the subclass is
        // told about the remote video, and the mini controller shows it. The task uses the video
        // field as it is when it runs.
        new Handler(getMainLooper())
                .postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (!wasStarted) {
                            showMiniEpgDialog();
                        }
                        onRemoteVideoChanged(video);

                        miniController.showInfo(video);
                    }
                }, 100L);

        // Marks the activity's result as OK after every load attempt, even one that threw.
        setResult(RESULT_OK, new Intent());
    }

    ///// HOOKS FOR SUBCLASSES

    /* called once a cast device has connected */
    protected void handleDoubleBackExit() {
    }

    /* called with the remote position after a cast device has disconnected */
    protected void onPlaybackResumed(int position) {
    }


    /** Called before remote media is loaded. */
    @Deprecated
    protected void showMiniEpgDialog() {
    }

    /** Called when playback returns to the local player. */
    @Deprecated
    protected void setFullscreen(boolean fullscreen) {
    }

    /** Update UI to reflect a remote video change. */
    @Deprecated
    protected void onRemoteVideoChanged(MediaItem request) {
    }

    /** Builds the MediaInfo object. */
    private static MediaInfo buildMediaInfo(MediaItem request, String mediaUrl, String playlistId) {

        // Metadata holds the title and two images, the large poster first and the thumbnail
        // second.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_TITLE, request.getInfo().getTitle());
        movieMetadata.addImage(new WebImage(Uri.parse(request.getInfo().getPosterLargeCopy())));
        movieMetadata.addImage(new WebImage(Uri.parse(request.getInfo().getThumbnail())));

        // return the appropriate stream type...
        int streamType;
        // Autoplay counts only when the selected quality has params; without them it is false.
        boolean autoPlayNext = request.getSelectedQuality().hasParams()
                ? request.getSelectedQuality().getParams().isAutoplay()
                : false;
        boolean freeToAir = request.getInfo().isLive();

        // Buffered only for a video that is neither live nor autoplay; for example, a non-live
        // item with autoplay on is still sent as STREAM_TYPE_LIVE.
        if (!freeToAir && !autoPlayNext) {
            streamType = MediaInfo.STREAM_TYPE_BUFFERED;
        } else {
            streamType = MediaInfo.STREAM_TYPE_LIVE;
        }

        MediaInfo.Builder builder = new MediaInfo.Builder(mediaUrl);
        builder.setStreamType(streamType);

        // Only a URL ending exactly in m3u8 is sent as HLS; any other URL, including one whose
        // m3u8 path is followed by a query string, is labelled video/MP2T.
        if (mediaUrl.endsWith("m3u8")) {
            builder.setContentType("application/x-mpegURL");
        } else {
            builder.setContentType("video/MP2T");
        }

        builder.setMetadata(movieMetadata);

        try {
            // custom data stored against video ID
            JSONObject data = new JSONObject();
            // getVideoId and getPlaylistId read these keys back, so the names must stay the same
            // in all three places.
            data.put("fuugo.video.id", request.getId());

            if (playlistId != null) {
                data.put("fuugo.playlist.id", playlistId);
            }

            // If a put throws, no custom data is attached at all, and the ids later read back as 0
            // and null.
            builder.setCustomData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return builder.build();
    }


    /** Stop remote playback */
    @Override
    public void stop2() {

        // Acts only when casting is enabled, a device is connected and media is loaded; each cast
        // exception is only logged.
        if (castEnabled) {

            if (castManager.isConnected()) {

                try {
                    if (castManager.isRemoteMediaLoaded()) {

                        Log.i(TAG, "stopRemotePlayback()");
                        // Set before the stop request, so a status callback fired by the stop
                        // cannot reload the media.
                        this.stopped = true; // prevents the media from being reloaded

                        castManager.stop();
                    }

                } catch (CastException e) {
                    e.printStackTrace();
                } catch (TransientNetworkDisconnectionException e) {
                    e.printStackTrace();
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Live device position in milliseconds, narrowed from long to int; it is 0 when casting is
     * off, there is no manager, or the device cannot be reached.
     */
    public int getRemotePosition() {

        int currentPosition = 0;
        if (castEnabled && castManager != null) {
            try {
                currentPosition = (int) castManager.getCurrentMediaPosition();

            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }
        return currentPosition;
    }

    @Override
    public int getPosition() {
        // Returns the position stored by load2 or the connect callback, which can differ from
        // getRemotePosition.
        return startPosition;
    }

    @Override
    public int getDuration() {
        // Unlike getRemotePosition this checks only the manager, not castEnabled; it is 0 on any
        // connection exception.
        int duration = 0;
        if (castManager != null) {
            try {
                duration = (int) castManager.getMediaDuration();

            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    @Override
    public PlayerSource getSource() {
        return playbackLocation;
    }

    @Override
    public PlaybackState getState() {

        // UNKNOWN, IDLE and any status not listed map to IDLE; a missing manager or a pending
        // remote state change also gives IDLE.
        PlaybackState playbackState;

        // status updates are ignored while a remote state change is pending
        if (castManager != null && !remoteStatePending) {

            int playbackStatus = castManager.getPlaybackStatus();
            if (playbackStatus == MediaStatus.PLAYER_STATE_UNKNOWN) {
                playbackState = PlaybackState.IDLE;

            }else if (playbackStatus == MediaStatus.PLAYER_STATE_IDLE) {
                playbackState = PlaybackState.IDLE;

            } else if (playbackStatus == MediaStatus.PLAYER_STATE_PLAYING) {
                playbackState = PlaybackState.PLAYING;

            } else if (playbackStatus == MediaStatus.PLAYER_STATE_PAUSED) {
                playbackState = PlaybackState.PAUSED;

            } else if (playbackStatus == MediaStatus.PLAYER_STATE_BUFFERING) {
                playbackState = PlaybackState.BUFFERING;

            } else {
                playbackState = PlaybackState.IDLE;
            }
        } else {
            playbackState = PlaybackState.IDLE;
        }
        return playbackState;
    }

    protected final void showAdobePassAuthNDialog() {

        // Requires the mini controller that showExitDialog2 looked up; the pending flag set next
        // stays on until setControlsVisible runs.
        miniController.start();

        // status updates are ignored until remote media is loaded again
        remoteStatePending = true;
    }

    /* start position used when a cast device connects */
    protected int registerAdobeAuthNRequiredReceiver2() {
        // Default start position of 0 used when a device connects; subclasses may return a resume
        // point in milliseconds.
        return 0;
    }

    @Deprecated
    protected void registerAdobeAuthNCheckReceiver2() {
    }


    /** Sets whether playback was interrupted.
     * @param interrupted the flag to set */
    protected final void setPlaybackInterrupted(boolean interrupted) {
        // Read by isMuted, so while it is true no media is sent to the device.
        this.playbackInterrupted = interrupted;
    }

    /** Saves the remote playback progress of a non-live video. */
    private void updateSmartMemory2(int videoId, int position, int duration) {

        // Runs only when smart memory is enabled in resources and the auth provider reports it is
        // ready.
        MobileApplication app = getMobileApplication();
        if (getResources().getBoolean(R.bool.cfg_smart_memory_enabled) && app.getAuthMode().getProvider().isReady()) {

            // Looks the video up again by id rather than using the field, since on disconnect the
            // id may come from the device's media.
            MediaItem video = app.findVideo2(videoId);
            if (video != null && !video.getInfo().isLive()) {

                ContentItem mediaItem = app.findMediaItem2(videoId);
                Log.i(TAG, "updateSmartMemory() - position: " + position + ", duration: " + duration);
                // Progress is written to the content item before the playlist rules decide whether
                // it is saved.
                JceMediaItemFactory.setProgress(mediaItem, position, duration);

                updatePlaylistMemory(mediaItem, position, duration, playlistId);
            }
        }
    }

    /**
     * Updates smart memory for equivalent playlist items (if participating in a playlist)
     * @param mediaItem the media item to update
     * @param position the playback position
     * @param duration the playback duration
     * @param playlistId the playlist id
     */
    private void updatePlaylistMemory(ContentItem mediaItem, int position, int duration, String playlistId) {

        // Requires the active section to be a MixedSection; with no active section nothing is
        // updated or saved.
        MobileApplication app = getMobileApplication();
        MixedSection collection = (MixedSection) app.getActiveSection();
        if (collection != null) {

            // For a clip with a playlist id, every child of the cached playlist container gets
            // that playlist id, so the lookup below can match them.
            if (mediaItem.getType() == ContentItem.ContentType.CLIP) {
                if (playlistId != null) {
                    ContentItem containerItem = JceMediaItemFactory.getCachedItem(playlistId);
                    if (containerItem instanceof ContentContainer) {

                        // assign the playlist id to all items of the playlist
                        for (ContentItem item: ((ContentContainer)containerItem).getChildren()) {
                            JceMediaItemFactory.setPlaylistId(item, playlistId);
                        }
                    }
                }
            }

            // reset and remove another item of the same playlist
            ContentItem expiredItem = collection.findItemByPlaylistId(mediaItem.getProperty(ContentItem.MetadataKey.PLAYLIST_ID));
            // Another item in the section with the same playlist id has its progress reset to 0 of
            // its duration and is removed, so one entry remains per playlist.
            if (expiredItem != null && expiredItem != mediaItem) {

                JceMediaItemFactory.setProgress(expiredItem, 0, expiredItem.getIntProperty(ContentItem.MetadataKey.DURATION, 0));
                collection.removeItem(expiredItem);
            }

            // Saves only when the position is past the first threshold and the remaining time is
            // longer than the second. With thresholds of 10000 and 30000 and a duration of 600000,
            // a position of 5000 or 580000 is not saved, but 300000 is.
            if (position > collection.getConnectTimeoutMs() && position + collection.getReadTimeoutMs() < duration) {
                app.updateLocalSmartMemory(mediaItem);
                app.updateRemoteSmartMemory(mediaItem);
            }
        }
    }

    /**
     * Returns 0 when the info or its custom data is missing, the key is absent, or the value is
     * not an integer.
     */
    private static int getVideoId(MediaInfo mediaInfo) {
        if (mediaInfo != null) {

            JSONObject data = mediaInfo.getCustomData();
            if (data != null && data.has("fuugo.video.id")) {

                try {
                    return data.getInt("fuugo.video.id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Returns null when the info, its custom data or the key is missing, or the value cannot be
     * read as a string.
     */
    private static String getPlaylistId(MediaInfo mediaInfo) {
        if (mediaInfo != null) {

            JSONObject data = mediaInfo.getCustomData();
            if (data != null && data.has("fuugo.playlist.id")) {

                try {
                    return data.getString("fuugo.playlist.id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    ///// PLAYBACK METHODS

    /** Sets the listener for the mini controller's playback controls. */
    private void onPauseClicked() {

        // The listener links the mini controller to this activity: attach reads the seek bar
        // position and seeks to it, isReady is true only while the device is playing, and getState
        // returns a position from getMediaItem rather than a state.
        miniController.setPlayerControllerListener(new PlaybackMonitor() {

            @Override
            public void setActive(boolean active) {
            }

            @Override
            public void attach() {

                // The seek bar position in milliseconds for the current video, or 0 when none is
                // set.
                int position = getChannelType();
                jumpToChannel(position);
            }

            @Override
            public boolean isReady() {
                return CastPlayerActivity.this.getState() == PlaybackState.PLAYING;
            }

            @Override
            public void release() {
            }

            @Override
            public int getState() {

                return getMediaItem();
            }

            @Override
            public MediaItem getCurrentItem() {
                return video;
            }
        });
    }

    /**
     * Turns the device position into the position shown. If params allow seeking, it is the params
     * seek position minus seekOffset; for NATIVE mode, Android 4.4.4 or no params, it is the raw
     * device position; otherwise seekOffset is added. For example, an offset of 60000 and a device
     * position of 5000 give 65000.
     */
    private int getMediaItem() {

        int position;
        if (video != null) {
            QualityUrl details = video.getSelectedQuality();
            if (details.hasParams()) {
                if (details.getParams().isSeekEnabled()) {
                    position = (int) details.getParams().getSeekPosition() - (int) seekOffset;
                } else if (details.getParams().getSeekMode() == SeekMode.NATIVE) {
                    position = getRemotePosition();
                } else if (Build.VERSION.SDK_INT == 19 && Build.VERSION.RELEASE.equals("4.4.4")) {
                    // the seek offset is not added on Android 4.4.4
                    position = getRemotePosition();
                } else {
                    position = getRemotePosition() + (int) seekOffset;
                }

            } else {
                position = getRemotePosition();
            }
        } else {
            position = getRemotePosition();
        }
        return position;
    }

    private int getChannelType() {

        int position;
        if (video != null) {
            // Asks the mini controller to turn its seek bar into a millisecond position for this
            // video; the rest only logs it.
            position = miniController.getPositionFor(video);

            // log position & percentage...
            Log.i(TAG, "getCurrentPosition()");
            Log.i(TAG, "... percentage: " + miniController.getCurrentPositionFromSeekBarAsPercentage());
            Log.i(TAG, "... position in milliseconds: " + position);
            Log.i(TAG, "... position: " + TextHelper.formatMillisHms(position));

        } else {
            position = 0;
        }
        return position;
    }

    private void jumpToChannel(int position) {

        // BACKEND mode restarts the stream, while NATIVE mode or no params seeks on the device;
        // params with any other mode, or no video, do nothing.
        if (video != null) {
            Log.i(TAG, "doSeek()");
            QualityUrl details = video.getSelectedQuality();

            if (details.hasParams()) {
                if (details.getParams().getSeekMode() == SeekMode.BACKEND) {
                    Log.i(TAG, "... backend seek");
                    doBackEndSeek2(video, position);

                } else if (details.getParams().getSeekMode() == SeekMode.NATIVE) {
                    Log.i(TAG, "... native seek");
                    doNativeSeek2(video, position);
                }

            } else {
                Log.i(TAG, "... native seek");
                doNativeSeek2(video, position);
            }
        }
    }

    /** Seeks by requesting a new stream position from the backend and reloading the media.
     * @param request the video to seek
     * @param position the position to seek to */
    private void doBackEndSeek2(final MediaItem request, long position) {

        // Restarts remote playback at a new position. The current media is stopped, and the
        // seeking flag keeps isMuted from reloading it. A one-shot listener waits for the session
        // to produce a new stream, records its start time as the seek offset, and calls load2 on
        // the UI thread. With no session for the video, nothing happens.
        Log.i(TAG, "doBackEndSeek() - " + request + ", pos: " + position);
        final PlayerSession frontEnd = getMobileApplication().getFrontEndForVideo(request);

        if (frontEnd != null) {

            // Sets stopped, which load2 clears again when the new stream arrives.
            stop2();

            seeking = true;
            // The listener removes itself on success or error, so each seek registers exactly one
            // listener.
            frontEnd.addListener(new PlayerCallback() {

                @Override
                public void onPlaybackStart(final MediaItem video,
                                            final Uri uri,
                                            final long startTime,
                                            PlaybackControls controls) {

                    Log.i(TAG, "onUriResolved() - " + video);

                    // remove listener, restore playback, return to main thread
                    frontEnd.removeListener(this);

                    // ... record seek offset for subsequent scrub actions
                    seekOffset = startTime;
                    // Cleared before load2 runs on the UI thread, because isMuted refuses to load
                    // while seeking is true.
                    seeking = false;

                    runOnUiThread(new Runnable()  {

                        @Override
                        public void run() {

                            // Start position is 0 because the new stream already begins at the
                            // requested point; startTime becomes the offset added to later device
                            // positions.
                            load2(video, uri, 0, startTime);
                        }
                    });
                }

                @Override
                public void onError4(final MediaItem video,
                                    final int errorCode, final String message, final String details) {

                    // show error & remove this listener...
                    frontEnd.removeListener(this);
                    // An error clears the seeking flag too, then reports the details and the error
                    // code on the UI thread.
                    seeking = false;

                    runOnUiThread(new Runnable()  {

                        @Override
                        public void run() {

                            onFinished(details);
                            trackOctoshapeError(video, errorCode, message);
                        }
                    });
                }

                @Override
                public boolean isPlaybackComplete() {
                    return true;
                }
            });
            // The listener is registered before the request is made, so a callback fired during
            // playVideoAt still reaches it.
            frontEnd.playVideoAt(request, position);
        }
    }

    /** Seeks on the cast device
     * @param request the video to seek
     * @param position the position to seek to */
    private void doNativeSeek2(MediaItem request, long position) {

        // Seeks on the device itself; the long position is narrowed to int milliseconds, and
        // connection errors are only logged.
        Log.i(TAG, "doNativeSeek() - " + request + ", pos: " + position);
        try {
            castManager.seek((int) position);

        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }
    }
}
