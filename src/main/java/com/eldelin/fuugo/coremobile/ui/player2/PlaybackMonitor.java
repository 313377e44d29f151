/*
 * Contract for watching playback: activation, readiness, an int state and the current item, with
 * attach and release around its use.
 */
package com.eldelin.fuugo.coremobile.ui.player2;

import com.eldelin.fuugo.playback.model.MediaItem;

public interface PlaybackMonitor
{
    public void setActive( boolean active );
    public boolean isReady();
    public int getState();
    public MediaItem getCurrentItem();

    public void attach();

    public void release();
}
