/*
 * Contract for a player that loads a media item at a start offset under a request id, stops
 * playback, and reports position and duration.
 */
package com.eldelin.fuugo.player.api.cast;

import android.net.Uri;

import com.eldelin.fuugo.playback.model.MediaItem;

public interface CastPlayer {
    enum PlayerSource {
        LOCAL, REMOTE
    }

    @Deprecated
    enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    };

    @Deprecated PlaybackState getState();

    void load2(MediaItem currentItem, Uri currentItemUri, int videoStartMs, long requestId);

    void stop2();

    int getPosition();

    int getDuration();

    @Deprecated PlayerSource getSource();
}
