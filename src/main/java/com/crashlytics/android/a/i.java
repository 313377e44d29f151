/*
 * Wraps a SessionAnalyticsFilesSender with a RetryManager, so that after a failed upload further
 * attempts are held back until the retry state allows them. The factory assembles that state from
 * an ExponentialBackoff wrapped in a RandomBackoff and a DefaultRetryPolicy of 5.
 */
package com.crashlytics.android.a;

import java.io.File;
import java.util.List;

import com.crashlytics.android.answers.RandomBackoff;
import com.crashlytics.android.answers.RetryManager;
import com.crashlytics.android.answers.SessionAnalyticsFilesSender;

import io.fabric.sdk.android.services.concurrency.internal.DefaultRetryPolicy;
import io.fabric.sdk.android.services.concurrency.internal.ExponentialBackoff;
import io.fabric.sdk.android.services.concurrency.internal.RetryState;

class i implements io.fabric.sdk.android.services.events.FilesSender {
    private final SessionAnalyticsFilesSender a;
    private final RetryManager b;

    public static i a(SessionAnalyticsFilesSender fileStore) {
        RandomBackoff jitteredDelayBackoff = new RandomBackoff(new ExponentialBackoff(1000L, 8), 0.1D);
        DefaultRetryPolicy maxRetryLimit = new DefaultRetryPolicy(5);
        RetryState retryStrategy = new RetryState(jitteredDelayBackoff, maxRetryLimit);
        RetryManager throttle = new RetryManager(retryStrategy);
        return new i(fileStore, throttle);
    }

    i(SessionAnalyticsFilesSender fileStore, RetryManager throttle) {
        this.a = fileStore;
        this.b = throttle;
    }

    @Override
    public boolean send(List<File> files) {
        boolean success = false;
        // One nanoTime reading is used both for the check and for recording a failure, so the
        // recorded time matches the check.
        long now = System.nanoTime();
        // While retries are not allowed the files are not sent at all, and the caller gets false,
        // the same result as a failed upload.
        if (!this.b.canRetry(now)) {
            return success;
        } else if (this.a.send(files)) {
            // A success resets the retry state, so the next failure is handled from the start
            // rather than after earlier ones.
            this.b.reset();
            success = true;
            return success;
        } else {
            // The failure time is recorded in the retry state, which decides when canRetry next
            // allows an attempt.
            this.b.recordRetry(now);
            return success;
        }
    }
}
