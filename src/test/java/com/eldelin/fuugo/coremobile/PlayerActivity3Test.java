package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServers;

/** Version 3 of the player (PlayerActivity3), selected by the stored player-activity version: its controls, and its cast side. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerActivity3Test {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @After
    public void forgetTheCastDevice() {
        ReflectionHelpers.setStaticField(MobileApplication.class, "castManager", null);
        ReflectionHelpers.setStaticField(VideoCastManager.class, "instance", null);
    }

    @Test
    public void nextPlaysTheFollowingClipOnThePickedCastDeviceUntilADenialStopsIt() throws Exception {
        PlayerActivity2Test.signIn("viewer", "free-pass");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, SplashActivityTest.launch(splash)).setup().get();
        ReflectionHelpers.callInstanceMethod(MobileApplication.class, RuntimeEnvironment.getApplication(), "findProcessName",
                ReflectionHelpers.ClassParameter.from(int.class, 3));
        int id = PlayerActivity2Test.idOf("pl-top");
        home.launchPlayer(ActivityLauncher.selectPlayerConfig(home.getMediaItem(id)), DataAddress.create(10, 101, id));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity3.class.getName(), next.getComponent().getClassName());
        PlayerActivity3 player = Robolectric.buildActivity(PlayerActivity3.class, next).setup().get();

        assertTrue(PlayerActivity2Test.until(() -> player.getSupportFragmentManager().findFragmentById(R.id.video_fragment_dock) != null));
        Fragment docked = player.getSupportFragmentManager().findFragmentById(R.id.video_fragment_dock);
        LiveHomeActivityTest.idle();
        assertTrue(docked.getView().findViewById(R.id.player_control).isShown());
        docked.getView().findViewById(R.id.player_control_button_next).performClick();
        LiveHomeActivityTest.idle();

        VideoCastManager cast = MobileApplication.getLocalHomescreenPath(player);
        cast.connectForTest();
        LiveHomeActivityTest.idle();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, cast.getPlaybackStatus());
        assertEquals("Knockout of the week", cast.getRemoteMediaInformation().getMetadata().getString(MediaMetadata.KEY_TITLE));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.eldelin.fuugo.core.event.interrupt.playback")
                .putExtra("com.eldelin.fuugo.core.video.id", ((MediaItem) ReflectionHelpers.getField(player, "currentItem")).getId())
                .putExtra("com.eldelin.fuugo.core.video.status", SubscriptionStatus.AGE_VERIFICATION_REQUIRED));
        LiveHomeActivityTest.idle();
        assertNotNull(player.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.input.dialog"));
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, cast.getPlaybackStatus());
    }
}
