/*
 * A Robolectric shadow of `Activity` that turns every `startActivityIfNeeded` call into
 * `startActivityForResult` with the same intent, request code and options. The start then lands in
 * the queue that tests read with `getNextStartedActivity`.
 */
package com.eldelin.fuugo.coremobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's activity task manager drops Activity.startActivityIfNeeded (the screens open the
 * movie, show, picker and product screens with it); this passes the start on as a device does
 * when the screen is not on top, so the test sees the started intent. Registered for every test in
 * robolectric.properties (one shadow map per test JVM).
 */
@Implements(Activity.class)
public class StartIfNeeded extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
        return true;
    }
}
