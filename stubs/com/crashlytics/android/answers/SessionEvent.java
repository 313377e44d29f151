// Stand-in for Crashlytics Answers (com.crashlytics.android.answers, not served by any registry
// here): only the lifecycle event types.
package com.crashlytics.android.answers;

public class SessionEvent {

    public enum Type {
        START, RESUME, PAUSE, STOP
    }
}
