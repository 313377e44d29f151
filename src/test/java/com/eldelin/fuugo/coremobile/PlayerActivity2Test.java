package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.core.CoreApplication;
import com.eldelin.fuugo.core.NativeLoginActivity;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.coremobile.ui.VideoPlayerView;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.e.a.homescreen.Section;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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

    public static boolean until(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    /** Signs in on the native login screen as a user does; the CSM's user answer carries the MDS settings. */
    public static void signIn(String username, String password) throws Exception {
        CoreApplication app = (CoreApplication) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Intent intent = new Intent(app, NativeLoginActivity.class)
                .putExtra("com.eldelin.fuugo.core.extras.id.login.key", app.getAuthMode().getLoginKey());
        NativeLoginActivity login = Robolectric.buildActivity(NativeLoginActivity.class, intent).setup().get();
        Button button = (Button) login.findViewById(R.id.native_login_loginButton);
        until(button::isEnabled);
        ((EditText) login.findViewById(R.id.native_login_username)).setText(username);
        ((EditText) login.findViewById(R.id.native_login_password)).setText(password);
        login.onLoginClick(button);
        until(login::isFinishing);
        assertTrue(app.getAuthMode().getProvider().isLoggedIn());
    }

    /** The generated numeric id the loaded pages gave the item with this unique id. */
    public static int idOf(String uniqueId) throws Exception {
        for (Page page : ((CoreApplication) RuntimeEnvironment.getApplication()).getPages())
            for (Section section : page.getSections())
                for (ContentItem item : section.getChildren())
                    if (uniqueId.equals(item.getProperty(ContentItem.MetadataKey.UNIQUE_ID))) return item.getNumericId();
        throw new AssertionError(uniqueId);
    }

    /** Starts the app, taps the page's film uniqueId (section Films) and opens the player it starts. */
    public static PlayerActivity2 play(String uniqueId) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, SplashActivityTest.launch(splash)).setup().get();
        int itemId = idOf(uniqueId);
        home.launchPlayer(ActivityLauncher.selectPlayerConfig(home.getMediaItem(itemId)), DataAddress.create(10, 102, itemId));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity2.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivity2.class, next).setup().get();
    }

    static Uri playing(PlayerActivity2 player) throws Exception {
        Field uri = VideoPlayerView.class.getDeclaredField("videoUri");
        uri.setAccessible(true);
        return (Uri) uri.get(player.findViewById(R.id.video_frame_videoview));
    }

    @Test
    public void aFreeFilmPlaysTheStreamOfTheFrontEnd() throws Exception {
        signIn("subscriber", "gold-pass");
        PlayerActivity2 player = play("mv-open");
        until(() -> { try { return playing(player) != null; } catch (Exception e) { throw new IllegalStateException(e); } });
        assertEquals("http://127.0.0.1:18080/media/movie-1/master.m3u8", String.valueOf(playing(player)));
    }

    @Test
    public void aLockedFilmIsRefusedUntilTheUserHoldsItsProduct() throws Exception {
        StandInServers.reset(); // nobody holds a product
        signIn("subscriber", "gold-pass");
        PlayerActivity2 player = play("mv-gold");
        assertTrue(until(() -> player.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.simple.dialog") != null));
        assertNull(playing(player));

        CsmStandIn.grantProduct("subscriber", "gold");
        signIn("subscriber", "gold-pass");
        PlayerActivity2 again = play("mv-gold");
        assertTrue(until(() -> { try { return playing(again) != null; } catch (Exception e) { throw new IllegalStateException(e); } }));
    }
}
