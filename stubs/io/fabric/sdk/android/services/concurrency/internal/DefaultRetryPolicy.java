// Stand-in for the Fabric SDK (io.fabric.sdk.android.services.concurrency.internal, not served by
// any registry here): allows retries up to a maximum count.
package io.fabric.sdk.android.services.concurrency.internal;

public class DefaultRetryPolicy implements RetryPolicy {

    private final int maxRetries;

    public DefaultRetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public boolean shouldRetry(int retries) {
        return retries < maxRetries;
    }
}
