package com.b.a.player;

import static org.junit.Assert.assertEquals;

import com.b.a.report.EventProperties;
import com.b.a.report.EventReporter;
import com.syletra.events.SyletraPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BufferingMonitorTest {

    private final List<String> posted = new ArrayList<>();

    private class Recorder extends EventReporter {
        @Override
        public void postMediaPlayerEvent(long time, EventProperties.PlayerEventType event, String position) {
            posted.add(event.toString());
        }

        @Override
        public void postBuffering(long time, String position, long duration) {
            posted.add("Buf");
        }

        @Override
        public void postSeekBuffering(long time, String position, long duration) {
            posted.add("skBuf");
        }
    }

    @Test
    public void aNewStateClosesTheOldOneBeforeItStarts() {
        SyletraPlugin plugin = new SyletraPlugin();
        plugin.messageMaker = new Recorder();
        BufferingMonitor monitor = new BufferingMonitor(plugin);

        monitor.setState(BufferingMonitor.BufferingState.Buffering);
        monitor.setState(BufferingMonitor.BufferingState.Buffering);
        monitor.setState(BufferingMonitor.BufferingState.SeekBuffering);
        monitor.stop();
        monitor.stop();

        assertEquals(Arrays.asList("bufStart", "bufEnd", "Buf", "skBufStart", "skBufEnd", "skBuf"), posted);
    }
}
