package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.core.subscription.CsmClient;
import com.eldelin.fuugo.core.subscription.LoginKey;
import com.eldelin.fuugo.coremobile.ui.VideoPlayerView;
import com.eldelin.fuugo.e.a.homescreen.HomeScreenLoaderTest;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.utils.Error;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.CsmStandIn;
import stubs.server.StandInServers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J5 and J6: the live pages play a channel with its stream URL from the MDS stand-in, and refuse a locked one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveHomeActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // Started once for the whole class; the servers keep running between tests and are only
        // reset after each one.
        StandInServers.start();
    }

    @After
    public void resetServers() {
        StandInServers.reset();
        // Both cast singletons are cleared so the next test builds a fresh cast manager instead of
        // inheriting the device or playback status left by this one.
        ReflectionHelpers.setStaticField(MobileApplication.class, "castManager", null);
        ReflectionHelpers.setStaticField(VideoCastManager.class, "instance", null);
    }

    static void idle() throws Exception {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * With form null this issues a GET; writing a body turns the request into a POST of that form.
     * The answer is read as UTF-8, and an error status makes getInputStream throw, failing the
     * test.
     */
    static String http(String url, String form) throws Exception {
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
    public static MobileApplication startSignedIn(String user, String password) throws Exception {
        // Catalog items live in a static cache; an age PIN entered by an earlier test is kept on its channel.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(com.eldelin.fuugo.jce.JceMediaItemFactory.class, "itemCache")).clear();
        // Waiting until the splash screen starts its next activity means the catalog has loaded
        // and the app's login key and pages are available.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 300 && shadowOf(splash).getNextStartedActivity() == null; i++) idle();
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        LoginKey key = app.getAuthMode().getLoginKey();
        // The first call yields a session id, the credentials are posted with it, and only then is
        // the user created for that session.
        String session = new JSONObject(http(key.b(), null)).getString("session_id");
        http(key.getLoginUrl(), "username=" + user + "&password=" + password + "&session_id=" + session);
        // A one-element array because the anonymous callback can only write to effectively final
        // locals; it ends up holding "ok" on success or the Error on failure.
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
        // The array is handed to HomeScreenLoaderTest.await to wait on; if creation failed, the
        // assertion reports the Error itself.
        HomeScreenLoaderTest.await(done);
        assertEquals("ok", done[0]);
        return app;
    }

    static Intent livePageIntent(MobileApplication app, int index) throws Exception {
        // Returns null when no page has this index; the tests use the result without checking it.
        for (Page p : app.getPages()) if (p.getIndex() == index) return ActivityLauncher.createPageIntent(app, p);
        return null;
    }

    /** Waits until the page's video view gets a URL. */
    static Object playedUri(android.app.Activity page) throws Exception {
        Object uri = null;
        // The view is looked up again each round because the page may not have inflated it yet;
        // null comes back if no URL appears within 300 rounds.
        for (int i = 0; i < 300 && uri == null; i++) {
            idle();
            VideoPlayerView video = (VideoPlayerView) page.findViewById(R.id.video_frame_videoview);
            if (video != null) uri = ReflectionHelpers.getField(video, "videoUri");
        }
        return uri;
    }

    /** Gives the page's video view its surface and lets the stream prepare, so the next channel may be asked for. */
    static void surfaceReady(android.app.Activity page, String url) throws Exception {
        // ShadowMediaPlayer only accepts data sources it has media info for; this registers the
        // URL with a 60000 ms duration and no preparation delay so that prepare can complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((VideoPlayerView) page.findViewById(R.id.video_frame_videoview)).getFakeSurfaceHolder();
        // The callbacks are copied first because a surfaceCreated callback may add or remove
        // callbacks on the holder while they are being iterated.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        // Twenty rounds give the player time to prepare asynchronously.
        for (int i = 0; i < 20; i++) idle();
    }

    /** The channel uniqueId among the videos of the page's player fragment. */
    static MediaItem channel(Object playerFragment, String uniqueId) throws Exception {
        // The unique id is turned into the numeric id the MediaItems carry; an unknown channel
        // fails with the unique id as the message.
        int id = PlayerActivity2Test.idOf(uniqueId);
        List<MediaItem> videos = ReflectionHelpers.getField(playerFragment, "videos");
        for (MediaItem video : videos) if (video.getId() == id) return video;
        throw new AssertionError(uniqueId);
    }

    static boolean dialogShown(BaseActivity page) throws Exception {
        for (int i = 0; i < 300; i++) {
            idle();
            // Tests treat this simple dialog as the sign that the pay wall appeared; false is
            // returned after 300 rounds without it.
            if (page.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.simple.dialog") != null) return true;
        }
        return false;
    }

    @Test
    public void aChannelOfTheLivePagePlays() throws Exception {
        // A subscriber on the index-1 page, which the app routes to LiveHomeActivity, must see the
        // first live channel's stream loaded.
        MobileApplication app = startSignedIn("subscriber", "gold-pass");
        Intent intent = livePageIntent(app, 1);
        assertEquals(LiveHomeActivity.class.getName(), intent.getComponent().getClassName());
        LiveHomeActivity page = Robolectric.buildActivity(LiveHomeActivity.class, intent).setup().get();
        Object uri = playedUri(page);
        assertNotNull(uri);
        assertEquals("http://127.0.0.1:18080/media/live-1/index.m3u8", uri.toString());
    }

    @Test
    public void aPlayingChannelGoesToAPickedCastDeviceAndShowsOnTheMiniController() throws Exception {
        MobileApplication app = startSignedIn("viewer", "free-pass");
        LiveHomeActivity page = Robolectric.buildActivity(LiveHomeActivity.class, livePageIntent(app, 1)).setup().get();
        assertNotNull(playedUri(page));
        List<String> shown = new ArrayList<>();
        // castAndShowMiniController returns the view whose visible texts are collected; the
        // channel title must show there and the cast playback status must be playing.
        SplashActivityTest.texts(PlayerActivity2Test.castAndShowMiniController(page), shown);
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, MobileApplication.getLocalHomescreenPath(page).getPlaybackStatus());
        assertTrue(shown.toString(), shown.contains("Ran One"));
    }

    @Test
    public void theEpgButtonOfTheLivePageOpensTheEpgAndThePageSectionsShowBelowThePlayer() throws Exception {
        MobileApplication app = startSignedIn("viewer", "free-pass");
        LiveHomeActivity page = Robolectric.buildActivity(LiveHomeActivity.class, livePageIntent(app, 1)).setup().get();
        assertNotNull(playedUri(page));
        View sections = page.findViewById(R.id.section_root);
        ((android.widget.ScrollView) sections.getParent().getParent()).scrollTo(0, sections.getTop());
        idle();
        assertTrue(sections.getGlobalVisibleRect(new android.graphics.Rect()));

        page.findViewById(R.id.show_epg_button).performClick();
        idle();
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.epg.vertical"));
    }

    @Test
    public void theFullScreenLivePagePlaysAFreeChannelToAUserWithoutSubscription() throws Exception {
        MobileApplication app = startSignedIn("viewer", "free-pass");
        // The same page intent is redirected to the full-screen activity; String.valueOf turns a
        // missing URL into "null" so the assertion reports it instead of throwing.
        Intent intent = livePageIntent(app, 1).setClass(app, LiveHomeActivity2.class);
        LiveHomeActivity2 page = Robolectric.buildActivity(LiveHomeActivity2.class, intent).setup().get();
        assertEquals("http://127.0.0.1:18080/media/live-1/index.m3u8", String.valueOf(playedUri(page)));
    }

    @Test
    public void zappingToALockedChannelStopsPlaybackWithThePayWall() throws Exception {
        MobileApplication app = startSignedIn("viewer", "free-pass");
        LiveHomeActivity page = Robolectric.buildActivity(LiveHomeActivity.class, livePageIntent(app, 1)).setup().get();
        assertEquals("http://127.0.0.1:18080/media/live-1/index.m3u8", String.valueOf(playedUri(page)));
        // A surface and a prepared stream are needed before another channel may be chosen; the
        // non-null player confirms that playback really started.
        surfaceReady(page, "http://127.0.0.1:18080/media/live-1/index.m3u8");
        VideoPlayerView video = (VideoPlayerView) page.findViewById(R.id.video_frame_videoview);
        assertNotNull(ReflectionHelpers.getField(video, "player"));

        // The viewer has no gold subscription, so picking ch-gold must raise the dialog and
        // release the player, leaving its field null.
        page.onMediaItemSelected(channel(ReflectionHelpers.getField(page, "playerFragment"), "ch-gold"));
        assertTrue(dialogShown(page));
        assertNull(ReflectionHelpers.getField(video, "player"));
    }

    /** Answers the age PIN dialog that a channel rated above the user's PIN limit raises. */
    static void enterPin(BaseActivity page, String pin) throws Exception {
        android.support.v4.app.Fragment dialog = null;
        // Polls for the input dialog; if it never appears, dialog stays null and the next line
        // throws.
        for (int i = 0; i < 300 && dialog == null; i++) {
            idle();
            dialog = page.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.input.dialog");
        }
        ((android.widget.EditText) dialog.getView().findViewById(R.id.dialog_text_input)).setText(pin);
        dialog.getView().findViewById(R.id.okButton).performClick();
    }

    /** Waits until the video view of the page plays url. */
    static boolean plays(android.app.Activity page, String url) throws Exception {
        VideoPlayerView video = (VideoPlayerView) page.findViewById(R.id.video_frame_videoview);
        for (int i = 0; i < 300; i++) {
            // The URL is checked before idling so an already playing URL returns at once; the cast
            // to Object makes String.valueOf take its Object overload instead of inferring char[]
            // from the generic getField.
            if (url.equals(String.valueOf((Object) ReflectionHelpers.getField(video, "videoUri")))) return true;
            idle();
        }
        return false;
    }

    /** The subscriber, granted gold, opens the full-screen live page, which plays Ran One. */
    static LiveHomeActivity2 fullScreenPageOfTheSubscriber() throws Exception {
        // Gold is granted before signing in; the page returned plays the first channel with its
        // surface ready, so a test can zap from it.
        CsmStandIn.grantProduct("subscriber", "gold");
        MobileApplication app = startSignedIn("subscriber", "gold-pass");
        LiveHomeActivity2 page = Robolectric.buildActivity(LiveHomeActivity2.class, livePageIntent(app, 1).setClass(app, LiveHomeActivity2.class)).setup().get();
        assertTrue(plays(page, "http://127.0.0.1:18080/media/live-1/index.m3u8"));
        surfaceReady(page, "http://127.0.0.1:18080/media/live-1/index.m3u8");
        return page;
    }

    @Test
    public void whenTheTrialEndsTheFullScreenLivePageStopsTheLockedChannel() throws Exception {
        LiveHomeActivity2 page = fullScreenPageOfTheSubscriber();
        // LiveHomeActivity2 keeps its channel list on playerView rather than on a playerFragment.
        MediaItem gold = channel(ReflectionHelpers.getField(page, "playerView"), "ch-gold");
        page.onMediaItemSelected(gold);
        // Gold asks this user for the age PIN; once 1234 is entered, the page must play the second
        // live stream.
        enterPin(page, "1234");
        assertTrue(plays(page, "http://127.0.0.1:18080/media/live-2/index.m3u8"));
        surfaceReady(page, "http://127.0.0.1:18080/media/live-2/index.m3u8");
        VideoPlayerView video = (VideoPlayerView) page.findViewById(R.id.video_frame_videoview);
        assertNotNull(ReflectionHelpers.getField(video, "player"));

        CsmStandIn.endPeriod("subscriber", "gold");
        // The broadcast carries the playing channel's id so the page re-checks the user; with the
        // gold period ended, the dialog must show and the player be released.
        page.sendBroadcast(new Intent("com.eldelin.fuugo.core.update.user.now").putExtra("com.eldelin.fuugo.core.video.id", gold.getId()));
        assertTrue(dialogShown(page));
        assertNull(ReflectionHelpers.getField(video, "player"));
    }

    @Test
    public void theEpgButtonOfTheFullScreenPageShowsTheSampleProgrammesAndTunesTheChosenChannel() throws Exception {
        LiveHomeActivity2 page = fullScreenPageOfTheSubscriber();
        page.onEpgButtonClick();
        com.eldelin.fuugo.coremobile.ui.epg.EpgDialog epg = null;
        android.view.View grid = null;
        // Waits until the EPG dialog exists, its first child fragment has a view, and that view's
        // grid holds at least one programme.
        for (int i = 0; i < 300 && (grid == null || ((android.widget.GridView) grid).getCount() == 0); i++) {
            idle();
            epg = (com.eldelin.fuugo.coremobile.ui.epg.EpgDialog) page.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.epg.vertical");
            if (epg != null && !epg.getChildFragmentManager().getFragments().isEmpty()) grid = epg.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.epg_grid);
        }
        List<String> shown = new ArrayList<>();
        SplashActivityTest.texts(epg.getView(), shown);
        assertTrue(shown.toString(), shown.contains("Ran One") && shown.contains("Ran Gold Live"));
        List<String> programmes = new ArrayList<>();
        // Reading titles from the grid adapter covers every programme, not just the cells laid out
        // on screen.
        for (int i = 0; i < ((android.widget.GridView) grid).getCount(); i++)
            programmes.add(((ContentItem) ((android.widget.GridView) grid).getAdapter().getItem(i)).getProperty(ContentItem.MetadataKey.TITLE));
        assertTrue(programmes.toString(), programmes.contains("Morning training") || programmes.contains("Evening main card"));

        android.view.ViewGroup headers = (android.view.ViewGroup) epg.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.epg_header_root);
        // Clicking the second channel header tunes that channel; after the PIN it must play the
        // second live stream.
        headers.getChildAt(1).performClick();
        enterPin(page, "1234");
        assertTrue(plays(page, "http://127.0.0.1:18080/media/live-2/index.m3u8"));
    }

    @Test
    public void anEpgOpenWhenTheLivePageIsRecreatedClosesAndTheButtonOpensItAgain() throws Exception {
        String tag = "com.eldelin.fuugo.core.tag.epg.vertical";
        MobileApplication app = startSignedIn("viewer", "free-pass");
        org.robolectric.android.controller.ActivityController<LiveHomeActivity> controller = Robolectric.buildActivity(LiveHomeActivity.class, livePageIntent(app, 1)).setup();
        assertNotNull(playedUri(controller.get()));
        controller.get().findViewById(R.id.show_epg_button).performClick();
        idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(tag));

        // recreate destroys and rebuilds the activity from its saved state; the EPG dialog must
        // not come back, yet the button must still open one that shows.
        LiveHomeActivity page = controller.recreate().get();
        assertNotNull(playedUri(page));
        assertNull(page.getSupportFragmentManager().findFragmentByTag(tag));
        page.findViewById(R.id.show_epg_button).performClick();
        idle();
        assertTrue(((android.support.v4.app.DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
    }
}
