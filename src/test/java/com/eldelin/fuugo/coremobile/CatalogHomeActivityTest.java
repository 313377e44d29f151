/*
 * Drives the catalog page under Robolectric. The page is opened through the first page's third
 * tab, then the test reads the genre list and the results grid, opens a film and presses its Watch
 * button to inspect the player intent. The static helpers shown, tapItem, tap and openCatalog are
 * reused by the picker tests. Each helper idles the paused main looper after acting, so posted
 * work and loaded feeds reach the views before they are read. Robolectric does not launch
 * activities by itself: a started screen is read back as an Intent, and callers build it
 * themselves.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.eldelin.fuugo.core.utils.PlayerConfig;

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

/** The catalog page: its genres, the selected genre's feed in the grid, a film from it and its Watch button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class CatalogHomeActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    /** The texts shown in a list or grid once it holds at least one item (waits for feeds). */
    static List<String> shown(Activity screen, int id) throws Exception {
        // The loop waits up to 20 s of real time for a first item. The sleep gives background feed
        // loads time to finish, and idleFor moves the looper clock 100 ms per round. On timeout it
        // falls through and returns an empty list, leaving the failure to the caller's assertion.
        AdapterView<?> list = screen.findViewById(id);
        for (long end = System.currentTimeMillis() + 20000; list.getCount() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A last idle runs whatever the final load posted, so rows are bound before their texts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        SplashActivityTest.texts(list, texts);
        return texts;
    }

    /** Taps the list or grid entry showing this text and returns the screen it starts. */
    static Intent tapItem(Activity screen, int id, String text) throws Exception {
        AdapterView<?> list = screen.findViewById(id);
        // Only laid-out children are searched. An entry scrolled out of view is not found and ends
        // in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            List<String> texts = new ArrayList<>();
            SplashActivityTest.texts(child, texts);
            if (texts.contains(text)) {
                // Child indexes count from the first visible row, so the adapter position adds
                // getFirstVisiblePosition. For example, with first visible 3 and child 1, position
                // 4 is clicked.
                list.performItemClick(child, list.getFirstVisiblePosition() + i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                // This is null when the tap changed the page in place without starting a screen,
                // as a genre or season tap does.
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError(text + " not shown");
    }

    /** Taps the shown view with this text (or its clickable parent) and returns the screen it starts. */
    static Intent tap(Activity screen, String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches on contained text regardless of case, and the first match
        // is used. views.get(0) throws when nothing matches.
        screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        View v = views.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Opens the catalog page ("Shop") through its tab on the first page. */
    static CatalogHomeActivity openCatalog() throws Exception {
        HomeActivity home = SplashActivityTest.openFirstPage();
        // Tab index 2 is the catalog tab. Selecting it starts a new activity, whose intent is
        // captured on the next line.
        home.getSupportActionBar().getTabAt(2).select();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CatalogHomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CatalogHomeActivity.class, intent).setup().get();
    }

    @Test
    public void genreListShowsTheFirstGenresFeedAndOpensAFilm() throws Exception {
        // Runs against a fresh application each test, so the catalog is reached again through the
        // splash and first page.
        CatalogHomeActivity catalog = openCatalog();
        List<String> genres = shown(catalog, R.id.search_list);
        assertTrue(genres.toString(), genres.contains("Action films") && genres.contains("Series"));
        // This is the grid of whichever genre the page selects first. It must already hold the
        // action film, before any genre is tapped.
        List<String> results = shown(catalog, R.id.result_grid);
        assertTrue(results.toString(), results.contains("Iron Will"));

        Intent next = tapItem(catalog, R.id.result_grid, "Iron Will");
        assertEquals(MovieActivity.class.getName(), next.getComponent().getClassName());
        // The genre name travels to the film page in the header-text extra.
        assertEquals("Action films", next.getStringExtra("com.eldelin.fuugo.core.extras.id.header.text"));

        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, next).setup().get();
        // Lets the film page finish its posted setup, so the Watch button exists before tap
        // searches for it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = tap(movie, movie.getString(R.string.watch_now));
        assertEquals(PlayerActivity2.class.getName(), player.getComponent().getClassName());
        // The Watch button opens the player with autoplay off and the title shown.
        PlayerConfig config = player.getParcelableExtra("com.eldelin.fuugo.core.extras.id.player.config");
        assertFalse(config.isAutoPlay());
        assertTrue(config.isShowTitle());
    }
}
