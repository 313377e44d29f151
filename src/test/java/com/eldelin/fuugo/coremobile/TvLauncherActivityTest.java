package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The TV launcher shows one button per page of the catalog. */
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
        for (int i = 0; i < 300 && shadowOf(splash).getNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        TvLauncherActivity tv = Robolectric.buildActivity(TvLauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = (ViewGroup) tv.findViewById(R.id.tv_launcher_button_panel);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof Button) pages.add(((Button) panel.getChildAt(i)).getText().toString());
        }
        assertEquals("[Home, Live, Shop]", pages.toString());
    }
}
