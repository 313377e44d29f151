package com.eldelin.fuugo.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A push message reaches the declared GcmBroadcastReceiver and GcmIntentService turns it into a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GcmIntentServiceTest {

    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void push(Intent message) {
        app.sendOrderedBroadcast(message, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    @Test
    public void messageWithTitleAndTextBecomesANotificationThatOpensTheApp() {
        push(new Intent(RECEIVE).putExtra("title", "News").putExtra("message", "Match at eight"));

        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Match at eight", n.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opened.getComponent());
    }

    @Test
    public void messageWithoutTitleIsShownUnderTheAppNameInPlaceOfTheLastOne() {
        push(new Intent(RECEIVE).putExtra("title", "First").putExtra("message", "one"));
        push(new Intent(RECEIVE).putExtra("message", "two"));

        assertEquals(1, shadowOf(notifications).size());
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("two", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
