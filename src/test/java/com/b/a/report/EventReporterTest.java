package com.b.a.report;

import static org.junit.Assert.assertEquals;

import com.b.a.player.Device;
import com.b.a.player.PlayerProperties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventReporterTest {

    private final AnalyticsFrontEnd frontEnd;

    public EventReporterTest() throws Exception {
        frontEnd = new AnalyticsFrontEnd();
    }

    @After
    public void tearDown() {
        frontEnd.stop();
    }

    @Test
    public void sendsOnlyConfiguredReportsWhoseDurationFitsSinceTheLastEvent() throws Exception {
        Device.setContext(RuntimeEnvironment.getApplication());
        EventReporter reporter = new EventReporter();
        reporter.setIndex(0);
        reporter.postError(50000, "before configuration");

        reporter.configure(new PlayerProperties()
                .put("STLZ_MESSAGEFRONT_URL", frontEnd.url())
                .put("customerKey", "K1")
                .put("userId", "U1")
                .getProperties());
        reporter.postBuffering(100000, "V0001", 5000);
        // one second later, a 60 s slice cannot have happened since the last event
        reporter.postBuffering(101000, "V0001", 60000);
        reporter.postError(102000, "last");
        frontEnd.await("errmsg");

        assertEquals(2, frontEnd.messages.size());
        JSONObject buffering = frontEnd.messages.get(0);
        assertEquals("Buf", buffering.getString("type"));
        assertEquals("5000", buffering.getString("tBuf"));
        assertEquals("K1", buffering.getString("ckey"));
        assertEquals("U1", buffering.getString("uid"));
        assertEquals("last", frontEnd.messages.get(1).getString("errmsg"));
    }
}
