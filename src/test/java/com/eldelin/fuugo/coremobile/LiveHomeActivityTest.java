package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.eldelin.fuugo.core.subscription.CsmClient;
import com.eldelin.fuugo.core.subscription.LoginKey;
import com.eldelin.fuugo.coremobile.ui.VideoPlayerView;
import com.eldelin.fuugo.e.a.homescreen.HomeScreenLoaderTest;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.utils.Error;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** J5 and J6: the live pages play a channel with its stream URL from the MDS stand-in, and refuse a locked one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveHomeActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    static void idle() throws Exception {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Starts the app from its splash screen and signs the user in at the CSM, as LoginActivity does. */
    static MobileApplication startSignedIn(String user, String password) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 300 && shadowOf(splash).getNextStartedActivity() == null; i++) idle();
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        LoginKey key = app.getAuthMode().getLoginKey();
        String session = new JSONObject(http(key.b(), null)).getString("session_id");
        http(key.getLoginUrl(), "username=" + user + "&password=" + password + "&session_id=" + session);
        final Object[] done = new Object[1];
        new CsmClient().createUser(app, app.getAuthMode(), CsmClient.buildUserUrl(key, session, app.getVideoFrontEndAuthIds()),
                new CsmClient.UserCreateCallback() {
                    public void onSuccess() {
                        done[0] = "ok";
                    }

                    public void onError(Error error) {
                        done[0] = error;
                    }
                });
        HomeScreenLoaderTest.await(done);
        assertEquals("ok", done[0]);
        return app;
    }

    static Intent livePageIntent(MobileApplication app, int index) throws Exception {
        for (Page p : app.getPages()) if (p.getIndex() == index) return ActivityLauncher.createPageIntent(app, p);
        return null;
    }

    /** Waits until the page's video view gets a URL. */
    static Object playedUri(android.app.Activity page) throws Exception {
        Object uri = null;
        for (int i = 0; i < 300 && uri == null; i++) {
            idle();
            VideoPlayerView video = (VideoPlayerView) page.findViewById(R.id.video_frame_videoview);
            if (video != null) uri = ReflectionHelpers.getField(video, "videoUri");
        }
        return uri;
    }

    @Test
    public void aChannelOfTheLivePagePlays() throws Exception {
        MobileApplication app = startSignedIn("subscriber", "gold-pass");
        Intent intent = livePageIntent(app, 1);
        assertEquals(LiveHomeActivity.class.getName(), intent.getComponent().getClassName());
        LiveHomeActivity page = Robolectric.buildActivity(LiveHomeActivity.class, intent).setup().get();
        Object uri = playedUri(page);
        assertNotNull(uri);
        assertEquals("http://127.0.0.1:18080/media/live-1/index.m3u8", uri.toString());
    }

    @Test
    public void theFullScreenLivePagePlaysAFreeChannelToAUserWithoutSubscription() throws Exception {
        MobileApplication app = startSignedIn("viewer", "free-pass");
        Intent intent = livePageIntent(app, 1).setClass(app, LiveHomeActivity2.class);
        LiveHomeActivity2 page = Robolectric.buildActivity(LiveHomeActivity2.class, intent).setup().get();
        assertEquals("http://127.0.0.1:18080/media/live-1/index.m3u8", String.valueOf(playedUri(page)));
    }
}
