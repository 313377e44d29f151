// Stand-in for the Fabric SDK (io.fabric.sdk.android.services.concurrency.internal, not served by
// any registry here): the delay before the next retry, given how many retries were made.
package io.fabric.sdk.android.services.concurrency.internal;

public interface Backoff {

    long getDelayMillis(int retries);
}
