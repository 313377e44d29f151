/*
 * Operations a player view offers its host: showing a session's items, loading and visibility
 * state, item selection, change and removal, control visibility, stopping playback, hiding the
 * loading screen, its fragment and size, and numbered lifecycle hooks. showItemsLegacy is
 * deprecated in favour of showItems, which also takes a PlayerSession.
 */
package com.eldelin.fuugo.coremobile.ui.player2;

import android.support.v4.app.Fragment;

import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlayerSession;

import java.util.Vector;

public interface PlayerView {
    public void setScale(int height);

    public void showItems(PlayerSession session, Vector<MediaItem> data);

    @Deprecated
    public void showItemsLegacy(Vector<MediaItem> data);

    public void setLoading(boolean loading);

    public void onItemSelected(MediaItem item);

    public void setVisibleState(boolean visible);

    public void onItemChanged(MediaItem item);

    public void stopPlayback();

    public void onItemRemoved(MediaItem item);

    public void showControls();

    public void hideControls();

    public boolean isShowing();

    public Fragment getFragment();

    public void hideLoadingScreen();

    public void onStart2();

    public void onStop2();

    public void onResume2();

    public int getWidth();

    public int getHeight();
}
