/*
 * Callbacks from a player to its owner: item indexing, selection and removal, pause clicks,
 * preparation, finished playback and errors carrying an int code.
 */
package com.eldelin.fuugo.coremobile.ui.player2;

import com.eldelin.fuugo.playback.model.MediaItem;

public interface PlayerCallback {

    public int indexOf(MediaItem item);

    public void onSelected(MediaItem item);

    public void onPauseClicked();

    public void onRemoved(MediaItem item);

    public void onPlaybackFinished();

    public void onError(final MediaItem timedOutChannel, final int code, final String error);

    public void onPrepared(MediaItem current);

}
