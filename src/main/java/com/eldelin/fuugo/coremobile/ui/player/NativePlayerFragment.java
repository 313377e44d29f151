/*
 * Plays a media item in a VideoPlayerView backed by Android's MediaPlayer. It handles
 * authorization, URL resolution, preparation, error retries and periodic progress reporting. A
 * request first goes through callback.authorize. On SUBSCRIBED or FREE, startPlayback2 stops the
 * view and either asks the PlayerSession to play the item or parses the selected quality URL
 * itself; both paths end in onPlaybackStart, which posts the audio-focus request and view setup to
 * the handler. The view's listener callbacks share the fields preparing, pendingVideo,
 * restartCount and errors, and use them to start playback, drop a superseded choice, restart up to
 * twice, or report failure. onPause and onStop release the player, clear every listener and drop
 * every posted runnable, so playback must be set up again afterwards.
 */
package com.eldelin.fuugo.coremobile.ui.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.coremobile.AppResources.AppIdRes;
import com.eldelin.fuugo.coremobile.AppResources.AppLayoutRes;
import com.eldelin.fuugo.coremobile.AppResources.AppStringRes;
import com.eldelin.fuugo.coremobile.BaseActivity;
import com.eldelin.fuugo.coremobile.MobileApplication;
import com.eldelin.fuugo.coremobile.ui.GestureListeners;
import com.eldelin.fuugo.coremobile.ui.VideoPlayerView;
import com.eldelin.fuugo.core.subscription.CsmTracker;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlaybackControls;
import com.eldelin.fuugo.playback.model.PlayerCallback;
import com.eldelin.fuugo.playback.model.PlayerParam;
import com.eldelin.fuugo.playback.model.PlayerSession;
import com.eldelin.fuugo.playback.model.QualityUrl;
import com.eldelin.fuugo.utils.Error;
import com.b.a.player.PlayerProperties;
import com.syletra.events.SyletraPlugin;

import java.util.Locale;
import java.util.Vector;

/**
 * Plays video using a simple VideoView.
 */
@Deprecated
public class NativePlayerFragment extends BasePlayerFragment 
    implements MediaPlayer.OnSeekCompleteListener, VideoPlayerView.VideoEventListener, PlayerCallback {

    private static final String TAG = "NativePlayerFragment";

    /**
     * The section shown here stays "INVALID" until checkStatusAndStartPlayback2 stores the
     * section's string form.
     */
    @Override
    public String toString() {
        return "NativePlayerFragment@" + Integer.toHexString(hashCode()) + ", section=" + section;
    }

    /**
     * The three view references are assigned in onCreateView, and every playback method
     * dereferences them, so none of those methods may run before it.
     */
    private VideoPlayerView videoView;
    private TextView messageView;
    private View loadingScreen;
    
    public static NativePlayerFragment newInstance() {
        return new NativePlayerFragment();
    }

    /**
     * Inflates the layout and stores the video view, message text and loading screen. It registers
     * this fragment for seek-complete and view events, then calls restoreInstanceState last, once
     * every view and listener is in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                AppLayoutRes.fragment_media_player, container, false);
        
        videoView = (VideoPlayerView) view.findViewById(
                AppIdRes.video_frame_videoview);
        videoView.setFocusable(false);
        videoView.setGestureListener(GestureListeners.createGestureListener(this));

        messageView = (TextView) view.findViewById(
                AppIdRes.video_frame_textview);

        loadingScreen = (View) view.findViewById(
                AppIdRes.video_frame_loading_screen_root);

        videoView.setOnSeekCompleteListener(this);
        videoView.setEventListener(this);
        
        // The PositionReporter is created only when CsmTracker is already initialized. Otherwise
        // positionReporter stays null, and onPrepared skips scheduling progress events.
        if(CsmTracker.isInitialized()) {
            this.positionReporter = new PositionReporter();
        }
        
        restoreInstanceState(savedInstanceState);
        
        return view;
    }

    /**
     * Counts automatic restarts since the last doStart2. canAutoRestart2 allows another restart
     * only while this is below 2.
     */
    private int restartCount = 0;
    /**
     * Collects every failure in one chain of attempts, so the final onError2 report can list them
     * all. Restarts keep the list, and doStart2 clears it.
     */
    private Vector<Error> errors = new Vector<Error>();
    /**
     * When null, URLs come straight from the item's selected quality, and doBackEndSeek3 does
     * nothing beyond logging a warning.
     */
    private PlayerSession session = null;
    
    /**
     * The session is only stored here. Listener registration happens in onStart, so a session set
     * after onStart is not registered until the next onStart.
     */
    @Override
    public void setSession2(PlayerSession session) {
        Log.i(TAG, "setSession() - " + session);
        this.session = session;
    }
    
    /**
     * Stores the section, hands the playlist to the session if there is one, then authorizes the
     * item. SUBSCRIBED or FREE starts a fresh playback that resets the retry state. Any other
     * status goes to notifySubscriptionResult with 0.
     */
    @Override
    protected void checkStatusAndStartPlayback2(
            Section section,
            final MediaItem item,
            Vector<MediaItem> playlist) {
        
        Log.i(TAG, "checkStatusAndStartPlayback()");
        this.section = section.toString();
        
        if(this.session != null) {
            this.session.setPlaylist(playlist);
        }
        
        this.callback.authorize(item, new SubscriptionListener() {
            @Override
            public void onStatusChanged(SubscriptionStatus accountStatus) {
                Log.i(TAG, "onAuthorized() - " + accountStatus);
                if(accountStatus == SubscriptionStatus.SUBSCRIBED
                        || accountStatus == SubscriptionStatus.FREE) {
                    startPlayback2(item, false);
                } else {
                    notifySubscriptionResult(accountStatus, item, 0);
                }                
            }
        });
    }

    /**
     * After the base class handles the resume, this plays this.currentVideo as a restart.
     * restartCount goes up by one and the collected errors are kept.
     */
    @Override
    public void resumeAt(final MediaItem video, final long seekPosition) {
        super.resumeAt(video, seekPosition);
        startPlayback2(this.currentVideo, true);
    }

    /**
     * Set true by startPlayback2 and onLocalPlayer, and false by onPause and onRemotePlayer.
     * isPlaybackComplete returns it as is.
     */
    private boolean active = false;
    
    /**
     * A fresh start resets the retry budget through doStart2, while a restart adds one to
     * restartCount. Example: the first play sets the count to 0; an IO error restarts with count
     * 1; a second such error restarts with count 2; a third error is reported, because
     * canAutoRestart2 then returns false.
     */
    private void startPlayback2(MediaItem video, boolean isRestart) {
        
        Log.i(TAG, "startPlayback()"
                + " - " + video
                + ", auto restart: " + isRestart);        

        this.active = true;

        if(isRestart) {
            this.restartCount ++;
        } else {
            doStart2();
        }
        
        messageView.setText("");
        videoView.stopVideo();

        // currentVideo must be set before any URL arrives, because onPlaybackStart ignores every
        // item that is not this exact object.
        this.currentVideo = video;
        callback.onMediaItemStopped(video);
        
        // The restorePlayback flag is cleared before seeking, so only one start resumes from the
        // last known position. In that case neither the session nor the direct URL path runs.
        if(this.restorePlayback) {
            Log.i(TAG, "... resuming playback by seeking to last known position");
            this.restorePlayback = false;
            seekToLastKnownPosition();
            
        } else {
            if(this.session != null) {
                this.session.playVideo(video);
                
            } else {
                // Without a session, the selected quality's URL is used directly, with offset 0
                // and no controls. onPlaybackStart therefore runs synchronously inside this call.
                QualityUrl quality = video.getSelectedQuality();
                onPlaybackStart(video, Uri.parse(quality.url), 0, null);
            }
        }       
    }

    /**
     * Holds the stream offset from the last onPlaybackStart or back-end seek. getDefaultVolume
     * adds it to, or subtracts it from, the player's position.
     */
    private long seekOffset = 0;

    /**
     * Accepts a resolved URL only for the item that is still current. An empty URL records error
     * 3032 and reports every error collected so far, then hides the loading screen. Any other URL
     * is cast and then set up locally.
     */
    @Override
    public void onPlaybackStart(
            final MediaItem item, 
            final Uri httpUrl, 
            final long seekOffset,
            final PlaybackControls controls) {
        
        Log.i(TAG, "onUriResolved() - " 
                + item + ", " 
                + httpUrl.toString()
                + ", seek offset: " + seekOffset);

        // This is a reference comparison, so a different MediaItem object with the same content is
        // also treated as cancelled.
        if (item == this.currentVideo) {        
            if (!httpUrl.toString().isEmpty() ) {                    
                castVideo(item, httpUrl, seekOffset);
                initVideoView2(item, httpUrl, seekOffset, controls);
            } else {
                errors.add(
                    new Error(
                        "No url",
                        3032
                    )
                );
                messenger.onError2(
                        getResources().getString(AppStringRes.unable_to_play),
                        "No url for " + item.getInfo().getTitle(),
                        errors);
                loadingScreen.setVisibility(View.GONE);
            }
        } else {
            Log.i(TAG, "... was cancelled by user. Current Video is: " + currentVideo);
        }
    }

    /**
     * seekOffset is stored at once, but requesting audio focus and setting up the view happen
     * later on the handler. If focus is refused, messenger.onFinished reports it and nothing is
     * played.
     */
    private void initVideoView2(
            final MediaItem item, 
            final Uri httpUrl, 
            final long seekOffset,
            final PlaybackControls controls) {
        
        this.seekOffset = seekOffset;
        // Handler() binds to the looper of the thread that constructed the fragment, so the setup
        // runs on that thread in a later message. onPause and onStop can cancel it before it runs.
        this.handler.post(new Runnable() {
            @Override
            public void run () {
                final boolean gotAudioFocus = requestAudioFocus();
                if (gotAudioFocus) {
                    initVideoViewAndStart2(item, httpUrl, true, controls);
                } else {
                    Log.w(TAG, "initVideoView() - WARNING - unable to get Audio Focus!");
                    messenger.onFinished("Unable to get Audio Focus!");
                }
            }
        });
    }

    /**
     * Carries the deferred view setup and the PositionReporter loop. onPause and onStop remove all
     * of its callbacks and messages.
     */
    private Handler handler = new Handler();
    /**
     * The last video chosen through requestPlayback2. hideCurtain compares it with currentVideo by
     * id, and onPrepared clears it once a playback starts.
     */
    private MediaItem pendingVideo = null;
    /**
     * True from setVideoURI until onPrepared, onPreparationTimeout, the error listener or onError4
     * runs. While it is true, requestPlayback2 only records pendingVideo.
     */
    private boolean preparing = false;
    private String section = "INVALID";
    
    /**
     * Installs the info, prepared, completion and error listeners before setVideoURI, so callbacks
     * from this preparation find them. Its only caller passes true, so the loading screen is
     * always shown. Afterwards the analytics plugin is configured for this playback when the
     * customer key string is non-empty.
     */
    private void initVideoViewAndStart2(
            final MediaItem item,
            final Uri httpUrl, 
            final boolean displayLoadingScreen,
            final PlaybackControls controls) {
        
        Log.i(TAG, "initVideoViewAndStart()");

        setInfoListener(controls);
        setPreparedListener(controls);
        setCompletionListener(controls);
        
        // Installs the error listener.
        updateDynamicProperties2();

        videoView.setVideoURI(httpUrl);
        
        if(displayLoadingScreen) {
            loadingScreen.setVisibility(View.VISIBLE);
        }
        
        //
        // Mark as preparing, so that if we get a following request to play,
        // we must wait to proceed until we receive feedback from the Video View,
        // indicating what it actually ended up playing
        //
        this.preparing = true;

        // The activity must be a BaseActivity, because getMediaItem is called on it below.
        final BaseActivity parentActivity = (BaseActivity)getActivity(); 
        final Context context = parentActivity.getApplicationContext();

        String customerKey = context.getResources().getString(AppStringRes.syletra_key);
        if(customerKey != null && customerKey.length() > 0) {
            
            String appName = context.getResources().getString(AppStringRes.app_name);
            // Each lookup below has its own try with an empty catch. A failure keeps that value's
            // default ("Undefined", "Unknown" or null), and the plugin setup carries on.
            String appVersion = "Undefined";
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                                                    context.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (Exception e) {}

            String user = "Unknown";
            ContentItem contentItem = null;
            try {
                // Both lookups share one try. If getMediaItem throws, the user also stays
                // "Unknown"; if only the subscriber lookup fails, contentItem is kept.
                contentItem = parentActivity.getMediaItem(item.getId());
                user = ((MobileApplication)parentActivity.getApplication()).getAuthMode().getProvider().getSubscriberId();
            } catch (Exception e) {}

            String server = "Undefined";
            try {
                // The server host is taken from the item's selected quality URL, not from the
                // httpUrl passed to onPlaybackStart.
                server = Uri.parse(item.getSelectedQuality().url).getHost();
            } catch (Exception e) {}

            SyletraPlugin streamPlugin = syletra.getPlugin();
            
            // userId and userEmail both receive the same subscriber id, or "Unknown".
            PlayerProperties vodProp = new PlayerProperties()
                    .put("customerKey", customerKey)
                    .put("userId", user)
                    .put("userEmail", user)
                    .put("platformName", "Android")
                    .put("applicationName", appName)
                    .put("applicationVersion", appVersion)
                    .put("playerPlatformVersion", "MediaPlayer")
                    .put("streamingServerName", server);

            // Title, thumbnail and id properties are added only when the content item was found.
            // The live flag is sent as "t" or "f".
            if(contentItem != null) {
                boolean isLive = (contentItem.getType() == ContentItem.ContentType.LIVESTREAM);
                String title = contentItem.getProperty(ContentItem.MetadataKey.TITLE);

                vodProp
                    .put("live", isLive ? "t" : "f")
                    .put("thumbnailImage", contentItem.getImageUrl2(ContentItem.ImageType.THUMBNAIL))
                    .put("movieId", contentItem.getProperty(ContentItem.MetadataKey.TEXTUAL_ID))
                    .put("movieName", title);

                // For live streams, the textual id and the title are repeated as the channel id
                // and channel name.
                if(isLive) {
                    vodProp
                        .put("liveChannelID", contentItem.getProperty(ContentItem.MetadataKey.TEXTUAL_ID))
                        .put("liveChannelName", title);
                }
            }
            // The properties are handed to the plugin before initialize is called.
            streamPlugin.setProperty(vodProp);
            streamPlugin.initialize();
        }
    }

    /**
     * Stops the view and hides the loading screen. It leaves preparing, pendingVideo and the retry
     * counters as they are.
     */
    @Override
    public void stopPlayback3() {
        Log.i(TAG, "stopPlayback()");
        videoView.stopVideo();
        loadingScreen.setVisibility(View.GONE);
    }
    
    @Override
    public void pauseVideo() {
        // Pausing uses suspend. onLocalPlayerSelected and onResume call resume on the same view.
        videoView.suspend();
    }

    @Override
    public void onLocalPlayerSelected() {
        videoView.resume();
    }

    private PositionReporter positionReporter = null;

    /**
     * Each playback installs a new listener that captures that playback's controls, which may be
     * null when no session is used.
     */
    private void setPreparedListener(final PlaybackControls controls) {
        videoView.setOnPreparedListener(new VideoPlayerView.ExternalPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                Log.i(TAG, "onPrepared()");

                // Cleared first, so a requestPlayback2 that arrives after this point goes straight
                // to authorization.
                preparing = false;
                
                //
                // Check whether the video that was just prepared is the current one
                //
                if (!hideCurtain()) {
                    // The rendering-start info event is only acted on from JELLY_BEAN_MR1 upward,
                    // so on older levels the loading screen is hidden and the controls start here
                    // instead.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        loadingScreen.setVisibility(View.GONE);
                        if (controls != null) {
                            controls.play();
                        }
                        stopPlayback();
                    }
                } else {
                    // hideCurtain returns true only when pendingVideo is non-null, so this branch
                    // always reports message_failed and returns without starting the view.
                    if (pendingVideo != null) { // we must have been cancelled by user
                        Log.i(TAG, "... was cancelled by user");
                        loadingScreen.setVisibility(View.GONE);
                        messenger.onFinished(getString(AppStringRes.message_failed));
                        return;
                    }
                }
                
                // Cleared so that the next preparation is not mistaken for a cancelled one.
                pendingVideo = null;

                videoView.start();
                
                updateDuration(videoView.getDuration());

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    refreshPlayerControl();
                }
                
                // Removing the reporter before posting it keeps a single reporting loop running,
                // even when several preparations succeed in a row.
                if( positionReporter != null) {
                    handler.removeCallbacks(positionReporter);
                    handler.postDelayed(positionReporter, CsmTracker.getPlayEventIncrementMs());
                }
                
                stopPlayback();
            }

            // A timeout is not retried and does not change restartCount. It stops the view and
            // ends with the timeout message.
            @Override
            public void onPreparationTimeout() {
                Log.i(TAG, "onPreparationTimeout()");

                preparing = false;
                
                stopPlayback3();
                loadingScreen.setVisibility(View.GONE);
                messenger.onFinished(getString(AppStringRes.timeout));
            }
        });
    }

    /**
     * When playback completes, the controls are paused. A non-live item moves on to playNext, and
     * a live item stays where it is.
     */
    private void setCompletionListener(final PlaybackControls controls) {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG, "onCompletion()");

                if (controls != null) {
                    controls.pause();
                }
                
                if (!currentVideo.getInfo().isLive()) {
                    playNext();
                }
            }
        });
    }

    private void updateDynamicProperties2() {
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                
                Log.i(TAG, "onError() - what: " + what + ", extra: " + extra);

                // Cleared so that requests made after the failure go straight to authorization.
                preparing = false;
                
                //
                // Check whether the video that was being prepared when the error occurred was the current one.
                // In case the user selected another video while we were preparing one, this means that what is
                // shown to the user might not be the most up-to-date one. Simply ignore the error in this case.
                //
                if (hideCurtain()) {
                    // An error from a superseded preparation is dropped: nothing is recorded,
                    // retried or reported.
                    return true;
                }

                // The reason uses the same code set as canAutoRestart2. Connectivity-type failures
                // get the bad-connectivity text, and all others get the malformed-data text.
                String reason = describeErrorReason(videoView.getContext(), what, extra);
                String message = buildErrorMessage(what, extra);

                // The error is recorded before the retry decision, so it appears in the final
                // report whether or not a restart follows.
                errors.add(new Error(
                        getString(AppStringRes.unable_to_play),
                        reason, message, 
                        3007));

                // A restart leaves the loading screen visible and keeps the errors list, because
                // isSeekable restarts with isRestart set to true.
                if (canAutoRestart2(what, extra)) {
                    isSeekable();
                } else {
                    //
                    // Hide loading screen only if no more retries will be performed
                    //
                    loadingScreen.setVisibility(View.GONE);
                    messenger.onError2(
                        getResources().getString(AppStringRes.unable_to_play),
                        getResources().getString(AppStringRes.too_many_errors),
                        errors
                    );
                    // After the failure is reported, the retry budget and the error list are reset
                    // for the next playback.
                    doStart2();
                }

                //
                // Mystery error code requires additional care to avoid error flood
                //
                if (extra == -2147483648) {
                    Log.i(TAG, "... mystery error code!");
                    if (videoView.isPlaying()) {
                        videoView.stopVideo();
                    }
                    videoView.setOnErrorListener(null);
                }

                return true;
            }
        });
    }

    /**
     * The limit is checked first, so with restartCount at 2 even a server-died error returns
     * false. Below the limit, only server died, timed out, IO, or what -38 allow a restart.
     * Example: count 1 with extra MEDIA_ERROR_IO returns true.
     */
    private boolean canAutoRestart2(int what, int extra) {
        final int MAX_RESTARTS = 2;
        
        Log.i(TAG, "canAutoRestart() - count: " + restartCount + ", max: " + MAX_RESTARTS);
        
        if(this.restartCount >= MAX_RESTARTS) {
            return false;
        }
        
        if(    what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
            || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
            || extra == MediaPlayer.MEDIA_ERROR_IO
            || what == -38) {
            
            return true;
        }            
        return false;
    }

    /**
     * Example: extra MEDIA_ERROR_IO gives the bad-connectivity string, while what
     * MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_MALFORMED keeps the malformed-data string.
     */
    private static String describeErrorReason(
            Context context,
            int what,
            int extra) {
        
        String reason = context.getString(AppStringRes.error_reason_malformed_data);
        
        if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
                || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
                || extra == MediaPlayer.MEDIA_ERROR_IO
                || what == -38) {
            
            reason = context.getString(AppStringRes.error_reason_bad_connectivity);
        }
        return reason;
    }

    /**
     * Builds two lines from what and extra. With a session, it adds the upper-cased session id and
     * its progress text, and it forwards the message to analytics when analytics is set. Example:
     * what MEDIA_ERROR_UNKNOWN and extra MEDIA_ERROR_IO (-1004) give "[MediaPlayer] Unknown error"
     * and "[UNHANDLED] -1004".
     */
    private String buildErrorMessage(int what, int extra) {
        String message = describeMediaError(what) + "\n"
                + describeErrorCode(extra);
        
        if(this.session != null) {
            message += "\n" 
                    + "[" + session.getSessionId().toUpperCase(Locale.getDefault()) + "] "
                    + session.formatProgress(what, extra);
        }
        
        if(analytics != null) {
            analytics.onError(message);
        }
        return message;
    }
    
    /**
     * Restores the full retry budget. It is called on fresh starts, after a final failure, and
     * when the first video frame is rendered.
     */
    private void doStart2() {
        this.restartCount = 0;
        this.errors.clear();
    }

    /**
     * Only MEDIA_ERROR_UNKNOWN has a text; any other value, for example 100, becomes
     * "[MediaPlayer] 100".
     */
    private static String describeMediaError(int what) {

        String description;
        switch (what) {
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            description = "[MediaPlayer] Unknown error";
            break;
        default:
            description = "[MediaPlayer] " + what;
            break;
        }

        return description;
    }

    /**
     * Maps the extra code to a label; any code not listed, such as -1004, becomes "[UNHANDLED]
     * -1004".
     */
    private static String describeErrorCode(int extra) {

        String description;
        switch (extra) {
        case 200:                                                   // 200
            description = "[INVALID] Unable to play video: not valid for progressive playback.";
            break;
        case MediaPlayer.MEDIA_ERROR_MALFORMED:                     // -1007
            description = "[MALFORMED] Bitstream is not conforming to the related coding standard or file spec.";
            break;
        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:                   // -1010
            description = "[UNSUPPORTED] Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.";
            break;
        case MediaPlayer.MEDIA_ERROR_SYSTEM:                        // -2147483648
            description = "[UNKNOWN] This is most probably caused by illegal video encoding or too big video: " + extra;
            break;
        default:
            description = "[UNHANDLED] " + extra;
            break;
        }

        return description;
    }
    
    /**
     * Logs the attempt as restartCount+1 of 2, which matches the count startPlayback2 is about to
     * set, then restarts currentVideo as a restart.
     */
    private void isSeekable() {
        Log.i(TAG, "restart()"
                + " - " + (this.restartCount+1) + "/" + 2);

        startPlayback2(this.currentVideo, true);
    }
    
    /**
     * Returns false for every info event. From JELLY_BEAN_MR1 upward, the first rendered frame is
     * the point where a playback counts as started: the loading screen is hidden, the controls
     * play, and the retry budget is reset.
     */
    private void setInfoListener(final PlaybackControls controls) {
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                //
                // Hide loading screen as soon as first video frame is available
                //
                final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
                if (    android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
                     && what == MEDIA_INFO_VIDEO_RENDERING_START) {
                    Log.i(TAG, "onInfo() - The player just pushed the very first video frame for rendering. " + extra);
                    loadingScreen.setVisibility(View.GONE);
                    if (controls != null) {
                        controls.play();
                    }
                    stopPlayback();
                    doStart2();
                    refreshPlayerControl();
                }

                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        Log.i(TAG, "onInfo() - Bad interleaving. " + extra);
                        break;
                    // Buffering start shows the loading screen and tells the plugin. Buffering end
                    // hides the screen and stops the plugin's buffer monitor.
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        messageView.setText("");
                        loadingScreen.setVisibility(View.VISIBLE);
                        syletra.getPlugin().startBuffering();
                        Log.i(TAG, "onInfo() - MediaPlayer is temporarily pausing playback internally in order to buffer more data. " + extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        loadingScreen.setVisibility(View.GONE);
                        syletra.getPlugin().stopBufferMonitor();
                        Log.i(TAG, "onInfo() - MediaPlayer is resuming playback after filling buffers. " + extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        Log.i(TAG, "onInfo() - A new set of metadata is available. " + extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        Log.i(TAG, "onInfo() - The media cannot be seeked. " + extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        Log.i(TAG, "onInfo() - The video is too complex for the decoder: it can't decode frames fast enough. " + extra);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Returns true when the user selected a different video while the current one
     * was being prepared.
     */
    private boolean hideCurtain() {

        // With no pendingVideo this returns false, so a playback that did not go through
        // requestPlayback2 is never treated as cancelled.
        boolean previousSelectionWasCancelled = false;
        //
        // Check whether the video that was just prepared is the current one
        //
        if (null != pendingVideo) {
            if (pendingVideo.getId() != currentVideo.getId()) {
                Log.i(TAG, "wasCancelledByUser() - preparation was cancelled by user:");
                Log.i(TAG, "... prepared video: " + currentVideo);
                Log.i(TAG, "... lastly selected video: " + pendingVideo);
                previousSelectionWasCancelled = true;
            }
        }

        return previousSelectionWasCancelled;
    }

    /**
     * The loading screen and pendingVideo are set before anything else, so an in-flight onPrepared
     * or error callback can see the newer choice. While preparing is true, no authorization is
     * started here.
     */
    @Override
    protected void requestPlayback2(final MediaItem video) {
        Log.i(TAG, "requestPlayback() - " + video);

        messageView.setText("");
        loadingScreen.setVisibility(View.VISIBLE);
        pendingVideo = video;
        
        //
        // In case VideoView is currently preparing for video playback, just wait
        // for its feedback (onPrepared or onError) before proceeding.
        //
        if (preparing) {
            Log.i(TAG, "... waiting for Media Player to finish preparation of previous playback");
        } else {
            callback.authorize(video, new SubscriptionListener() {
                @Override
                public void onStatusChanged(SubscriptionStatus accountStatus) {
                    Log.i(TAG, "onAuthorized() - " + accountStatus);
                    if(accountStatus == SubscriptionStatus.SUBSCRIBED
                            || accountStatus == SubscriptionStatus.FREE) {
                        startPlayback2(video, false);
                    } else {
                        notifySubscriptionResult(accountStatus, video, 0);
                    }                
                }
            });
        }
    }

    /**
     * Toggles the view between pause and start depending on isPlaying, telling the plugin before
     * each change.
     */
    @Override
    protected void onPlayNextRequested() {
        if(videoView.isPlaying()) {
            syletra.getPlugin().onPause();
            videoView.pause();
        } else {
            syletra.getPlugin().onPlayRequested();
            videoView.start();
        }
    }
    
    /**
     * Registers with the session. It pairs with the removeListener call in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        
        Log.i(TAG, "onStart() - " + this);
        
        if(this.session != null) {
            this.session.addListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        
        Log.i(TAG, "onStop() - " + this);
        
        if(this.session != null) {
            this.session.removeListener(this);
        }
        // Only a NullPointerException from the plugin's onStop is caught; the teardown below still
        // runs.
        try {
            syletra.getPlugin().onStop();
        } catch(NullPointerException e) {
            Log.w(TAG, "onStop NullPointer from Syletra");
        }
        
        // The same teardown as onPause: it drops posted setup and reporting, releases the player
        // and detaches all four listeners.
        handler.removeCallbacksAndMessages(null);

        videoView.releasePlayer();
        videoView.setOnErrorListener(null);
        videoView.setOnPreparedListener(null);
        videoView.setOnInfoListener(null);
        videoView.setOnCompletionListener(null);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume() - " + this);
        videoView.resume();
    }

    /**
     * Marks the fragment inactive and drops every posted runnable, including pending audio-focus
     * setup and the PositionReporter loop. It then releases the player and detaches the listeners,
     * which initVideoViewAndStart2 installs again on the next start.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause() - " + this);
        
        this.active = false;
        
        handler.removeCallbacksAndMessages(null);

        videoView.releasePlayer();
        videoView.setOnErrorListener(null);
        videoView.setOnPreparedListener(null);
        videoView.setOnInfoListener(null);
        videoView.setOnCompletionListener(null);        
    }
    
    /**
     * Runs on the handler. It replaces the error listener with one that only clears preparing, so
     * later MediaPlayer errors bring no retry or report until setup runs again. It then ends with
     * the given details.
     */
    @Override
    public void onError4(MediaItem item, int code, String message, final String details) {
        handler.post(new Runnable() {
            @Override
            public void run () {
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        preparing = false;
                        return true;
                    }
                });
                preparing = false;
                messenger.onFinished(details);
            }
        });
    }

    @Override
    public boolean isPlaybackComplete() {
        return this.active;
    }
    
    /**
     * Only works with a session. It shows loading, stops the view and records seekTo as the new
     * offset, then asks the session to play from there; the new URL comes back through
     * onPlaybackStart.
     */
    @Override
    protected void doBackEndSeek3(MediaItem video, long seekTo) {
        if(this.session != null) {
            Log.i(TAG, "doBackEndSeek()");
            Log.i(TAG, "... seek to: " + seekTo);
            Log.i(TAG, "... duration: " + video.getSelectedQuality().getParams().getSeekPosition());
            Log.i(TAG, "... MediaPlayer position: " + this.videoView.getCurrentPosition());
            
            loadingScreen.setVisibility(View.VISIBLE);
            videoView.stopVideo();
            this.seekOffset = seekTo;
            this.session.playVideoAt(video, seekTo);
            
        } else {
            Log.w(TAG, "doBackEndSeek() - WARNING - session not available");
        }
    }
    
    /**
     * Seeks inside the current stream. onSeekComplete later hides the loading screen and restarts
     * the view. The int cast keeps only the low 32 bits, so values above Integer.MAX_VALUE wrap.
     */
    @Override
    protected void seekPlayer(MediaItem video, long seekTo) {
        loadingScreen.setVisibility(View.VISIBLE);
        videoView.pause();
        videoView.seekTo((int)seekTo);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.i(TAG, "onSeekComplete()");
        loadingScreen.setVisibility(View.GONE);
        videoView.start();
    }
    
    /**
     * Returns a playback position, not a volume. Without a current video or stream params, it
     * returns the raw player position. When seeking is disabled, native seek mode and API 19 with
     * release "4.4.4" also use the raw position; otherwise the offset is added, so 5000 plus 60000
     * gives 65000. When seeking is enabled, the result is the params' seek position minus the
     * offset, so 90000 minus 60000 gives 30000.
     */
    @Override
    protected int getDefaultVolume() {
        
        int position = videoView.getCurrentPosition();
        
        if(currentVideo != null) {
            
            QualityUrl stream = currentVideo.getSelectedQuality();
            
            if(stream.hasParams()) {
                
                if(!stream.getParams().isSeekEnabled()) { 
                    if(stream.getParams().getSeekMode() == PlayerParam.SeekMode.NATIVE) {
                        position = videoView.getCurrentPosition();
                        
                    } else if (android.os.Build.VERSION.SDK_INT == 19 
                            && android.os.Build.VERSION.RELEASE.equals("4.4.4")) {
                        
                        position = videoView.getCurrentPosition();
                        
                    } else {
                        position = videoView.getCurrentPosition() + (int)seekOffset;
                    }
                } else { 
                    position = (int)stream.getParams().getSeekPosition() - (int)seekOffset;
                }
            }
        }
        return position;
    }
    
    /**
     * Returns whether the view is playing.
     */
    @Override
    protected boolean isMuted() {
        return videoView.isPlaying();
    }

    /**
     * The duration reported through the session goes to updateDuration, the same call onPrepared
     * makes with the view's own duration.
     */
    @Override
    public void onDurationKnown(long duration) {
        Log.i(TAG, "onNativeDurationAvailable() - " + duration);
        updateDuration(duration);
    }
    
    private boolean restoreRequested = false;
    
    /**
     * Switching to a remote player marks the fragment inactive, and onLocalPlayer marks it active
     * again.
     */
    @Override
    public void onRemotePlayer() {
        super.onRemotePlayer();
        this.active = false;
    }
    
    @Override
    public void onLocalPlayer() {
        super.onLocalPlayer();
        this.active = true;
    }

    /**
     * Adds a CsmTracker play event for the current URL on each tick where the position moved and
     * is non-zero. Example: readings of 0, 1000 and 1000 give one event, on the second tick.
     */
    private class PositionReporter implements Runnable {
        private int lastPosition = -1;

        @Override
        public void run() {
            int position = videoView.getCurrentPosition();
            if(currentVideo != null 
                    && lastPosition != position
                    && position != 0) {
                CsmTracker.getInstance().addPlayEvent(currentVideo.getSelectedQuality().url);
            }
            
            lastPosition = position;
            // Rescheduling happens on every tick, so the loop stops only when handler callbacks
            // are removed in onPause, onStop or onPrepared.
            handler.postDelayed(this, CsmTracker.getPlayEventIncrementMs());
        }
    }
}
