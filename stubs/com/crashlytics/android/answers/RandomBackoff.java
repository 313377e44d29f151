// Stand-in for Crashlytics Answers (com.crashlytics.android.answers, not served by any registry
// here): another backoff's delay, spread at random by up to +/- jitter of it.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.concurrency.internal.Backoff;

import java.util.Random;

public class RandomBackoff implements Backoff {

    private final Backoff backoff;
    private final double jitterPercent;
    private final Random random = new Random();

    public RandomBackoff(Backoff backoff, double jitterPercent) {
        this.backoff = backoff;
        this.jitterPercent = jitterPercent;
    }

    @Override
    public long getDelayMillis(int retries) {
        double spread = 1.0D - jitterPercent + random.nextDouble() * 2.0D * jitterPercent;
        return (long) (backoff.getDelayMillis(retries) * spread);
    }
}
