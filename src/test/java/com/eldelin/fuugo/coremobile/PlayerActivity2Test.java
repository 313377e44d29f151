/*
 * Tests playback in PlayerActivity2 launched from the home page, and holds helpers that the other
 * screen tests reuse. until polls a condition while advancing the main looper, and signIn goes
 * through NativeLoginActivity as a user would. idOf maps a unique id to the numeric id the loaded
 * pages assigned, play builds the splash and home screens and turns the started intent into a
 * player, and playing reads the URI given to the player's video view. StandInServers must be
 * running, sign-in comes before play, and idOf works only after a home screen has loaded the
 * pages.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.core.CoreApplication;
import com.eldelin.fuugo.core.NativeLoginActivity;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.coremobile.ui.VideoPlayerView;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.e.a.homescreen.Section;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.CsmStandIn;
import stubs.server.StandInServers;

/** Playing a film of the first page: a signed-in user's tap opens the player, which plays the front end's stream. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerActivity2Test {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @After
    public void forgetTheCastDevice() {
        // Clears both static cast references after every test, so a device connected with
        // connectForTest in one test does not leave the next test already casting.
        ReflectionHelpers.setStaticField(MobileApplication.class, "castManager", null);
        ReflectionHelpers.setStaticField(VideoCastManager.class, "instance", null);
    }

    /**
     * Polls done until it holds or 30 s of real time pass. Each miss sleeps 20 ms and advances the
     * main looper by 100 ms of virtual time, so delayed main-thread work runs while background
     * threads get real time. For example, a condition that first holds after two misses costs
     * about 40 ms of real time and 200 ms of looper time.
     */
    public static boolean until(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The condition is checked once more after the loop, so the result is false only when it
        // still fails after the deadline; callers that ignore the result rely on a later assertion
        // instead.
        return done.getAsBoolean();
    }

    /** Opens the native login screen with the app's CSM login key and waits until its sign-in button is enabled. */
    public static NativeLoginActivity openLogin() throws Exception {
        CoreApplication app = (CoreApplication) RuntimeEnvironment.getApplication();
        // Gives the device a fixed ANDROID_ID in Robolectric's settings before the login screen is
        // built, so every run sees the same value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Intent intent = new Intent(app, NativeLoginActivity.class)
                .putExtra("com.eldelin.fuugo.core.extras.id.login.key", app.getAuthMode().getLoginKey());
        NativeLoginActivity login = Robolectric.buildActivity(NativeLoginActivity.class, intent).setup().get();
        // The method reference is bound to this particular button, and the wait's result is
        // ignored here.
        until(login.findViewById(R.id.native_login_loginButton)::isEnabled);
        return login;
    }

    /** Types the user name and password and taps the sign-in button. */
    public static void tapSignIn(NativeLoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.native_login_username)).setText(username);
        ((EditText) login.findViewById(R.id.native_login_password)).setText(password);
        login.findViewById(R.id.native_login_loginButton).performClick();
    }

    /** Signs in on the native login screen as a user does; the CSM's user answer carries the MDS settings. */
    public static void signIn(String username, String password) throws Exception {
        NativeLoginActivity login = openLogin();
        tapSignIn(login, username, password);
        // The login screen finishing itself marks the end of the sign-in round trip; the assertion
        // then checks the provider's logged-in state rather than the result of the wait.
        until(login::isFinishing);
        assertTrue(((CoreApplication) RuntimeEnvironment.getApplication()).getAuthMode().getProvider().isLoggedIn());
    }

    /** Stands for the user picking a cast device, and returns the screen's cast mini controller once it shows. */
    static View castAndShowMiniController(android.app.Activity screen) throws Exception {
        // connectForTest connects the application's VideoCastManager as a picked device would; the
        // mini controller is then read from the screen's private miniController field.
        MobileApplication.getLocalHomescreenPath(screen).connectForTest();
        View mini = ReflectionHelpers.getField(screen, "miniController");
        until(mini::isShown);
        for (int i = 0; i < 5; i++) LiveHomeActivityTest.idle(); // past the 100 ms the activity waits after loading
        return mini;
    }

    /** The generated numeric id the loaded pages gave the item with this unique id. */
    public static int idOf(String uniqueId) throws Exception {
        // Walks the pages, their sections and each section's children in order and returns the
        // first match, so with duplicate unique ids the earliest one wins; a miss fails the test
        // right here, with the id as the message.
        for (Page page : ((CoreApplication) RuntimeEnvironment.getApplication()).getPages())
            for (Section section : page.getSections())
                for (ContentItem item : section.getChildren())
                    if (uniqueId.equals(item.getProperty(ContentItem.MetadataKey.UNIQUE_ID))) return item.getNumericId();
        throw new AssertionError(uniqueId);
    }

    /** Starts the app, taps the page's film uniqueId (section Films) and opens the player it starts. */
    public static PlayerActivity2 play(String uniqueId) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // SplashActivityTest.launch supplies the intent that builds HomeActivity, and idOf runs
        // only after that home screen exists.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, SplashActivityTest.launch(splash)).setup().get();
        int itemId = idOf(uniqueId);
        home.launchPlayer(ActivityLauncher.selectPlayerConfig(home.getMediaItem(itemId)), DataAddress.create(10, 102, itemId));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity2.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivity2.class, next).setup().get();
    }

    static Uri playing(PlayerActivity2 player) throws Exception {
        // videoUri is private to VideoPlayerView, so it is read by reflection from the view with
        // the video_frame_videoview id; the tests wait for it to become non-null.
        Field uri = VideoPlayerView.class.getDeclaredField("videoUri");
        uri.setAccessible(true);
        return (Uri) uri.get(player.findViewById(R.id.video_frame_videoview));
    }

    @Test
    public void aFreeFilmPlaysTheStreamOfTheFrontEnd() throws Exception {
        signIn("subscriber", "gold-pass");
        PlayerActivity2 player = play("mv-open");
        // A BooleanSupplier cannot throw checked exceptions, so the exception from the reflective
        // read is rewrapped as IllegalStateException.
        until(() -> { try { return playing(player) != null; } catch (Exception e) { throw new IllegalStateException(e); } });
        assertEquals("http://127.0.0.1:18080/media/movie-1/master.m3u8", String.valueOf(playing(player)));
    }

    @Test
    public void aPlayingFilmGoesToAPickedCastDeviceAndShowsOnTheMiniController() throws Exception {
        signIn("viewer", "free-pass");
        PlayerActivity2 player = play("mv-open");
        until(() -> { try { return playing(player) != null; } catch (Exception e) { throw new IllegalStateException(e); } });
        List<String> shown = new ArrayList<>();
        SplashActivityTest.texts(castAndShowMiniController(player), shown);
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, MobileApplication.getLocalHomescreenPath(player).getPlaybackStatus());
        assertTrue(shown.toString(), shown.contains("Open Ring"));
    }

    @Test
    public void theInfoButtonShowsTheFilmsInfoAndTheShareButtonOpensTheChooser() throws Exception {
        signIn("viewer", "free-pass");
        PlayerActivity2 player = play("mv-open");
        player.findViewById(R.id.video_player_comments_button).performClick(); // no comments module: the pages empty
        LiveHomeActivityTest.idle();
        List<String> shown = new ArrayList<>();
        SplashActivityTest.texts(player.findViewById(R.id.pager), shown);
        // shown is not cleared between the two collections, so once this assertFalse passes, the
        // film's title found later can only come from the info page.
        assertFalse(shown.toString(), shown.contains("Open Ring"));
        player.findViewById(R.id.video_player_info_button).performClick();
        LiveHomeActivityTest.idle();
        SplashActivityTest.texts(player.findViewById(R.id.pager), shown);
        assertTrue(shown.toString(), shown.contains("Open Ring"));
        player.findViewById(R.id.video_player_share_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(player).getNextStartedActivity().getAction());
    }

    @Test
    public void aLockedFilmIsRefusedUntilTheUserHoldsItsProduct() throws Exception {
        StandInServers.reset(); // nobody holds a product
        signIn("subscriber", "gold-pass");
        PlayerActivity2 player = play("mv-gold");
        // The refusal shows up as a simple dialog being added, and the player must not have been
        // given any stream.
        assertTrue(until(() -> player.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.simple.dialog") != null));
        assertNull(playing(player));

        CsmStandIn.grantProduct("subscriber", "gold");
        // After the grant the user signs in again and a new home screen and player are built, and
        // this second attempt must reach a stream.
        signIn("subscriber", "gold-pass");
        PlayerActivity2 again = play("mv-gold");
        assertTrue(until(() -> { try { return playing(again) != null; } catch (Exception e) { throw new IllegalStateException(e); } }));
    }

    @Test
    public void scrollingToTheLastClipOfAPlaylistLoadsMoreClipsInStepWithTheVideos() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, SplashActivityTest.launch(splash)).setup().get();
        AdapterView<?> promo = (AdapterView<?>) home.findViewById(R.id.section_gallery); // the page's first section, "Top clips"
        assertEquals("pl-top", ((ContentItem) promo.getItemAtPosition(0)).getProperty(ContentItem.MetadataKey.UNIQUE_ID));
        promo.performItemClick(promo.getChildAt(0), 0, promo.getItemIdAtPosition(0));
        PlayerActivity2 player = Robolectric.buildActivity(PlayerActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AdapterView<?> clips = player.findViewById(R.id.video_selector).findViewById(R.id.section_gallery);
        for (int i = 0; i < 10; i++) LiveHomeActivityTest.idle(); // the playlist's own load ends
        // shownBefore is taken after the playlist's own load, so any growth must come from
        // selecting the last clip. For example, with 5 clips the selection goes to index 4, and
        // the count must then exceed 5.
        int shownBefore = clips.getCount();
        clips.setSelection(shownBefore - 1); // to the last clip
        assertTrue(until(() -> clips.getCount() > shownBefore));
        // mediaItems and videos are private lists on the player, read by reflection; after the
        // extra load the adapter count and both list sizes must all be equal.
        List<?> items = ReflectionHelpers.getField(player, "mediaItems"), videos = ReflectionHelpers.getField(player, "videos");
        assertEquals(clips.getCount(), items.size());
        assertEquals(items.size(), videos.size());
    }
}
