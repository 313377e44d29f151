/*
 * Drives a SyletraPlugin from new Syletra() through one play and checks the messages it holds, in
 * order. The callback answers fixed clock values, and the first HeldMessages.take clears what was
 * held before the player events, so the second take returns only the messages from those events.
 */
package com.syletra.events;

import static org.junit.Assert.assertEquals;

import com.b.a.player.PlayerProperties;
import com.b.a.report.HeldMessages;
import com.syletra.Syletra;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.RuntimeEnvironment;

/**
 * instrumentedPackages makes Robolectric load com.b.a.player through its instrumenting class
 * loader as well, so Android calls made there use its shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, instrumentedPackages = "com.b.a.player")
public class SyletraPluginTest {

    @Test
    public void aPlayReportsReadyBufferingFirstPlayPauseAndStop() throws Exception {
        SyletraPlugin plugin = new Syletra().getPlugin();
        plugin.attach(RuntimeEnvironment.getApplication());
        plugin.setCallback(new SyletraPlugin.SyletraCallback() {
            public long getWallClock() { return 125000; }
            public long getMediaTime() { return 600000; }
            public long getBufferTime() { return 0; }
            public String getSourceName() { return null; }
        });
        plugin.newSession();
        HeldMessages.take();
        plugin.setProperty(new PlayerProperties()
                .put("STLZ_MESSAGEFRONT_URL", HeldMessages.UNREACHABLE)
                .put("customerKey", "syletra-plugin-test")
                .put("movieId", "m7"));
        plugin.initialize();

        plugin.onPlayerReady();
        plugin.onPlayRequested();
        // The shadow clock moves two seconds between the play request and onPlay; that is the 2000
        // in tIBuf on the fourth message.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        plugin.onPlay();
        plugin.onPause();
        plugin.onStop();

        List<JSONObject> held = HeldMessages.take();
        List<String> events = new ArrayList<>();
        for (JSONObject message : held) {
            // Messages with an mplyevnt field are named by it, others by their type, so both kinds
            // are compared in one list; every one must carry movie id m7.
            events.add(message.optString("mplyevnt", message.getString("type")));
            assertEquals("m7", message.getString("mvid"));
        }
        assertEquals(Arrays.asList("plyRdy", "iBufStart", "iBufEnd", "iBuf", "firstPlay", "pause", "stop"), events);
        assertEquals("2000", held.get(3).getString("tIBuf"));
        assertEquals("V0002", held.get(4).getString("spos"));
    }
}
