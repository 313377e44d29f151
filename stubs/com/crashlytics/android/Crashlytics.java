// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics; com.crashlytics.sdk.android is not
// served by any registry here): the kit given to Fabric.with. There is no crash-report backend
// here; the user identifier is only kept.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static String userIdentifier;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
