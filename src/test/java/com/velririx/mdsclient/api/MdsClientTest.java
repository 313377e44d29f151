/*
 * Asks MdsClient for a live channel's source from the MDS server started for the class and checks
 * the HLS address it returns. The callbacks put whichever of source, MdsException or other
 * Throwable arrives into one field, and the test polls it while idling the main looper.
 */
package com.velririx.mdsclient.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velririx.mdsclient.MdsCallback;
import com.velririx.mdsclient.api.urls.VasLiveSource;
import com.velririx.video.MdsException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServers;

/** A live channel's stream URL from the MDS stand-in (live 1.0, salted signatures). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MdsClientTest {
    private Object result;

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void signedRequestsGiveTheChannelsStream() throws Exception {
        new MdsClient(StandInServers.BASE + "mds/", "live-access-token", "ran live/1", "k7b2e91f0d")
                .getLiveStream("vx-live-1", new MdsCallback<VasLiveSource>() {
                    public void onSuccess(VasLiveSource source) {
                        result = source;
                    }

                    public void onError(MdsException e) {
                        result = e;
                    }

                    public void onFailure(Throwable t) {
                        result = t;
                    }
                });
        // At most 500 rounds of 10 ms, about five seconds; if nothing arrived, result stays null
        // and reading the channel id below throws a NullPointerException, while an error object
        // fails the cast.
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        VasLiveSource source = (VasLiveSource) result;
        assertEquals("vx-live-1", source.getChannelId());
        // The address sits under the hls entry and its clear delivery type.
        assertEquals("http://127.0.0.1:18080/media/live-1/index.m3u8",
                source.getUrls().getEntries().get("hls").getDeliveryTypes().get("clear").getUrl());
    }
}
