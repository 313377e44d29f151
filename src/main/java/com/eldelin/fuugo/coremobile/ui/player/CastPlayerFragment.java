/*
 * Shows the current media item's poster, title and description while playback runs on a cast
 * player that the host activity supplies. onAttach requires the activity to implement four
 * interfaces, and all four fields then point to that same activity. Playback requests come in
 * through startWhenReady or selectVideoById and go to doRequestPlayback2, which asks the host to
 * authorize while the cast player is idle. An allowed status goes to resumeAt, which either asks
 * the session to play or calls onPlaybackStart; onPlaybackStart loads the resolved URI into the
 * cast player. currentItem and playlist are shared by all these paths, and the session listener is
 * registered only between onStart and onStop.
 */
package com.eldelin.fuugo.coremobile.ui.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.CastPlayerActivity;
import com.eldelin.fuugo.coremobile.ui.curtainpages.FragmentHelper;
import com.eldelin.fuugo.coremobile.ui.curtainpages.Messenger;
import com.eldelin.fuugo.player.api.cast.CastPlayer;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlaybackControls;
import com.eldelin.fuugo.playback.model.PlayerCallback;
import com.eldelin.fuugo.playback.model.PlayerSession;
import com.squareup.picasso.Picasso;

import java.util.Vector;

@Deprecated
public class CastPlayerFragment extends Fragment implements CastPlayerView, PlayerCallback {

    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * fragment, so error work posted through it runs on that thread rather than on the caller's
     * thread.
     */
    private Handler handler = new Handler();

    private PlayerFragmentCallback playerCallback;
    private FragmentHelper fragmentHelper;
    private Messenger messenger;
    private CastPlayer castPlayer;
    /**
     * Holds the PlayerSession passed to setSession2. It stays null until then, and every use
     * checks for null first.
     */
    private PlayerSession playbackListener = null;
    /**
     * Set true when playback is requested, on onLocalPlayer and in resumeAt. Set false in onPause
     * and onRemotePlayer. isPlaybackComplete returns this value.
     */
    private boolean localPlayback = false;
    private MediaItem currentItem = null;
    private Section section = null;
    /**
     * Starts empty, so a selectVideoById call before any playlist arrives only logs "not found".
     * startWhenReady and updateVideos replace it with the caller's vector.
     */
    private Vector<MediaItem> playlist = new Vector<MediaItem>();

    @Override
    public String toString() {
        // Appears in the lifecycle log lines, so each log shows which item this instance holds.
        return "CastPlayerFragmentOld@Video=" + currentItem;
    }

    public static CastPlayerFragment newInstance() {
        return new CastPlayerFragment();
    }

    /**
     * Each failed cast is rethrown with a message that names the missing interface, so attaching
     * to an activity that lacks any one of them crashes at attach time.
     */
    @Override
    public void onAttach(Activity oldActivity) {
        super.onAttach(oldActivity);
        Log.i("CastPlayerFragmentOld", "onAttach() - " + oldActivity);

        // Check if the parent activity has the proper interface
        try {
            playerCallback = (PlayerFragmentCallback) oldActivity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(oldActivity.toString() + " must implement PlayerFragmentCallback");
        }

        // Check if the parent activity has the proper interface
        try {
            fragmentHelper = (FragmentHelper) oldActivity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(oldActivity.toString() + " must implement FragmentHelper");
        }

        // Check if the parent activity has the proper interface
        try {
            messenger = (Messenger) oldActivity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(oldActivity.toString() + " must implement Messenger");
        }

        // Check if the parent activity has the proper interface
        try {
            castPlayer = (CastPlayer) oldActivity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(oldActivity.toString() + " must implement ChromeCaster");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(AppResources.AppLayoutRes.fragment_cast_player, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Any item and playlist given before the views existed are drawn now. updateVideos skips
        // drawing until fragmentHelper is set, which only happens in onAttach.
        super.onActivityCreated(savedInstanceState);
        Log.i("CastPlayerFragmentOld", "onActivityCreated()");

        updateVideos(currentItem, playlist);

        // Looks up the host activity's local player control and hides it. findViewById returns
        // null when the activity's layout has no such view, and then nothing is hidden.
        View localControl = getActivity().findViewById(AppResources.AppIdRes.player_control);
        if (localControl != null) {
            localControl.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isPlaybackComplete() {
        return localPlayback;
    }

    @Override
    public void onError4(final MediaItem item, final int errorCode, final String errorMessage, final String errorTitle) {
        // Both calls run later on the handler's thread. The messenger gets the error title first,
        // then the host callback gets the item, code and message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                messenger.onFinished(errorTitle);
                playerCallback.onError(item, errorCode, errorMessage);
            }
        });
    }

    @Override
    public Fragment asFragment() {
        return this;
    }

    /**
     * The session is only stored here. It is registered as a listener in onStart, so a session set
     * after onStart gets no callbacks until the next onStart.
     */
    @Override
    public void setSession2(PlayerSession listener) {
        this.playbackListener = listener;
    }

    @Override
    public void onSectionChanged(Section homeSection) {
        // Do nothing
    }

    @Override
    public Section getSection() {
        return section;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("CastPlayerFragmentOld", "onStart() - " + this);

        // Registration pairs with the removal in onStop, so session callbacks reach this fragment
        // only while it is started.
        if (playbackListener != null)
            playbackListener.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("CastPlayerFragmentOld", "onStop() - " + this);

        if (playbackListener != null)
            playbackListener.removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("CastPlayerFragmentOld", "onPause() - " + this);
        localPlayback = false;
    }

    @Override
    public void onRemotePlayer() {
        Log.i("CastPlayerFragmentOld", "onRemotePlayer()");
        localPlayback = false;
    }

    @Override
    public void onLocalPlayer() {
        Log.i("CastPlayerFragmentOld", "onLocalPlayer()");
        localPlayback = true;
    }

    @Override
    public void startWhenReady(Section section, final MediaItem item, final Vector<MediaItem> playlist) {
        Log.i("CastPlayerFragmentOld", "startWhenReady() - " + item);

        // The given vector replaces the stored one by reference, and selectVideoById searches
        // this same object.
        this.playlist = playlist;
        // The session receives the same vector object that this fragment now holds.
        if (playbackListener != null)
            playbackListener.setPlaylist(playlist);

        // Load all the values and update the views
        updateVideos(item, playlist);
        // Now play the new video
        doRequestPlayback2(item);
    }

    @Override
    public void selectVideoById(int itemID) {
        // Linear search by id; the first match is played and the method returns, so with duplicate
        // ids the earliest entry wins. With no match it logs the id, the playlist size and every
        // item, and plays nothing.
        for (MediaItem item : playlist) {
            if (item.getId() == itemID) {
                doRequestPlayback2(item);
                return;
            }
        }
        Log.e("CastPlayerFragmentOld", "requestPlayback() - ERROR - video not found: " + itemID + ", " + playlist.size());
        for (MediaItem item : playlist) {
            Log.i("CastPlayerFragmentOld", "... " + item);
        }
    }

    private void doRequestPlayback2(MediaItem item) {
        Log.i("CastPlayerFragmentOld", "doRequestPlayback() - " + item);

        // currentItem and the flag are set before the state check, so even when the cast player is
        // busy the item becomes current for later resumeAt and updateVideos calls.
        currentItem = item;
        localPlayback = true;

        // Only request authorization while the cast player is idle
        if (castPlayer.getState() == CastPlayer.PlaybackState.IDLE)
            playerCallback.authorize(currentItem, new SubscriptionListener() {
                @Override
                public void onStatusChanged(SubscriptionStatus newStatus) {
                    Log.i("CastPlayerFragmentOld", "onAuthorized() - " + newStatus);

                    // SUBSCRIBED and FREE resume at the cast player's current position. Any other
                    // status is handed back to the host together with the item and that position.
                    if ((newStatus == SubscriptionStatus.SUBSCRIBED) || (newStatus == SubscriptionStatus.FREE)) {
                        resumeAt(currentItem, getCurrentPosition());
                    } else {
                        playerCallback.onPostAuthorization(newStatus, currentItem, getCurrentPosition());
                    }
                }
            });
    }

    @Override
    public void onPlaybackStart(MediaItem item, Uri videoUri, long startPosition, PlaybackControls controls) {
        Log.i("CastPlayerFragmentOld", "onUriResolved() - " + item);

        // The source comes from the PlayerConfig parcelable in the activity's launch intent
        // extras.
        String playerContext = ((PlayerConfig) getActivity().getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config")).getSource();
        // The two YouTube contexts are never cast. The messenger is told playback finished with a
        // message, and nothing is loaded.
        if (playerContext.equals("com.eldelin.fuugo.core.player.context.youtube.live") || playerContext.equals("com.eldelin.fuugo.core.player.context.youtube.vod")) {
            Log.w("CastPlayerFragmentOld", "onUriResolved() - WARNING - YouTube not supported");
            messenger.onFinished("YouTube not supported!");
        } else {
            // Quality is looked up for currentItem, not for the item argument. When resumeAt calls
            // this method they are the same object.
            int streamQuality = playerCallback.getStreamQuality(currentItem);
            // startPosition is passed through unchanged; resumeAt's direct path supplies 0.
            castPlayer.load2(item, videoUri, streamQuality, startPosition); // Set the remote url
        }
    }

    @Override
    public void updateVideos(final MediaItem item, Vector<MediaItem> playlist) {
        // Both fields are stored before the readiness check, so values given before the views
        // exist are kept for onActivityCreated to draw.
        this.currentItem = item;
        this.playlist = playlist;

        // Check if there is a parent activity to send the messages to
        if (fragmentHelper != null && item != null) {
            Log.i("CastPlayerFragmentOld", "updateViews() - " + item);

            final ImageView imageView = (ImageView) getActivity().findViewById(AppResources.AppIdRes.imageView1);

            // The mini controller is toggled only when the host is a CastPlayerActivity. It is
            // visible for the REMOTE source and hidden for any other source.
            if (getActivity() instanceof CastPlayerActivity) {
                CastPlayer.PlayerSource source = ((CastPlayerActivity)getActivity()).getSource();
                if (source == CastPlayer.PlayerSource.REMOTE)
                    getActivity().findViewById(AppResources.AppIdRes.castMiniController).setVisibility(View.VISIBLE);
                else
                    getActivity().findViewById(AppResources.AppIdRes.castMiniController).setVisibility(View.GONE);
            }

            // A spec of 0 means UNSPECIFIED with size 0, so the view reports its own desired size.
            // That measured size becomes the resize target for Picasso below.
            imageView.measure(0, 0);   // ensure that the imageView gets measured

            // Wait a delay before setting the highres image
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String largeUrl = item.getInfo().getPosterLargeCopy();
                    // An empty URL skips the load and leaves the current image. Otherwise the
                    // image is center-cropped to the measured size, bypasses Picasso's memory
                    // cache, and shows the default background if loading fails.
                    if (!largeUrl.isEmpty()) {
                        Picasso.with(imageView.getContext()).load(largeUrl).centerCrop()
                                .skipMemoryCache()
                                .resize(imageView.getMeasuredWidth(), imageView.getMeasuredHeight())
                                .error(AppResources.AppDrawableRes.default_background)
                                .into(imageView);
                    }
                }
            }, 200);

            // Title and description are set at once; only the poster waits for the delay.
            TextView titleView = (TextView) getActivity().findViewById(AppResources.AppIdRes.textView1);
            titleView.setText(item.getInfo().getTitle());
            TextView taglineView = (TextView) getActivity().findViewById(AppResources.AppIdRes.textView2);
            taglineView.setText(item.getInfo().getDescription());
        } else {
            Log.i("CastPlayerFragmentOld", "updateViews() - not ready! Waiting for onActivityCreated()");
        }
    }

    @Override
    public void setPlayerState(PlayerState playerState) {
        // Do nothing
    }

    @Override
    public void setPlayerSettings(PlayerSettings playerSettings) {
        // Do nothing
    }

    @Override
    public void onVideosLoaded(Vector<MediaItem> mediaItems) {
        // Do nothing
    }

    @Override
    public int getCurrentPosition() {
        // The int position from the cast player is also what doRequestPlayback2 passes on as the
        // resume or post-authorization position.
        return castPlayer.getPosition();
    }

    @Override
    public void resumeAt(MediaItem item, long seekPos) {
        Log.i("CastPlayerFragmentOld", "restartPlayerWithoutAuthorization() - " + item);

        // With a session, the session is asked to play currentItem only while the cast player is
        // idle. Without one, the URI is built from currentItem's selected quality and
        // onPlaybackStart runs at position 0 with no controls. The views are refreshed in both
        // cases.
        if (playbackListener != null) {
            localPlayback = true;
            if (castPlayer.getState() == CastPlayer.PlaybackState.IDLE)
                playbackListener.playVideo(currentItem);
        } else {
            // Restart casting
            onPlaybackStart(currentItem, Uri.parse(currentItem.getSelectedQuality().url), 0, null);
        }

        updateVideos(currentItem, playlist);
    }

    @Override
    public void hidePlayerControl() {
        // Do nothing
    }

    @Override
    public void onLocalPlayerSelected() {
        // Do nothing
    }

    @Override
    public void onChromecastUpdate() {
        // Do nothing
    }

    @Override
    public void showPlayerControl() {
        // Do nothing
    }

    @Override
    public void setPlayerControlAllowed(boolean enabled) {
        // Do nothing
    }

    @Override
    public void setRetryPlayback(boolean enabled) {
        // Do nothing
    }

    @Override
    public void pauseVideo() {
        // Do nothing
    }

    @Override
    public void stopPlayback3() {
        // Stopping goes straight to the cast player; the fragment's own fields are not changed.
        castPlayer.stop2();
    }

    @Override
    public boolean isPlayerControlVisible() {
        // Always false: this fragment has no player control overlay of its own.
        return false;
    }
}
