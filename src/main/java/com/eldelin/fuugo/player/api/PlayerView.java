package com.eldelin.fuugo.player.api;

import android.support.v4.app.Fragment;

import com.eldelin.fuugo.playback.model.MediaItem;

import java.util.Vector;

public interface PlayerView {

    /**
     * Position uses the same scale as getPosition, which may include the backend seek offset.
     */
    public void seek(int position);
    public void play(MediaItem item);
    /** Loads the playlist of available videos */
    public void loadPlaylist(Vector<MediaItem> videos);
    public void onItemStarted(MediaItem item);
    public void stop();
    public boolean toggleFullScreen();
    public Fragment getFragment();
    /** @return Current controls' playback position. */
    public int getPosition();

}
