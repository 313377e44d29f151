/*
 * Checks how the home screen launches an application item built from JSON with a store link. When
 * no launcher activity exists for the linked package, the page opens the store's details page for
 * that package. Once the package manager knows a launcher activity for it, the same call starts
 * that activity with ACTION_MAIN.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.jce.JceMediaItemFactory;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServers;

/** An application item: an installed app is started, otherwise its page in the store opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApplicationTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void applicationItemStartsTheAppOrItsStorePage() throws Exception {
        HomeActivity home = SplashActivityTest.openFirstPage();
        // The item is parsed from the same JSON shape that the catalog uses for applications. Only
        // the title and link are set.
        ContentItem quiz = JceMediaItemFactory.parseApplication(new JSONObject().put("title", "Ran Quiz")
                .put("link", "https://play.google.com/store/apps/details?id=de.example.quiz"));

        // First call: the package has no activity yet. The expected intent keeps the link's id
        // query but uses the store scheme.
        home.launchApplicationActivity2(quiz);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=de.example.quiz", store.getDataString());

        ComponentName main = new ComponentName("de.example.quiz", "de.example.quiz.Main");
        // A launcher entry needs both the activity and a MAIN/LAUNCHER filter before the package
        // manager resolves it for the package.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(main, filter);
        home.launchApplicationActivity2(quiz);
        // getNextStartedActivity removes each intent it returns, so this is the second launch, not
        // the earlier store intent.
        Intent app = shadowOf(home).getNextStartedActivity();
        assertEquals(main, app.getComponent());
        assertEquals(Intent.ACTION_MAIN, app.getAction());
    }
}
