package com.eldelin.fuugo.coremobile.ui.curtain;

import android.view.View;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.playback.model.MediaItem;

/**
 * Holds a {@link View} that can be started and stopped. Can also be interactive.
 */
@Deprecated
public interface Curtain {

    /**
     * Starts the Curtain. After this call it's possible
     * to call {@link #update(ContentItem)} and get a successful output.
     */
    void start();

    /**
     * Stops the Curtain. A stopped Curtain ignores updates until it's started again.
     */
    void stop();

    /**
     * Shows the metadata of the given item.
     */
    void showInfo(MediaItem item);


    /**
     * Updates the Curtain with the given {@link ContentItem}, for example
     * by loading its link in a WebView.
     */
    void update(ContentItem item);

    /**
     * Clears the data held by this Curtain.
     */
    void release();

    /**
     * @return the root {@link View} of this Curtain.
     */
    View getView();

    /**
     * @return <code>true</code> if this Curtain is persistent.
     */
    boolean isPersistent();

    /**
     * @return <code>true</code> if the user can interact with this Curtain.
     */
    @Deprecated
    boolean isInteractive();

    /**
     * Sets the listener for events of this Curtain.
     */
    void setCurtainEventListener(CurtainEventListener listener);
}
