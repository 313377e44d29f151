/*
 * Tests PlayerActivity3 after the signed-in viewer opens the Top clips playlist from the home
 * page. openTopClips waits for the player fragment to be docked and returns it, and each test
 * drives that fragment's controls and then the application's VideoCastManager. The item chosen
 * locally, either the next clip or clip one, is what the device receives on connectForTest. A
 * denial broadcast or disconnectForTest then takes playback off the device. The @After hook clears
 * the static cast references so every test starts without a device.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.player.api.cast.CastRemotePlayerFragment;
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
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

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

    /** The viewer, with player version 3 stored, opens Top clips from the home page; returns its player fragment. */
    private static Fragment openTopClips() throws Exception {
        PlayerActivity2Test.signIn("viewer", "free-pass");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, SplashActivityTest.launch(splash)).setup().get();
        // findProcessName is called reflectively with 3 before the launch, and the assertion below
        // requires that launch to choose PlayerActivity3.
        ReflectionHelpers.callInstanceMethod(MobileApplication.class, RuntimeEnvironment.getApplication(), "findProcessName",
                ReflectionHelpers.ClassParameter.from(int.class, 3));
        int id = PlayerActivity2Test.idOf("pl-top");
        // Here the address uses section 101, not the 102 used by the film tests, together with the
        // playlist's generated numeric id.
        home.launchPlayer(ActivityLauncher.selectPlayerConfig(home.getMediaItem(id)), DataAddress.create(10, 101, id));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity3.class.getName(), next.getComponent().getClassName());
        PlayerActivity3 player = Robolectric.buildActivity(PlayerActivity3.class, next).setup().get();

        // The fragment is added to video_fragment_dock after setup rather than during it, so the
        // test polls for it and then idles once more before returning it.
        assertTrue(PlayerActivity2Test.until(() -> player.getSupportFragmentManager().findFragmentById(R.id.video_fragment_dock) != null));
        LiveHomeActivityTest.idle();
        return player.getSupportFragmentManager().findFragmentById(R.id.video_fragment_dock);
    }

    @Test
    public void nextPlaysTheFollowingClipOnThePickedCastDeviceUntilADenialStopsIt() throws Exception {
        Fragment docked = openTopClips();
        PlayerActivity3 player = (PlayerActivity3) docked.getActivity();
        assertTrue(docked.getView().findViewById(R.id.player_control).isShown());
        // Next is pressed before any device connects, so when the device connects it must receive
        // the clip that next selected, whose title is checked below.
        docked.getView().findViewById(R.id.player_control_button_next).performClick();
        LiveHomeActivityTest.idle();

        VideoCastManager cast = MobileApplication.getLocalHomescreenPath(player);
        cast.connectForTest();
        LiveHomeActivityTest.idle();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, cast.getPlaybackStatus());
        assertEquals("Knockout of the week", cast.getRemoteMediaInformation().getMetadata().getString(MediaMetadata.KEY_TITLE));

        // The interrupt broadcast names the player's private currentItem by id and carries
        // AGE_VERIFICATION_REQUIRED; the player must respond with an input dialog, and the device
        // must drop to idle.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.eldelin.fuugo.core.event.interrupt.playback")
                .putExtra("com.eldelin.fuugo.core.video.id", ((MediaItem) ReflectionHelpers.getField(player, "currentItem")).getId())
                .putExtra("com.eldelin.fuugo.core.video.status", SubscriptionStatus.AGE_VERIFICATION_REQUIRED));
        LiveHomeActivityTest.idle();
        assertNotNull(player.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.input.dialog"));
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, cast.getPlaybackStatus());
    }

    @Test
    public void clipOnePlaysOnTheDeviceTheBarFollowsAndSeeksItAndItPlaysHereAgainWhenTheCastDeviceDrops() throws Exception {
        Fragment docked = openTopClips();
        VideoView video = (VideoView) docked.getView().findViewById(R.id.video_view);
        ShadowVideoView stream = shadowOf(video);
        // The local VideoView is driven through its Robolectric shadow: the stream URI is polled
        // for, and then the duration, prepared callback and position are set by hand.
        assertTrue(PlayerActivity2Test.until(() -> "http://127.0.0.1:18080/media/clip-1/master.m3u8".equals(stream.getVideoURIString())));
        // The stream is ready (60 s) and has played 20 s; a second later the bar shows it.
        stream.setDuration(60000);
        stream.getOnPreparedListener().onPrepared(null);
        video.seekTo(20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SeekBar bar = (SeekBar) docked.getView().findViewById(R.id.player_control_seek_bar);
        // The bar's progress is in milliseconds, so the 20 s position reads as 20000.
        assertEquals(20000, bar.getProgress());

        // A tap on the bar at three quarters moves the video there.
        long now = SystemClock.uptimeMillis();
        // Down and up events 50 ms apart at three quarters of the bar's width. Over the 60000 ms
        // duration that point is about 45000 ms, which is why the check only requires more than
        // 40000 and then requires the video's position to equal the bar's.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * 3 / 4, bar.getHeight() / 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() * 3 / 4, bar.getHeight() / 2, 0));
        LiveHomeActivityTest.idle();
        assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() > 40000);
        assertEquals(bar.getProgress(), video.getCurrentPosition());

        PlayerActivity3 player = (PlayerActivity3) docked.getActivity();
        VideoCastManager cast = MobileApplication.getLocalHomescreenPath(player);
        // Connecting while clip one plays locally must send clip one to the device and replace the
        // docked fragment with CastRemotePlayerFragment.
        cast.connectForTest();
        LiveHomeActivityTest.idle();
        assertEquals("Opening bout", cast.getRemoteMediaInformation().getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.video_fragment_dock) instanceof CastRemotePlayerFragment);
        // The device drops: a local player plays the item here again.
        cast.disconnectForTest();
        // After the disconnect the docked fragment is replaced again. The poll waits until the new
        // fragment has a view, that view contains a video_view, and the video_view carries clip
        // one's URI.
        assertTrue(PlayerActivity2Test.until(() -> {
            Fragment local = player.getSupportFragmentManager().findFragmentById(R.id.video_fragment_dock);
            return local.getView() != null && local.getView().findViewById(R.id.video_view) != null
                    && "http://127.0.0.1:18080/media/clip-1/master.m3u8".equals(shadowOf((VideoView) local.getView().findViewById(R.id.video_view)).getVideoURIString());
        }));
    }
}
