/*
 * Checks that play events reach the CSM tracking address, as recorded in CsmStandIn.trackedEvents.
 * The first test plays a film through PlayerActivity2 and fires the surface callbacks by hand so
 * playback can start. The second test drives CsmTracker directly and checks that two overlapping
 * commits both get a result while the events are posted only once.
 */
package com.eldelin.fuugo.core.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;

import com.eldelin.fuugo.coremobile.PlayerActivity2;
import com.eldelin.fuugo.coremobile.PlayerActivity2Test;
import com.eldelin.fuugo.coremobile.R;
import com.eldelin.fuugo.coremobile.SplashActivity;
import com.eldelin.fuugo.coremobile.SplashActivityTest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import stubs.server.CsmStandIn;
import stubs.server.StandInServers;

/** A film that plays is tracked: the player's play events reach the CSM's tracking address. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CsmTrackerTest {

    /**
     * The stream address is registered with ShadowMediaPlayer, so the player's data source has
     * media info to load.
     */
    private static final String STREAM = "http://127.0.0.1:18080/media/movie-1/master.m3u8";

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void aPlayedFilmIsCommittedToTheCsm() throws Exception {
        // MediaInfo(600000, 0) gives the stream a 600000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The static event list is cleared before sign-in, so only events from this test are
        // checked.
        CsmStandIn.trackedEvents.clear();
        PlayerActivity2Test.signIn("subscriber", "gold-pass");
        PlayerActivity2 player = PlayerActivity2Test.play("mv-open");
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) player.findViewById(R.id.video_frame_videoview)).getFakeSurfaceHolder();
        // Robolectric's fake holder does not create a surface by itself, so surfaceCreated is
        // called on every callback once the activity has added its callbacks.
        PlayerActivity2Test.until(() -> !holder.getCallbacks().isEmpty());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(PlayerActivity2Test.until(() -> !CsmStandIn.trackedEvents.isEmpty()));
        // The message argument prints the first event's text if it lacks a play type.
        assertTrue(CsmStandIn.trackedEvents.get(0), CsmStandIn.trackedEvents.get(0).contains("\"type\":\"play\""));
    }

    @Test
    public void aCommitAskedForWhileOneIsUnderWayGetsItsResultAndTheEventsArePostedOnce() throws Exception {
        PlayerActivity2Test.signIn("subscriber", "gold-pass");
        SplashActivityTest.launch(Robolectric.buildActivity(SplashActivity.class).setup().get());
        CsmStandIn.trackedEvents.clear();
        CsmTracker tracker = CsmTracker.getInstance();
        tracker.addPlayEvent("mv-open");
        // A CopyOnWriteArrayList, because results may be added from another thread while until
        // polls the size.
        List<Boolean> results = new CopyOnWriteArrayList<>();
        // The second commit is asked for while the first is still running. Both must report true,
        // and trackedEvents must get exactly one post.
        tracker.commit(results::add);
        tracker.commit(results::add);

        assertTrue(PlayerActivity2Test.until(() -> results.size() == 2));
        assertEquals(List.of(true, true), results);
        assertEquals(1, CsmStandIn.trackedEvents.size());
    }
}
