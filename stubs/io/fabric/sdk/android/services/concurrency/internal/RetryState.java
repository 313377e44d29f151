// Stand-in for the Fabric SDK (io.fabric.sdk.android.services.concurrency.internal, not served by
// any registry here): the number of retries made so far, with the backoff and policy that decide
// the next one.
package io.fabric.sdk.android.services.concurrency.internal;

public class RetryState {

    private final int retryCount;
    private final Backoff backoff;
    private final RetryPolicy retryPolicy;

    public RetryState(Backoff backoff, RetryPolicy retryPolicy) {
        this(0, backoff, retryPolicy);
    }

    private RetryState(int retryCount, Backoff backoff, RetryPolicy retryPolicy) {
        this.retryCount = retryCount;
        this.backoff = backoff;
        this.retryPolicy = retryPolicy;
    }

    public boolean canRetry() {
        return retryPolicy.shouldRetry(retryCount);
    }

    public long getRetryDelay() {
        return backoff.getDelayMillis(retryCount);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public RetryState nextRetryState() {
        return new RetryState(retryCount + 1, backoff, retryPolicy);
    }

    public RetryState initialRetryState() {
        return new RetryState(backoff, retryPolicy);
    }
}
