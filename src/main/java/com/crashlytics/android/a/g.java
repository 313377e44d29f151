package com.crashlytics.android.a;

import android.app.Activity;
import android.os.Bundle;

/**
 * Maps activity lifecycle callbacks to events, and notifies the background monitor on resume and
 * pause.
 */
class g extends a.a.a.a.a_2.b_2 {
    private final z a;
    private final k b;

    public g(z events, k backgroundMonitor) {
        this.a = events;
        this.b = backgroundMonitor;
    }

    @Override
    public void a(Activity activity, Bundle bundle) {
    }

    @Override
    public void a(Activity activity) {
        this.a.a(activity, ab.b_2.START);
    }

    @Override
    public void b(Activity activity) {
        this.a.a(activity, ab.b_2.RESUME);
        // Resume cancels any pending background notice.
        this.b.a();
    }

    @Override
    public void c(Activity activity) {
        this.a.a(activity, ab.b_2.PAUSE);
        // Pause starts the delayed background check.
        this.b.b();
    }

    @Override
    public void d(Activity activity) {
        this.a.a(activity, ab.b_2.STOP);
    }

    @Override
    public void b(Activity activity, Bundle bundle) {
    }

    @Override
    public void e(Activity activity) {
    }
}
