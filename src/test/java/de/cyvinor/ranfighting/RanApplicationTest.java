/*
 * Checks what RanApplication sets up at start: a paywall whose provider is an Account, the same
 * object as the user service, and a VelririxPlugin as the first video front end.
 */
package de.cyvinor.ranfighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldelin.fuugo.core.subscription.Account;
import com.eldelin.fuugo.core.subscription.WallConfig;
import com.eldelin.velririx.VelririxPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RanApplicationTest {
    @Test
    public void startUpSetsUpTheWallTheAccountAndTheVelririxFrontEnd() {
        // With no application given in @Config, Robolectric creates the one the manifest names, so
        // this cast holds only while that is RanApplication.
        RanApplication app = (RanApplication) RuntimeEnvironment.getApplication();
        WallConfig wall = app.getAuthMode();
        assertEquals(WallConfig.WallType.PAYWALL, wall.getWallType());
        assertTrue(wall.getProvider() instanceof Account);
        assertSame(wall.getProvider(), app.getUserService());
        assertTrue(app.getFirstVideoFrontEnd() instanceof VelririxPlugin);
    }
}
