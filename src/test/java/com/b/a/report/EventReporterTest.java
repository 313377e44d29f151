package com.b.a.report;

import static org.junit.Assert.assertEquals;

import com.b.a.player.Device;
import com.b.a.player.PlayerProperties;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventReporterTest {

    @Test
    public void queuesOnlyConfiguredReportsWhoseDurationFitsSinceTheLastEvent() throws Exception {
        Device.setContext(RuntimeEnvironment.getApplication());
        HeldMessages.take();
        EventReporter reporter = new EventReporter();
        reporter.setIndex(0);
        reporter.postError(50000, "before configuration");

        reporter.configure(new PlayerProperties()
                .put("STLZ_MESSAGEFRONT_URL", HeldMessages.UNREACHABLE)
                .put("customerKey", "reporter-test")
                .put("userId", "U1")
                .getProperties());
        reporter.postBuffering(100000, "V0001", 5000);
        // one second later, a 60 s slice cannot have happened since the last event
        reporter.postBuffering(101000, "V0001", 60000);
        reporter.postError(102000, "last");

        List<JSONObject> held = HeldMessages.take();
        assertEquals(2, held.size());
        JSONObject buffering = held.get(0);
        assertEquals("Buf", buffering.getString("type"));
        assertEquals("5000", buffering.getString("tBuf"));
        assertEquals("reporter-test", buffering.getString("ckey"));
        assertEquals("U1", buffering.getString("uid"));
        assertEquals("last", held.get(1).getString("errmsg"));
    }
}
