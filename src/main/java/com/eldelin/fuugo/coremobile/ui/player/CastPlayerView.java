package com.eldelin.fuugo.coremobile.ui.player;

import android.support.v4.app.Fragment;

import com.eldelin.fuugo.catalog.content.sections.HomeSection;
import com.eldelin.fuugo.catalog.content.sections.model.Section;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlayerSession;

import java.util.Vector;

@Deprecated
public interface CastPlayerView {

    void setPlayerSettings(PlayerSettings playerSettings);

    void setPlayerState(PlayerState playerState);

    /**
     * Replaces the playlist, refreshes the views and requests playback of the item, in that order.
     */
    void startWhenReady2(Section section, MediaItem item, Vector<MediaItem> playlist);

    void setCallbackEnabled(boolean enabled);

    /**
     * The id must belong to an item in the playlist last given to this view.
     */
    void requestPlayback3(int videoId);

    void setPlaybackListener(PlayerSession playbackListener);

    void setHomeSection(HomeSection homeSection);

    void updateViews2(MediaItem item, Vector<MediaItem> playlist3);

    void setPlaylist(Vector<MediaItem> playlist2);

    void onPlaybackPrepared();

    void setInteractive(boolean enabled);

    void onPlayerIdle();

    void onPlayerPaused();

    void stopCasting();

    void restartPlayer(MediaItem item, long seekPos);

    Section getSection();

    boolean isCasting();

    void onLocalPlayer3();

    int getPosition();

    void onPlayerReleased();

    void onPlayerStopped();

    Fragment asFragment();

    void onRemotePlayer3();
}
