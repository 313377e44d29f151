// Stand-in for Crashlytics Answers (com.crashlytics.android.answers, not served by any registry
// here): sends files of recorded events, answering whether it succeeded.
package com.crashlytics.android.answers;

import java.io.File;
import java.util.List;

public interface SessionAnalyticsFilesSender {

    boolean send(List<File> files);
}
