/*
 * Requests a clip's source through Vas30Client with a given encryption key and the fixed IV, and
 * checks both the accepted and the refused case. request clears the shared result field, starts
 * the call and polls while idling the main looper until a callback fills it; each test then casts
 * the field to the type it expects.
 */
package com.velririx.mdsclient.vas30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velririx.mdsclient.MdsCallback;
import com.velririx.mdsclient.vas30.model.urls.Vas30Source;
import com.velririx.video.MdsException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServers;

/** A VOD clip's stream URL from the MDS stand-in, signed as the CSM's cdn.types let the app sign it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Vas30ClientTest {
    /**
     * The key the server accepts; the second test shows that another key is refused with 401,
     * while IV stays the same in both.
     */
    private static final String KEY = "5f0c9a7e31d24b86";
    private static final String IV = "a41e07c2d9b35f68";
    private Object result;

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    private void request(String encryptionKey, String clipId) throws Exception {
        // Cleared first so that a result left from an earlier call cannot end the wait before this
        // call answers.
        result = null;
        new Vas30Client(StandInServers.BASE + "mds/", "vod-access-token", "ran-vod-client", encryptionKey, IV)
                .requestSource(clipId, new MdsCallback<Vas30Source>() {
                    public void onSuccess(Vas30Source source) {
                        result = source;
                    }

                    public void onError(MdsException e) {
                        result = e;
                    }

                    public void onFailure(Throwable t) {
                        result = t;
                    }
                });
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signedRequestsGiveTheClipsStream() throws Exception {
        request(KEY, "vx-clip-1");
        Vas30Source source = (Vas30Source) result;
        assertEquals("http://127.0.0.1:18080/media/clip-1/master.m3u8",
                source.getUrls().get("hls").getDeliveryTypes().get("clear").getUrl());
        // Only the presence of a lifecycle id is checked, not its value.
        assertNotNull(source.getLifecycleId());
    }

    @Test
    public void aWrongKeyIsRefusedWithTheServersError() throws Exception {
        request("not-the-key", "vx-clip-1");
        assertEquals(401, ((MdsException) result).getCode());
    }
}
