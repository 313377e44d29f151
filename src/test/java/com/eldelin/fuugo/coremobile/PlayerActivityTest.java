/*
 * Tests PlayerActivity, which is chosen when findProcessName is called with 1 before launching the
 * first page's Top clips playlist. openVersionOne returns the ActivityController rather than the
 * activity so a test can drive later lifecycle steps such as pause. The cast test connects a
 * device before the player starts and waits for remote playback. It then pauses the player and
 * sends the interrupt broadcast, checking that remote playback stops and that exactly one
 * notification is posted.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import org.junit.After;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServers;

/** Version 1 of the player (PlayerActivity), selected by the stored player-activity version, and its cast side. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @After
    public void forgetTheCastDevice() {
        ReflectionHelpers.setStaticField(MobileApplication.class, "castManager", null);
        ReflectionHelpers.setStaticField(VideoCastManager.class, "instance", null);
    }

    /** Signs in and starts the first player version on the first page's clips, on a cast device if one is picked. */
    static ActivityController<PlayerActivity> openVersionOne(boolean castDevicePicked) throws Exception {
        PlayerActivity2Test.signIn("viewer", "free-pass");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, SplashActivityTest.launch(splash)).setup().get();
        ReflectionHelpers.callInstanceMethod(MobileApplication.class, RuntimeEnvironment.getApplication(), "findProcessName",
                ReflectionHelpers.ClassParameter.from(int.class, 1));
        // Connecting on the home screen, before launchPlayer runs, means the player starts with a
        // device already picked.
        if (castDevicePicked) MobileApplication.getLocalHomescreenPath(home).connectForTest();
        int id = PlayerActivity2Test.idOf("pl-top");
        home.launchPlayer(ActivityLauncher.selectPlayerConfig(home.getMediaItem(id)), DataAddress.create(10, 101, id));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        // setup() has already run create, start and resume; the controller is returned so a test
        // can call pause on it later.
        return Robolectric.buildActivity(PlayerActivity.class, next).setup();
    }

    @Test
    public void theFirstPlayerVersionPlaysAFreeClipFromItsOwnAddress() throws Exception {
        PlayerActivity player = openVersionOne(false).get();
        assertTrue(LiveHomeActivityTest.plays(player, "http://127.0.0.1:18080/media/clip-1/master.m3u8"));
    }

    @Test
    public void aDenialStopsTheCastPlaybackAndTellsTheUserWhoLeftTheApp() throws Exception {
        ActivityController<PlayerActivity> player = openVersionOne(true);
        VideoCastManager cast = MobileApplication.getLocalHomescreenPath(player.get());
        // Idles up to 300 times until the device reports that it is playing; the assertion after
        // the loop fails if it never does.
        for (int i = 0; i < 300 && cast.getPlaybackStatus() != MediaStatus.PLAYER_STATE_PLAYING; i++) LiveHomeActivityTest.idle();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, cast.getPlaybackStatus());

        // The player is paused before the denial arrives, so the denial reaches a player the user
        // has left.
        player.pause();
        // The broadcast uses the id of the player's private video field, read by reflection.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.eldelin.fuugo.core.event.interrupt.playback")
                .putExtra("com.eldelin.fuugo.core.video.id", ((MediaItem) ReflectionHelpers.getField(player.get(), "video")).getId())
                .putExtra("com.eldelin.fuugo.core.video.status", SubscriptionStatus.AGE_VERIFICATION_REQUIRED));
        LiveHomeActivityTest.idle();
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, cast.getPlaybackStatus());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification count is read from the shadow of the application's NotificationManager.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
