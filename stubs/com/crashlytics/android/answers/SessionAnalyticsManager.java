// Stand-in for Crashlytics Answers (com.crashlytics.android.answers, not served by any registry
// here): receives the activity lifecycle events that Answers records.
package com.crashlytics.android.answers;

import android.app.Activity;

public interface SessionAnalyticsManager {

    void onLifecycle(Activity activity, SessionEvent.Type type);
}
