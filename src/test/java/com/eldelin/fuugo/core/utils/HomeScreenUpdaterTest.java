/*
 * Starts the app from SplashActivity against StandInServers until the splash starts the next
 * activity. It then opens that activity with the same intent and moves HomeScreenUpdater's static
 * lastUpdateMillis back to set the catalog's age. At 590000 ms the first page object must stay the
 * same. At 600000 ms, the cache max age read from the home screen, restarting the page must
 * replace the pages while the application's active section stays the same object.
 */
package com.eldelin.fuugo.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eldelin.fuugo.coremobile.MobileApplication;
import com.eldelin.fuugo.coremobile.SplashActivity;
import com.eldelin.fuugo.e.a.homescreen.HomeScreen;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.e.a.homescreen.Section;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServers;

import java.time.Duration;

/** J40: the home page reloads the catalog once its age reaches the feed's refreshInterval (600 s), keeping the resume row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenUpdaterTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    private static void idle() throws Exception {
        // The sleep gives background work time to finish; idleFor then runs the main-looper tasks
        // due within the next 100 ms.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void setAge(long millis) {
        // Moving the last update time into the past ages the catalog by millis without waiting.
        ReflectionHelpers.setStaticField(HomeScreenUpdater.class, "lastUpdateMillis", System.currentTimeMillis() - millis);
    }

    @Test
    public void theHomePageRefreshesTheCatalogWhenItsAgeReachesTheIntervalAndNotBefore() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        Intent home = null;
        // Up to 600 rounds of about 20 ms of sleep plus 100 ms of looper time, until the splash
        // has started another activity.
        for (int i = 0; i < 600 && home == null; i++) {
            idle();
            home = shadowOf(splash).getNextStartedActivity();
        }
        HomeScreen screen = app.getHomeScreen();
        Page first = screen.getPages().get(0);
        Section row = app.getActiveSection();
        assertEquals(600000, screen.getCacheMaxAge());

        setAge(590000);
        // The page class is taken from the intent the splash started and built with that intent,
        // so it receives the same extras.
        ActivityController<Activity> page = Robolectric.buildActivity((Class<Activity>) Class.forName(home.getComponent().getClassName()), home).setup();
        for (int i = 0; i < 10; i++) idle();
        assertSame(first, screen.getPages().get(0));

        setAge(600000);
        // Stopping and starting the page again at the interval's age must trigger the reload. The
        // loop waits up to 300 rounds for the old first page to leave the list.
        page.pause().stop().start();
        for (int i = 0; i < 300 && screen.getPages().contains(first); i++) idle();
        assertNotSame(first, screen.getPages().get(0));
        assertSame(row, app.getActiveSection());
    }
}
