package com.b.a.player;

import static org.junit.Assert.assertEquals;

import com.b.a.report.EventReporter;
import com.syletra.events.SyletraPlugin;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, instrumentedPackages = "com.b.a.player")
public class ViewhourTrackerTest {

    private final List<String> posted = new ArrayList<>();

    private class Recorder extends EventReporter {
        @Override
        public void postViewhours(long time, String position, long duration) {
            posted.add("vh" + duration);
        }

        @Override
        public void postEffectiveView(long time, String position, int duration) {
            posted.add("view" + duration);
        }
    }

    @Test
    public void pausedTimeIsNotCountedAndEachMilestoneIsReportedOnce() {
        SyletraPlugin plugin = new SyletraPlugin();
        plugin.messageMaker = new Recorder();
        ViewhourTracker tracker = new ViewhourTracker(plugin);

        tracker.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(12));
        tracker.stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
        tracker.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        tracker.stop();

        assertEquals(Arrays.asList("vh12000", "view5000", "view10000", "vh20000", "view30000"), posted);
    }
}
