/*
 * Hosts a YouTube player as a support fragment and drives it from a vector of MediaItem objects,
 * whose external ids are copied into a parallel list that the player loads as a playlist. Playback
 * needs three asynchronous events: onStart() sets started, startWhenReady() sets ready and
 * supplies the section, current video and list, and onInitializationSuccess() supplies the player.
 * startPlayback() runs from whichever of onStart() and startWhenReady() comes second, and it loads
 * the current video only if the player already exists; otherwise onInitializationSuccess() loads
 * it once currentVideo is set. A gallery selector, a curtain area and a video info panel, all
 * looked up in the host activity, follow the current video and are hidden in fullscreen.
 * Selections and next/previous moves are reported through PlayerFragmentCallback, which the host
 * activity must implement, and playback positions are kept in memory across pauses and optionally
 * per video in the activity's preferences.
 */
package com.eldelin.fuugo.coremobile.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.MobileApplication;
import com.eldelin.fuugo.coremobile.ui.LoadMoreListener;
import com.eldelin.fuugo.coremobile.ui.curtain.VideoInfoView;
import com.eldelin.fuugo.coremobile.ui.sections.GallerySectionLayout;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView;
import com.eldelin.fuugo.core.utils.ShareText;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlayerSession;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.Vector;

/**
 * This fragment displays a YouTube-powered video player that plays the
 * current list of videos as a playlist. When using this fragment, Activities
 * may need to wrap it inside another ViewGroup to fill the screen or align it
 * as needed.
 */
@Deprecated
public class YouTubePlayerFragment extends YouTubePlayerSupportFragment
    implements CastPlayerView, YouTubePlayer.PlaylistEventListener, YouTubePlayer.OnInitializedListener,
               YouTubePlayer.PlaybackEventListener, YouTubePlayer.OnFullscreenListener {

    private static final String TAG = "YouTubePlayerApiFragment";

    private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * Bundle key under which onSaveInstanceState() stores the player position in milliseconds;
     * onActivityCreated() reads it back into resumePosition.
     */
    private static final String CURRENT_POSITION = "current-position";

    /**
     * Prefix for per-video progress keys in the activity's private preferences; the video's
     * external id is appended, so a video with external id "abc" is stored under this prefix
     * followed by "abc".
     */
    private static final String PROGRESS_PREF_KEY_PREFIX = "com.eldelin.fuugo.core.preference.key.video.progress/";

    /**
     * Featured video area container.
     */
    private View curtainView;

    /**
     * Video details view.
     * This view contains expanded informations on the current video.
     */
    private VideoInfoView videoInfoView;

    /**
     * Share buttons inside videoInfoView; setupShareButtons() makes them visible and attaches
     * click handlers only when the sharing config flag is true.
     */
    private ImageButton twitterButton;
    private ImageButton facebookButton;
    private ImageButton shareChooserButton;

    /**
     * Video selector.
     * This gallery shows the available videos.
     */
    private GallerySectionLayout videoSelector;

    /**
     * The YouTube player instance.
     */
    private YouTubePlayer youTubePlayer = null;

    /**
     * The current selected video.
     */
    private MediaItem currentVideo = null;

    /**
     * Current videos list.
     */
    private Vector<MediaItem> videos = new Vector<MediaItem>();

    /**
     * The current videos list, in YouTube format.
     */
    private Vector<String> videoIds = new Vector<String>();

    /**
     * Set when the video list grew, so the playlist is reloaded once it ends.
     */
    private boolean needsMoreVideos = false;

    /**
     * Host activity, cast in onAttach(); it receives selections, next/previous changes, load-more
     * requests and share actions.
     */
    private PlayerFragmentCallback callback;

    /**
     * False if the curtain view should be hidden.
     */
    private boolean curtainEnabled = true;

    /**
     * True to use the YouTube native controls.
     */
    private boolean showNativeControls = true;

    /**
     * Section passed to startWhenReady() and handed to the selector in startPlayback().
     */
    private Section selectedSection;

    /**
     * Player position in milliseconds, captured in onPause() or restored from saved state; when it
     * is non-zero, startPlayback() resumes with play() instead of reloading the playlist.
     */
    private int resumePosition = 0;

    /**
     * True to store the playback position when the fragment stops.
     */
    private boolean saveProgress = false;

    /**
     * started follows onStart()/onStop() and ready follows startWhenReady()/onStop();
     * startPlayback() runs only when both are true, so whichever call comes second triggers it.
     */
    private boolean started = false;
    private boolean ready = false;

    public static YouTubePlayerFragment create() {
        return new YouTubePlayerFragment();
    }

    /**
     * Starts asynchronous player initialization; the result arrives in onInitializationSuccess()
     * or onInitializationFailure() on this fragment.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate() - " + this);

        initialize(YOUTUBE_API_KEY, this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves 0 when the player is not initialized yet, which startPlayback() treats as nothing
        // to resume, so the playlist is loaded fresh.
        final int currentPosition = (youTubePlayer != null) ? youTubePlayer.getCurrentTimeMillis() : 0;
        Log.i(TAG, "onSaveInstanceState()");
        Log.i(TAG, "... position: " + currentPosition);
        outState.putInt(CURRENT_POSITION, currentPosition);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated()");

        if (savedInstanceState != null) {
            int currentPosition = savedInstanceState.getInt(CURRENT_POSITION);
            Log.i(TAG, "... restored position: " + currentPosition);
            resumePosition = currentPosition;
        }

        // These views are looked up in the activity's layout, not in this fragment's view, so the
        // host layout must contain all these ids.
        curtainView = (View) getActivity().findViewById(AppResources.AppIdRes.curtain);
        videoInfoView = (VideoInfoView) getActivity().findViewById(AppResources.AppIdRes.video_info_root);
        setupShareButtons(videoInfoView);

        videoSelector = (GallerySectionLayout) getActivity().findViewById(AppResources.AppIdRes.video_selector_fullscreen);
        // The resource holds a percentage as an integer; for example 40 becomes an alpha of 0.4f.
        videoSelector.setUnselectedAlpha(getResources().getInteger(AppResources.AppIntRes.gallery_unselected_alpha)/100f);
        videoSelector.setBackgroundResource(AppResources.AppDrawableRes.background_player_control_video_selector);
        videoSelector.setTitleVisible(false);

        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
        videoSelector.setLayoutParams(l);

        if (!curtainEnabled) {
            curtainView.setVisibility(View.GONE);
            videoInfoView.setVisibility(View.GONE);
        }

        // Without native controls the selector is hidden and its listeners are never attached, so
        // gallery selections are not handled in that mode.
        if (showNativeControls) {
            setupGalleryListeners();
        } else {
            videoSelector.setVisibility(View.GONE);
        }

        resizeFragmentView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Gives the fragment's root view new LinearLayout params of the given size and requests a
     * relayout; a null fragment is ignored.
     */
    private static void resizeFragmentView(Fragment f, int newWidth, int newHeight) {
        if (f != null) {
            View fragmentView = f.getView();
            fragmentView.setLayoutParams(new LinearLayout.LayoutParams(newWidth, newHeight));
            fragmentView.requestLayout();
        }
    }

    private void setupGalleryListeners() {
        videoSelector.setMediaItemSelectionListener(new SectionView.MediaItemSelectionListener() {
            @Override
            public void onItemSelected(ContentItem selectedItem) {
                // Matches the gallery item's numeric id against MediaItem ids; -1 means the item
                // is not in the current list and the selection is ignored.
                final int videoIndex = getVideoIndex(selectedItem.getNumericId());
                Log.i(TAG, "onSelected() - index: " + videoIndex);

                if (youTubePlayer != null) {
                    if (videoIndex > -1) {
                        // The whole playlist is reloaded from the chosen index at time 0 with the
                        // current ids, so a pending more-videos reload is no longer needed and its
                        // flag is cleared.
                        needsMoreVideos = false;
                        currentVideo = videos.get(videoIndex);

                        callback.onMediaItemSelected(currentVideo);

                        youTubePlayer.loadVideos(videoIds, videoIndex, 0);

                        // Looks the item up again by id for the info panel; this local name
                        // shadows the field that was set above.
                        final MediaItem currentVideo = findVideoByMediaItem(selectedItem);
                        videoInfoView.showInfo(currentVideo);
                    }
                }
            }
        });

        // Load-more requests from the gallery are forwarded to the callback as onPauseClicked().
        videoSelector.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                callback.onPauseClicked();
            }
        });
    }

    /**
     * Stores and configures the player, then loads the current video if startWhenReady() already
     * supplied one; when the library reports a restored player, nothing is reloaded here.
     */
    @Override
    public void onInitializationSuccess(final YouTubePlayer.Provider provider,
                        final YouTubePlayer player,
                        final boolean wasRestored) {
        Log.i(TAG, "onInitializationSuccess()");
        configurePlayer(player);
        if (!wasRestored) {
            if (currentVideo != null) {
                // Player started before the initialization completed
                Log.i(TAG, "... is started, load videos!");
                loadCurrentVideo();
            } else {
                Log.i(TAG, "... waiting for start()");
            }
        } else {
            Log.i(TAG, "... was restored!");
        }
    }

    /**
     * Without native controls the player is forced fullscreen, with no fullscreen button and no
     * fullscreen listener, so the surrounding views are never toggled; with native controls,
     * onFullscreen() hides and shows the curtain, selector and info panel.
     */
    private void configurePlayer(final YouTubePlayer player) {
        youTubePlayer = player;
        if (!showNativeControls) {
            youTubePlayer.setShowFullscreenButton(false);
            youTubePlayer.setFullscreen(true);
        } else {
            // Fullscreen control flag
            youTubePlayer.addFullscreenControlFlag(8);
            youTubePlayer.setOnFullscreenListener(this);
            youTubePlayer.setShowFullscreenButton(true);
        }
        youTubePlayer.setPlaybackEventListener(this);
        youTubePlayer.setPlaylistEventListener(this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Log.i(TAG, "onInitializationFailure() - " + result);
        // Recoverable errors get the library's resolution dialog with request code 1; any other
        // error shows a long toast built from the error_player format string and the result.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(getActivity(), 1).show();
        } else {
            String msg = String.format(getString(AppResources.AppStringRes.error_player), result.toString());
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the section, current video and list supplied by the host; playback begins now only if
     * onStart() has already run, otherwise onStart() begins it.
     */
    @Override
    public void startWhenReady(final Section section,
                               final MediaItem video, final Vector<MediaItem> videos) {
        Log.i(TAG, "startWhenReady()");
        this.selectedSection = section;
        this.currentVideo = video;
        this.videos = videos;
        this.ready = true;
        if (started) {
            startPlayback();
        } else {
            Log.i(TAG, "... not ready yet. Waiting for onStart()");
        }
    }

    /**
     * Points the selector at the stored section and rebuilds videoIds before any load, because
     * loadCurrentVideo() hands that list to the player.
     */
    private void startPlayback() {
        Log.i(TAG, "doStart()");
        videoSelector.setSection(selectedSection);
        videoSelector.reset();

        refreshVideoIds();
        if (youTubePlayer != null) {
            // Player initialized before start was called
            if (resumePosition == 0) {
                Log.i(TAG, "... is initialized, load videos!");
                loadCurrentVideo();
            } else {
                Log.i(TAG, "... resuming from " + resumePosition);
                youTubePlayer.play();
            }
        } else {
            Log.i(TAG, "... waiting for onInitializationSuccess()");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
        started = true;
        if (ready) {
            startPlayback();
        } else {
            Log.i(TAG, "... not ready yet. Waiting for startWhenReady()");
        }
    }

    /**
     * Reads the section back from the selector, which startPlayback() set.
     */
    @Override
    public Section getSection() {
        return videoSelector.getSection();
    }

    /**
     * Called only after the player has been stored, from onInitializationSuccess() or
     * startPlayback(); a video with an empty external id is logged and not loaded.
     */
    private void loadCurrentVideo() {
        Log.i(TAG, "loadCurrentVideo() - videos: " + videoIds.size());
        for (String s : videoIds) {
            Log.i(TAG, "... YouTube id: " + s);
        }
        Log.i(TAG, "... current video: " + currentVideo + ", YouTube id: " + currentVideo.getExternalId());
        if (!currentVideo.getExternalId().isEmpty()) {
            // The start index comes from the MediaItem id and the start offset from the saved
            // progress for its external id, or 0 when none was saved; for example a stored 42000
            // starts the video 42 seconds in.
            final int startIndex = getVideoIndex(currentVideo.getId());

            final int lastPosition = loadPosition(PROGRESS_PREF_KEY_PREFIX + currentVideo.getExternalId());
            youTubePlayer.loadVideos(videoIds, startIndex, lastPosition);
            needsMoreVideos = false;

            videoSelector.setFocusToIndex(startIndex);
            videoInfoView.showInfo(currentVideo);
        } else {
            Log.w(TAG, "... - WARNING - invalid video id");
        }
    }

    /**
     * Keeps videoIds index-aligned with videos, so an index from getVideoIndex() addresses the
     * same video in both lists; it runs after each replacement of videos and before the player
     * loads.
     */
    private void refreshVideoIds() {
        videoIds.clear();
        for (MediaItem v : videos) {
            videoIds.add(v.getExternalId());
        }
    }

    /**
     * Registered only when native controls are shown; entering fullscreen hides the curtain,
     * selector and info panel, and leaving it shows all three again.
     */
    @Override
    public void onFullscreen(boolean fullscreen) {
        Log.i(TAG, "onFullscreen() - " + fullscreen);
        if (fullscreen) {
            curtainView.setVisibility(View.GONE);
            videoSelector.setVisibility(View.GONE);
            videoInfoView.setVisibility(View.GONE);
        } else {
            curtainView.setVisibility(View.VISIBLE);
            videoSelector.setVisibility(View.VISIBLE);
            videoInfoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBuffering(boolean isBuffering) {
        Log.i(TAG, "onBuffering() - " + isBuffering);
    }

    @Override
    public void onPaused() {
        Log.i(TAG, "onPaused()");
    }

    @Override
    public void selectVideoById(int resId) {
        // NOP
    }

    @Override
    public void onPlaying() {
        Log.i(TAG, "onPlaying()");
    }

    @Override
    public void onStopped() {
        Log.i(TAG, "onStopped()");
    }

    @Override
    public void onSeekTo(final int lengthMsec) {
        // NOP.
    }

    /**
     * Called by the player when the playlist moves back; the new current video is the item whose
     * id is one less than the current id, not the previous list position, so current id 12 looks
     * up id 11. If no such item exists, state is unchanged.
     */
    @Override
    public void onPrevious() {
        Log.i(TAG, "onPrevious()");
        final int index = getVideoIndex(currentVideo.getId() - 1);
        if (index == -1) {
            return;
        }

        currentVideo = videos.get(index);
        callback.onMediaItemSelected(currentVideo);
        videoInfoView.showInfo(currentVideo);
    }

    /**
     * Same lookup as onPrevious() with id + 1, so current id 12 looks up id 12 + 1 = 13.
     */
    @Override
    public void onNext() {
        Log.i(TAG, "onNext()");
        final int index = getVideoIndex(currentVideo.getId() + 1);
        if (index == -1) {
            return;
        }

        currentVideo = videos.get(index);
        callback.onMediaItemSelected(currentVideo);
        videoInfoView.showInfo(currentVideo);
    }

    /**
     * Only reacts when onVideosLoaded() has flagged a grown list; otherwise the ended playlist
     * stays ended.
     */
    @Override
    public void onPlaylistEnded() {
        Log.i(TAG, "onPlaylistEnded()");

        loadMoreVideosIfNeeded();
    }

    private void loadMoreVideosIfNeeded() {
        // The flag is only set by onVideosLoaded() and is cleared by every playlist load. A reload
        // therefore happens at most once per list change, and it resumes at the video after the
        // current one (id + 1).
        if (needsMoreVideos) {
            needsMoreVideos = false;
            final int index = getVideoIndex(currentVideo.getId() + 1);
            Log.i(TAG, "reloadVideosIfNeeded() - load more videos - index: " + index);
            if (youTubePlayer != null) {
                if (index > -1) {
                    youTubePlayer.loadVideos(videoIds, index, 0);
                }
            }
        }
    }

    /**
     * Fullscreen is reapplied on every resume when native controls are off, since that mode has no
     * other way out of or back into fullscreen.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        if (youTubePlayer != null && !showNativeControls) {
            youTubePlayer.setFullscreen(true);
        }
    }

    /**
     * Captures the position so that startPlayback() after the next start resumes instead of
     * reloading.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause()");
        if (youTubePlayer != null) {
            resumePosition = youTubePlayer.getCurrentTimeMillis();
            Log.i(TAG, "... paused at: " + resumePosition);
        }
    }

    /**
     * Clearing both flags means the next onStart() waits until startWhenReady() is called again.
     */
    @Override
    public void onStop() {
        super.onStop();
        started = false;
        ready = false;

        videoSelector.refresh();
        // Progress is stored under the current video's external id, and loadCurrentVideo() reads
        // it back as the start offset.
        if (saveProgress && currentVideo != null && youTubePlayer != null) {
            savePosition(PROGRESS_PREF_KEY_PREFIX + currentVideo.getExternalId(), youTubePlayer.getCurrentTimeMillis());
        }
    }

    /**
     * Releases the player when the fragment is destroyed, if initialization succeeded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (youTubePlayer != null) {
            youTubePlayer.release();
        }
    }

    @Override
    public Fragment asFragment() {
        return this;
    }

    @Override
    public void pauseVideo() {
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
    }

    @Override
    public void onLocalPlayerSelected() {
        if (youTubePlayer != null) {
            youTubePlayer.play();
        }
    }

    /**
     * Fails fast with a descriptive message when the host activity does not implement
     * PlayerFragmentCallback.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "onAttach()");
        try {
            callback = (PlayerFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement PlayerFragmentCallback");
        }
    }

    /**
     * List updates through this call are ignored; videos is replaced only by startWhenReady() and
     * onVideosLoaded().
     */
    @Override
    public void updateVideos(MediaItem begin, Vector<MediaItem> videos) {
    }

    @Override
    public void onSectionChanged(Section next) {
    }

    @Override
    public void resumeAt(MediaItem currentVideo, long positionMsec) {
        // Not needed
    }

    @Override
    public void setRetryPlayback(boolean inAd) {
        // Ignore
    }

    @Override
    public void onLocalPlayer() {
        // Ignore
    }

    @Override
    public void stopPlayback3() {
        // Ignore
    }

    @Override
    public void setSession2(PlayerSession session) {
        // Ignore
    }

    @Override
    public void setPlayerControlAllowed(boolean visible) {
    }

    @Override
    public boolean isPlayerControlVisible() {
        // Not needed
        return false;
    }

    @Override
    public void hidePlayerControl() {
        // Not needed
    }

    @Override
    public void showPlayerControl() {
        // Not needed
    }

    @Override
    public void setPlayerState(PlayerState state) {
        // Not needed
    }

    @Override
    public void onChromecastUpdate() {
        // Not needed
    }

    @Override
    public void onRemotePlayer() {
        // Not needed
    }

    /**
     * Returns 0 whatever the player's position; the in-memory position is kept in resumePosition
     * instead.
     */
    @Override
    public int getCurrentPosition() {
        // Not needed
        return 0;
    }

    /**
     * Linear search by id that returns the first match, or logs and returns null when the item is
     * not in videos.
     */
    private MediaItem findVideoByMediaItem(final ContentItem item) {
        for (MediaItem video : videos) {
            if (video.getId() == item.getNumericId()) {
                return video;
            }
        }
        Log.w(TAG, "findVideoByMediaItem() - WARNING - unable to find Video for: " + item + ", videos: " + videos);
        return null;
    }

    /**
     * Linear search that returns the list index of the first item with this id, or -1; for ids
     * [10, 11, 12], an id of 11 gives 1 and an id of 13 gives -1.
     */
    private int getVideoIndex(final int videoId) {
        for (int i = 0; i < videos.size(); i++) {
            final MediaItem video = videos.get(i);
            if (video.getId() == videoId) {
                return i;
            }
        }
        Log.w(TAG, "getVideoIndex() - WARNING - unable to find Video: " + videoId);
        return -1;
    }

    /**
     * Uses the activity's own preferences, so saved positions are scoped to the host activity
     * class; commit() writes synchronously before returning.
     */
    private void savePosition(final String key, final int value) {
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private int loadPosition(final String key) {
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }

    /**
     * The buttons are looked up inside the given view, and each click shares the item currently
     * selected in the gallery, which may differ from currentVideo.
     */
    private void setupShareButtons(View v) {
        twitterButton = (ImageButton) v.findViewById(AppResources.AppIdRes.button_twitter);
        facebookButton = (ImageButton) v.findViewById(AppResources.AppIdRes.button_facebook);
        shareChooserButton = (ImageButton) v.findViewById(AppResources.AppIdRes.button_share_chooser);

        final MobileApplication app = (MobileApplication) getActivity().getApplication();
        if (getResources().getBoolean(AppResources.AppBoolRes.cfg_sharing_enabled)) {
            twitterButton.setVisibility(View.VISIBLE);
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored when no callback is attached.
                    if (callback != null) {
                        callback.showMessage(ShareText.getShareText
                                (getActivity(), videoSelector.getSelectedMediaItem()));
                    }
                }
            });

            facebookButton.setVisibility(View.VISIBLE);
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.showDialog(ShareText.getShareLink
                                (getActivity(), videoSelector.getSelectedMediaItem()));
                    }
                }
            });
            shareChooserButton.setVisibility(View.VISIBLE);
            shareChooserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.openUrl(ShareText.getShareText
                                (getActivity(), videoSelector.getSelectedMediaItem()));
                    }
                }
            });
        }
    }

    /**
     * Replaces the list and ids without touching the playlist the player is running; the flag
     * defers the reload to onPlaylistEnded(), so the current video plays on uninterrupted.
     */
    @Override
    public void onVideosLoaded(Vector<MediaItem> videos) {
        needsMoreVideos = true;
        this.videos = videos;
        refreshVideoIds();
        videoSelector.reloadItems();
    }

    /**
     * These flags are read by onActivityCreated(), configurePlayer(), onResume() and onStop(), so
     * settings applied after those calls do not change what already ran.
     */
    @Override
    public void setPlayerSettings(final PlayerSettings settings) {
        this.curtainEnabled = settings.getPlayerConfig().isAutoPlay();
        this.showNativeControls = settings.getPlayerConfig().isShowProgress();
        this.saveProgress = settings.getPlayerConfig().isShowTimer();
    }
}
