// Stand-in for the Fabric SDK (io.fabric.sdk.android.services.concurrency.internal, not served by
// any registry here): whether another retry is allowed after the given number of retries.
package io.fabric.sdk.android.services.concurrency.internal;

public interface RetryPolicy {

    boolean shouldRetry(int retries);
}
