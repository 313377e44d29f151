/*
 * Exercises SchedulerService by starting it with task intents and moving time by hand. A receiver
 * registered with the service's own intent filter records each broadcast as action/video id.
 * advance moves the system clock, then drains the service's looper and the main looper so that
 * delayed work fires. The tests cover the exact refresh deadline, a pending refresh being replaced
 * or cancelled, and a refresh still pending when the service is destroyed.
 */
package com.eldelin.fuugo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The timed user refresh that CoreApplication.scheduleNextUserUpdate asks of the service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchedulerServiceTest {

    /**
     * Each broadcast is stored as "action/videoId". getIntExtra returns 0 when the extra is
     * absent, so a "/7" suffix shows that the video id from start was carried into the broadcast.
     */
    private final List<String> received = new ArrayList<>();
    private ServiceController<SchedulerService> service;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // The receiver is registered before the service is created, so no broadcast from the
        // service's first steps is missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction() + "/" + intent.getIntExtra("com.eldelin.fuugo.core.video.id", 0));
            }
        }, SchedulerService.createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        service = Robolectric.buildService(SchedulerService.class).create();
    }

    /**
     * The task name is appended to the task prefix and the interval is in milliseconds: 300000 is
     * due after exactly 299000 + 1000 ms of advance. Video id 7 is what the assertions look for,
     * and each call passes its own startId.
     */
    private void start(String task, int interval, int startId) {
        Intent intent = new Intent().putExtra("com.eldelin.fuugo.core.task.id", "com.eldelin.fuugo.core.task." + task)
                .putExtra("com.eldelin.fuugo.core.next.update.interval", interval)
                .putExtra("com.eldelin.fuugo.core.video.id", 7);
        service.withIntent(intent).startCommand(0, startId);
    }

    private void advance(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        // The service's looper is read reflectively from its field looper. It is idled only while
        // its queue's mQuitting flag is false, so the step is skipped once the service thread is
        // shutting down, as in the destroy test.
        Looper looper = ReflectionHelpers.getField(service.get(), "looper");
        if (!ReflectionHelpers.<Boolean>getField(looper.getQueue(), "mQuitting")) {
            shadowOf(looper).idle();
        }
        // The main looper is drained last, so broadcasts sent during the service step reach the
        // receiver before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void userRefreshIsSentWhenTheIntervalHasPassedAndNotBefore() {
        start("update.user", 300000, 1);

        // At 299000 of 300000 ms, one second short of the deadline, nothing has been sent. The
        // next 1000 ms reaches the deadline exactly and sends one refresh.
        advance(299000);
        assertEquals(0, received.size());

        advance(1000);
        assertEquals(List.of("com.eldelin.fuugo.core.update.user.now/7"), received);
    }

    @Test
    public void aNewRequestReplacesThePendingRefreshAndCancelStopsIt() {
        // The 120000 request replaces the 60000 one, so nothing is sent at 60000 ms and exactly
        // one refresh is sent at 120000 ms. A cancel right after a new 60000 request then keeps
        // the count at one.
        start("update.user", 60000, 1);
        start("update.user", 120000, 2);
        advance(60000);
        assertEquals(0, received.size());
        advance(60000);
        assertEquals(1, received.size());

        start("update.user", 60000, 3);
        start("cancel", 0, 4);
        advance(60000);
        assertEquals(1, received.size());
    }

    @Test
    public void aRefreshStillPendingWhenTheMonitorStopsTheServiceIsSentAndThenTheThreadEnds() throws Exception {
        start("update.user", 300000, 1);
        // program.monitor with interval 0 produces verify.age, which is expected before the
        // refresh. Destroying the service after 60000 ms must not drop the refresh still 240000 ms
        // away.
        start("program.monitor", 0, 2);
        advance(60000);
        service.destroy();
        advance(240000);
        assertEquals(List.of("com.eldelin.fuugo.core.verify.age.now/7", "com.eldelin.fuugo.core.update.user.now/7"), received);

        // join waits at most 5000 ms, so a looper thread that never ends fails the assertion
        // instead of hanging the test.
        Thread thread = ReflectionHelpers.<Looper>getField(service.get(), "looper").getThread();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
