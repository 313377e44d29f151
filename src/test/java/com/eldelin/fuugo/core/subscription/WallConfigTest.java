/*
 * Checks that getOctoshapeLoginKey throws IllegalStateException on a plain pay wall. On the wall
 * from createOctoshapePayWall it must build a key whose d() is the channel URL with user appended.
 */
package com.eldelin.fuugo.core.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WallConfigTest {
    @Test
    public void onlyTheOctoshapeWallHandsOutChannelKeys() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            WallConfig.createPayWall(app).getOctoshapeLoginKey(app, "http://127.0.0.1/paywall/");
            fail();
        } catch (IllegalStateException expected) {
        }
        // Given .../paywall without a trailing slash, d() must be .../paywall/user, so exactly one
        // slash separates the two parts.
        LoginKey key = WallConfig.createOctoshapePayWall().getOctoshapeLoginKey(app, "http://127.0.0.1/paywall");
        assertEquals("http://127.0.0.1/paywall/user", key.d());
    }
}
