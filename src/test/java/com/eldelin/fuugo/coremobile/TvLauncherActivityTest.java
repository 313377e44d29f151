package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eldelin.fuugo.core.utils.HomeScreenUpdater;
import com.eldelin.fuugo.e.a.homescreen.Page;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** The TV launcher shows one button per page of the catalog and opens the TV player on a tapped item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television")
public class TvLauncherActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void thePagesOfTheCatalogAreShown() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits up to 300 rounds for the splash to finish loading, without asserting; the launcher
        // below is built without the splash's intent.
        for (int i = 0; i < 300 && shadowOf(splash).getNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        TvLauncherActivity tv = Robolectric.buildActivity(TvLauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = (ViewGroup) tv.findViewById(R.id.tv_launcher_button_panel);
        List<String> pages = new ArrayList<>();
        // Only `Button` children are counted; other views in the panel are skipped.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof Button) pages.add(((Button) panel.getChildAt(i)).getText().toString());
        }
        assertEquals("[Home, Live, Shop]", pages.toString());
    }

    @Test
    public void aHomeScreenUpdateKeepsOneButtonPerPage() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TvLauncherActivity tv = Robolectric.buildActivity(TvLauncherActivity.class, SplashActivityTest.launch(splash)).setup().get();
        // Keeps the application's live `Vector` of pages and its first page, so the update can be
        // detected when that page object is replaced.
        Vector<Page> pages = tv.getMobileApplication().getHomeScreen().getPages();
        Page first = pages.get(0);
        ReflectionHelpers.setStaticField(HomeScreenUpdater.class, "lastUpdateMillis", System.currentTimeMillis() - 600000); // the catalog's max age
        tv.onPlaybackReady(); // starts the update, which runs onHomeScreenReady again when it ends
        // Waits, through `PlayerActivity2Test.until`, for the first page object to leave the
        // vector; the assertion needs `until` to report that the condition came true.
        assertTrue(PlayerActivity2Test.until(() -> !pages.contains(first)));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = (ViewGroup) tv.findViewById(R.id.tv_launcher_button_panel);
        // Counts all children, so buttons added again by the repeated `onHomeScreenReady` would
        // push the count past 4.
        assertEquals(4, panel.getChildCount()); // Home, Live, Shop and the settings button
    }

    @After
    public void mobileBuild() {
        // Runs after every test, including those that never changed the device type.
        ReflectionHelpers.setStaticField(MobileApplication.class, "deviceType", MobileApplication.DeviceType.MOBILE);
    }

    @Test
    public void theTvPlayerShowsTheTitleAndTheInfoHeaderApart() throws Exception {
        // Set before the splash runs, so every screen built afterwards sees a TV device.
        ReflectionHelpers.setStaticField(MobileApplication.class, "deviceType", MobileApplication.DeviceType.TV);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TvLauncherActivity tv = Robolectric.buildActivity(TvLauncherActivity.class, SplashActivityTest.launch(splash)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // `findViewById` returns the first matching view in the hierarchy, which is the first
        // card's primary text.
        View card = tv.findViewById(R.id.adapter_media_item_primary_text);
        assertEquals("Top clips", ((TextView) card).getText().toString());
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        // The player is built from the intent the card's click started.
        PlayerActivity2 player = Robolectric.buildActivity(PlayerActivity2.class, shadowOf(tv).getNextStartedActivity()).setup().get();
        TextView title = (TextView) player.findViewById(R.id.article_heading), header = (TextView) player.findViewById(R.id.video_info_header);
        // Waits until the title and the info header both show the programme title, then compares
        // where each one is drawn on screen.
        assertTrue(PlayerActivity2Test.until(() -> title != null && "Opening bout".contentEquals(title.getText()) && "Opening bout".contentEquals(header.getText())));
        Rect titleRect = new Rect(), headerRect = new Rect();
        assertTrue(title.getGlobalVisibleRect(titleRect) && header.getGlobalVisibleRect(headerRect));
        // The message prints both rectangles when they overlap.
        assertFalse(titleRect + " " + headerRect, Rect.intersects(titleRect, headerRect));
    }
}
