package com.eldelin.fuugo.coremobile.ui.curtain;

import com.eldelin.fuugo.catalog.media.ContentItem;

/**
 * Listener for {@link Curtain} events, such as {@link #onStarted()} and {@link #onUpdated(ContentItem)}.
 */
@Deprecated
public interface CurtainEventListener {

    /**
     * Fired whenever the Curtain was started.
     */
    void onStarted();

    /**
     * Fired whenever the Curtain was updated.
     */
    void onUpdated(ContentItem item);
}
