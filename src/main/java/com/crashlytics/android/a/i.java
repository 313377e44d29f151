package com.crashlytics.android.a;

import java.io.File;
import java.util.List;

import a.a.a.a.a.c.a.b_2;
import a.a.a.a.a.c.a.c_2;
import a.a.a.a.a.c.a.e;

class i implements a.a.a.a.a.d.f {
    private final y a;
    private final v b;

    public static i a(y fileStore) {
        // The backoff starts at 1000 ms with factor 8 and 0.1 jitter, and stops after 5 retries.
        u jitteredDelayBackoff = new u(new c_2(1000L, 8), 0.1D);
        b_2 maxRetryLimit = new b_2(5);
        e retryStrategy = new e(jitteredDelayBackoff, maxRetryLimit);
        v throttle = new v(retryStrategy);
        return new i(fileStore, throttle);
    }

    i(y fileStore, v throttle) {
        this.a = fileStore;
        this.b = throttle;
    }

    @Override
    public boolean a(List<File> files) {
        boolean success = false;
        long now = System.nanoTime();
        // While throttled, the files are not sent and false is returned.
        if (!this.b.a(now)) {
            return success;
        } else if (this.a.a(files)) {
            // A success resets the throttle; a failure records the time so the next try waits.
            this.b.a();
            success = true;
            return success;
        } else {
            this.b.b(now);
            return success;
        }
    }
}
