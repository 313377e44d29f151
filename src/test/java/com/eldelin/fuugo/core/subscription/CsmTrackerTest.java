package com.eldelin.fuugo.core.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CsmTrackerTest {

    private HttpServer server;
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private String answer = "{\"status\":\"ok\"}";
    private CsmTracker tracker;
    private Boolean result;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            try {
                received.add(new JSONObject(URLDecoder.decode(body.substring("data=".length()), "UTF-8")));
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            exchange.sendResponseHeaders(200, answer.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.getBytes());
            }
        });
        server.start();
        tracker = new CsmTracker();
        tracker.setServer("http://127.0.0.1:" + server.getAddress().getPort() + "/track");
        tracker.setUser("user1");
        tracker.setDeviceId("device1");
        tracker.setAuthenticationId("auth1");
        tracker.setBufferSize(10);
        tracker.setCommitIntervalInMs(60000);
        tracker.enablePersistentStorage(RuntimeEnvironment.getApplication());
        commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void commit() throws Exception {
        result = null;
        tracker.commit(success -> result = success);
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void commitPostsTheUserAndOneEventPerMediaWithItsPlayedSeconds() throws Exception {
        tracker.addPlayEvent("http://media/1");
        tracker.addPlayEvent("http://media/1");
        tracker.addPlayEvent("http://media/2");
        commit();

        assertTrue(result);
        JSONObject payload = received.get(received.size() - 1);
        assertEquals("user1", payload.getJSONObject("user").getString("username"));
        assertEquals("auth1", payload.getJSONObject("user").getString("authentication_id"));
        JSONArray events = payload.getJSONArray("events");
        assertEquals(2, events.length());
        assertEquals("http://media/1", events.getJSONObject(0).getString("url"));
        assertEquals(10, events.getJSONObject(0).getInt("duration"));
        assertEquals(5, events.getJSONObject(1).getInt("duration"));
    }

    @Test
    public void eventsOfARefusedCommitAreSentAgainWithTheNextOne() throws Exception {
        answer = "{\"status\":\"error\"}";
        tracker.addPlayEvent("http://media/1");
        commit();
        assertFalse(result);

        answer = "{\"status\":\"ok\"}";
        tracker.addPlayEvent("http://media/2");
        commit();

        assertTrue(result);
        JSONArray events = received.get(received.size() - 1).getJSONArray("events");
        assertEquals(2, events.length());
        assertEquals("http://media/1", events.getJSONObject(1).getString("url"));
    }
}
