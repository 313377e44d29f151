/*
 * Lists the host-side callbacks a player fragment depends on. CastPlayerFragment requires its
 * activity to implement this, and calls authorize, onPostAuthorization, getStreamQuality and
 * onError from it.
 */
package com.eldelin.fuugo.coremobile.ui.player;

import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.playback.model.MediaItem;

@Deprecated
public interface PlayerFragmentCallback {
    void onContentItemSelected(ContentItem item);

    void onModuleSelected(ModuleController mc);

    void onMediaItemSelected(MediaItem item);

    void onError(MediaItem item, int errorCode, String errorMessage);

    void onMediaItemStarted(MediaItem item);

    void onMediaItemStopped(MediaItem item);

    void onPauseClicked();

    void setControlsVisible(boolean visible);

    void showMessage(String message);

    void showDialog(String text);

    void openUrl(String url);

    /**
     * The returned int is passed unchanged to the cast player's load call.
     */
    int getStreamQuality(MediaItem item);

    void onPostAuthorization(SubscriptionStatus newStatus, MediaItem item, long position);

    void isMuted();

    /**
     * The result arrives through the listener. CastPlayerFragment resumes on SUBSCRIBED or FREE,
     * and passes any other status to onPostAuthorization.
     */
    void authorize(MediaItem item, SubscriptionListener listener);

    void onEpgButtonClick();
}
