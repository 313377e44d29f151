package com.eldelin.fuugo.player.api;

import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlayerSession;

public interface PlayerHost {

    /** Sends {@code seek} command to Player. */
    public void seekTo(SeekAction action, int position);

    public PlayerSession getSession(MediaItem item);

    /** Called, when user start playing video */
    void onItemSelected(MediaItem source);

    /**
     * Callback that lets the host trigger the seek that fits the currently selected quality.
     */
    interface SeekAction {
        /** Action depending current quality of stream */
        public void perform();
    }

}
