// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, never published
// to a registry): the player handed out by YouTubePlayerSupportFragment. It plays nothing; it keeps
// the state its calls set (loaded list, start index and time, playing, fullscreen, flags), reports
// it through its getters, and calls the registered listeners as the calls change that state.
package com.google.android.youtube.player;

import java.util.ArrayList;
import java.util.List;

public class StandInYouTubePlayer implements YouTubePlayer {

    private List<String> videoIds = new ArrayList<String>();
    private int startIndex = -1;
    private int positionMillis;
    private boolean playing;
    private boolean fullscreen;
    private boolean showFullscreenButton = true;
    private int fullscreenControlFlags;
    private boolean released;
    private OnFullscreenListener fullscreenListener;
    private PlaybackEventListener playbackEventListener;
    private PlaylistEventListener playlistEventListener;

    @Override
    public void loadVideos(List<String> videoIds, int startIndex, int timeMillis) {
        this.videoIds = new ArrayList<String>(videoIds);
        this.startIndex = startIndex;
        this.positionMillis = timeMillis;
        // onPlaying fires at once, inside this call; the YouTube player reports playback later,
        // once the video has loaded.
        play();
    }

    @Override
    public void play() {
        playing = true;
        if (playbackEventListener != null) {
            playbackEventListener.onPlaying();
        }
    }

    @Override
    public void pause() {
        playing = false;
        if (playbackEventListener != null) {
            playbackEventListener.onPaused();
        }
    }

    @Override
    public void release() {
        // The stub keeps taking calls after this; the YouTube player throws IllegalStateException
        // for calls on a released player.
        released = true;
        playing = false;
        fullscreenListener = null;
        playbackEventListener = null;
        playlistEventListener = null;
    }

    @Override
    public int getCurrentTimeMillis() {
        // Stays at the time passed to loadVideos and never advances while playing, unlike the
        // YouTube player.
        return positionMillis;
    }

    /** Nothing is played, so no duration is known. */
    @Override
    public int getDurationMillis() {
        return 0;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        boolean changed = this.fullscreen != fullscreen;
        this.fullscreen = fullscreen;
        if (changed && fullscreenListener != null) {
            fullscreenListener.onFullscreen(fullscreen);
        }
    }

    @Override
    public void setShowFullscreenButton(boolean show) {
        showFullscreenButton = show;
    }

    @Override
    public void addFullscreenControlFlag(int controlFlag) {
        fullscreenControlFlags |= controlFlag;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackEventListener = listener;
    }

    @Override
    public void setPlaylistEventListener(PlaylistEventListener listener) {
        playlistEventListener = listener;
    }

    public List<String> getVideoIds() {
        return videoIds;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isShowingFullscreenButton() {
        return showFullscreenButton;
    }

    public int getFullscreenControlFlags() {
        return fullscreenControlFlags;
    }

    public boolean isReleased() {
        return released;
    }
}
