/*
 * Forwards activity lifecycle callbacks to a SessionAnalyticsManager as START, RESUME, PAUSE and
 * STOP events. Resume and pause also drive the k monitor: a pause calls k.b(), which may schedule
 * a notice 5 seconds later, and a resume calls k.a(), which cancels it. The created, save-state
 * and destroyed callbacks do nothing.
 */
package com.crashlytics.android.a;

import android.app.Activity;
import android.os.Bundle;

import com.crashlytics.android.answers.SessionAnalyticsManager;
import com.crashlytics.android.answers.SessionEvent;

class g extends io.fabric.sdk.android.ActivityLifecycleManager.Callbacks {
    private final SessionAnalyticsManager a;
    private final k b;

    public g(SessionAnalyticsManager events, k backgroundMonitor) {
        this.a = events;
        this.b = backgroundMonitor;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.a.onLifecycle(activity, SessionEvent.Type.START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.a.onLifecycle(activity, SessionEvent.Type.RESUME);
        // This call must come on every resume. It clears the pause flag so the next pause can
        // schedule, and it cancels the notice a preceding pause left pending.
        this.b.a();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.a.onLifecycle(activity, SessionEvent.Type.PAUSE);
        this.b.b();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.a.onLifecycle(activity, SessionEvent.Type.STOP);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
