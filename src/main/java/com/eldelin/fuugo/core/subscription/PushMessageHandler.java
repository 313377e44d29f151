package com.eldelin.fuugo.core.subscription;

import com.eldelin.fuugo.catalog.media.ContentItem;

/**
 * Collects push broadcast messages and distributes them to requestors.
 */
public interface PushMessageHandler {

    /**
     * Adds the push message to the internal message pool.
     * @param message the push message to be added
     */
    void handleMessage(SimplePushMessage message);

    /**
     * Tells if the provided {@link ContentItem} matches with some of the pending push messages.
     */
    boolean accepts(ContentItem item);

    /**
     * Returns a matching event for the given {@link ContentItem}.
     */
    SimplePushMessage getMessageFor(ContentItem selection);

    /**
     * Returns the pending push message if any.
     */
    SimplePushMessage getPendingMessage();

    /**
     * Checks whether there exists a pending message.
     */
    boolean hasPendingMessage();

    /**
     * Returns the next pending message.
     */
    SimplePushMessage getNextMessage();
}
