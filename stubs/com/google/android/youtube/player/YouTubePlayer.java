// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubePlayer,
// never published to a registry): the player interface and its listener interfaces, with the
// members the code calls.
package com.google.android.youtube.player;

import java.util.List;

public interface YouTubePlayer {

    /**
     * Empty here; the YouTube API's Provider declares initialize, which this stub puts only on
     * YouTubePlayerSupportFragment.
     */
    interface Provider {
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {

        void onFullscreen(boolean fullscreen);
    }

    interface PlaybackEventListener {

        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlaylistEventListener {

        void onPrevious();

        void onNext();

        void onPlaylistEnded();
    }

    void loadVideos(List<String> videoIds, int startIndex, int timeMillis);

    void play();

    void pause();

    void release();

    int getCurrentTimeMillis();

    int getDurationMillis();

    void setFullscreen(boolean fullscreen);

    void setShowFullscreenButton(boolean show);

    void addFullscreenControlFlag(int controlFlag);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlaylistEventListener(PlaylistEventListener listener);
}
