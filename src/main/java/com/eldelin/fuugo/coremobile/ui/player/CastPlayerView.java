/*
 * Defines what a player view must offer its host: taking an item and playlist, starting, resuming
 * or selecting playback, attaching a session, reporting position and local or remote mode, and
 * handing itself over as a Fragment.
 */
package com.eldelin.fuugo.coremobile.ui.player;

import android.support.v4.app.Fragment;

import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlayerSession;

import java.util.Vector;

@Deprecated
public interface CastPlayerView {

    void setPlayerSettings(PlayerSettings playerSettings);

    void setPlayerState(PlayerState playerState);

    /**
     * In CastPlayerFragment this stores the playlist, shares it with the session, redraws the
     * views and requests playback of the item.
     */
    void startWhenReady(Section section, MediaItem item, Vector<MediaItem> playlist);

    void setPlayerControlAllowed(boolean enabled);

    void selectVideoById(int videoId);

    void setSession2(PlayerSession playbackListener);

    void onSectionChanged(Section homeSection);

    void updateVideos(MediaItem item, Vector<MediaItem> playlist3);

    void onVideosLoaded(Vector<MediaItem> playlist2);

    void showPlayerControl();

    void setRetryPlayback(boolean enabled);

    void hidePlayerControl();

    void onLocalPlayerSelected();

    void stopPlayback3();

    void resumeAt(MediaItem item, long seekPos);

    Section getSection();

    boolean isPlayerControlVisible();

    void onLocalPlayer();

    int getCurrentPosition();

    void pauseVideo();

    void onChromecastUpdate();

    /**
     * Lets a holder of this interface get the Fragment to place in a fragment transaction.
     */
    Fragment asFragment();

    void onRemotePlayer();
}
