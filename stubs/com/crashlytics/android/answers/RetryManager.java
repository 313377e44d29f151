// Stand-in for Crashlytics Answers (com.crashlytics.android.answers, not served by any registry
// here): throttles retries. After a failed try (recordRetry) another is allowed once the retry
// state's delay has passed and its policy still allows one; reset() starts over.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.concurrency.internal.RetryState;

public class RetryManager {

    private static final long NANOSECONDS_IN_MS = 1000000L;

    private long lastRetry;
    private long retryDelayMillis;
    private RetryState retryState;

    public RetryManager(RetryState retryState) {
        this.retryState = retryState;
    }

    public boolean canRetry(long timeNanos) {
        if (retryState.getRetryCount() == 0) {
            return true;
        }
        return retryState.canRetry() && timeNanos - lastRetry >= NANOSECONDS_IN_MS * retryDelayMillis;
    }

    public void recordRetry(long timeNanos) {
        lastRetry = timeNanos;
        retryDelayMillis = retryState.getRetryDelay();
        retryState = retryState.nextRetryState();
    }

    public void reset() {
        lastRetry = 0;
        retryDelayMillis = 0;
        retryState = retryState.initialRetryState();
    }
}
