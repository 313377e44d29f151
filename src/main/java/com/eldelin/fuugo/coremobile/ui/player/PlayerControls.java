/*
 * Defines player transport controls, meaning play, pause, stop, seek and play-at for media items,
 * and playing or queueing content items. It also covers title, subtitle and description text,
 * module binding, and queries for playing state and position.
 */
package com.eldelin.fuugo.coremobile.ui.player;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.playback.model.MediaItem;

@Deprecated
public interface PlayerControls {

    public void setModule(ModuleController mc);

    public void setItem(ContentItem item);

    public void setDescription(String description);

    public void onEpgButtonClick();

    public void pause();

    /**
     * Takes a MediaItem and a position, while playItem and queueItem work on catalog ContentItems.
     */
    public void playAt(MediaItem item, long position);

    public void stop();

    public void play();

    public void setTitle(String title);

    public void setSubtitle(String subtitle);

    public void seekTo(MediaItem item, long position);

    public boolean isPlaying();

    public int getPosition();

    public void playItem(ContentItem item);

    public void updateMemory(int sid, int vid, int position);

    public void queueItem(ContentItem item);

}
