package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eldelin.fuugo.core.utils.DataAddress;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServers;

/** Version 1 of the player (PlayerActivity), selected by the stored player-activity version. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void theFirstPlayerVersionPlaysAFreeClipFromItsOwnAddress() throws Exception {
        PlayerActivity2Test.signIn("viewer", "free-pass");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, SplashActivityTest.launch(splash)).setup().get();
        ReflectionHelpers.callInstanceMethod(MobileApplication.class, RuntimeEnvironment.getApplication(), "findProcessName",
                ReflectionHelpers.ClassParameter.from(int.class, 1));
        int id = PlayerActivity2Test.idOf("pl-top");
        home.launchPlayer(ActivityLauncher.selectPlayerConfig(home.getMediaItem(id)), DataAddress.create(10, 101, id));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
        assertTrue(LiveHomeActivityTest.plays(player, "http://127.0.0.1:18080/media/clip-1/master.m3u8"));
    }
}
