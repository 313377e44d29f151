/*
 * Supplies fallback implementations of several app interfaces. Each method returns a new anonymous
 * object whose methods do nothing, return false, null or an empty string, or, for subscriptions,
 * report every item as free; two of them override toString with fixed labels.
 */
package com.eldelin.fuugo.core.utils;

import com.eldelin.fuugo.access.SubscriptionChecker;
import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.core.subscription.AgeVerificationCallback;
import com.eldelin.fuugo.core.subscription.AgeVerifier;
import com.eldelin.fuugo.core.subscription.PushMessageHandler;
import com.eldelin.fuugo.core.subscription.SimplePushMessage;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.playback.model.ProtectedItem;
import com.eldelin.fuugo.playback.model.StreamUrlResolver;

public class NoOpFactory {

    public static PushMessageHandler noOpPushNotifier() {
        // No message is ever pending or accepted, and every lookup returns null, so callers must
        // handle null messages.
        return new PushMessageHandler() {
            @Override
            public String toString() {
                return "SimplePushNotifier@Void";
            }
            @Override
            public void handleMessage(SimplePushMessage message) {
            }
            @Override
            public boolean hasPendingMessage() {
                return false;
            }
            @Override
            public boolean accepts(ContentItem item) {
                return false;
            }
            @Override
            public SimplePushMessage getMessageFor(ContentItem item) {
                return null;
            }
            @Override
            public SimplePushMessage getNextMessage() {
                return null;
            }
            @Override
            public SimplePushMessage getPendingMessage() {
                return null;
            }
        };
    }

    public static SubscriptionChecker allowAllAuthorizer() {
        return new SubscriptionChecker() {
            @Override
            public String toString() {
                return "Authorizer@AllFree";
            }
            @Override
            public void authorize(Object item, SubscriptionListener listener) {
                // Answers synchronously, before authorize returns, and ignores the item, so every
                // object is reported FREE.
                listener.onStatusChanged(SubscriptionStatus.FREE);
            }
        };
    }

    public static StreamUrlResolver emptyTextProvider() {
        // Both methods ignore their argument and return an empty string for every item.
        return new StreamUrlResolver() {
            @Override
            public String accepts(ProtectedItem item) {
                return "";
            }
            @Override
            public String getMessageFor(ProtectedItem item) {
                return "";
            }
        };
    }

    /**
     * Returns an age verifier that does nothing.
     */

    public static AgeVerifier noOpContentListener() {

        // Age verification is reported as disabled, the check methods never call their callback,
        // and every PIN is rejected.
        return new AgeVerifier() {
            @Override
            public boolean isAgeVerificationEnabled() {
                return false;
            }
            @Override
            public void checkAgeWithIndex(ContentItem item, int index, AgeVerificationCallback callback) {
            }
            @Override
            public void checkAge(ContentItem item, AgeVerificationCallback callback) {
            }
            @Override
            public boolean checkPin(ContentItem item, String pinCode, int pinLength) {
                return false;
            }
        };
    }

    public static SectionController noOpLoaderListener() {

        // canOpen is always false and listener registration is ignored, so no load starts and no
        // selection events are delivered; callers waiting on isIdle proceed at once.
        return new SectionController() {
            @Override
            public boolean isIdle() {
                // Reports idle forever while never opening anything.
                return true;
            }
            @Override
            public void openSection(ContentItem section) {
            }
            @Override
            public boolean canOpen(ContentItem section) {
                return false;
            }
            @Override
            public void reload() {
            }
            @Override
            public void bindSection(ContentItem section, Object object) {
            }
            @Override
            public void addListener(SectionSelectionListener observer) {
            }
            @Override
            public void removeListener(SectionSelectionListener observer) {
            }
        };
    }
}
