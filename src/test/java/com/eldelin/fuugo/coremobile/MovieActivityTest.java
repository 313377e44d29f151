/*
 * Starts StandInServers once, reaches the first home page through SplashActivityTest, and opens
 * MovieActivity on the film with unique id mv-open, then reads what the screen shows. openFilm is
 * shared by both tests. It builds the address from the current page's id, section 102 and the
 * film's generated numeric id, which PlayerActivity2Test.idOf finds in the loaded pages. The share
 * test follows the chooser intent to the ACTION_SEND intent it wraps and checks that the film's
 * title appears in the shared text.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.eldelin.fuugo.core.utils.DataAddress;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServers;

import java.util.ArrayList;
import java.util.List;

/** A film on the first page opens its details screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MovieActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    /** Opens the first page's first film as its Films section does when it is tapped. */
    static MovieActivity openFilm() throws Exception {
        HomeActivity home = SplashActivityTest.openFirstPage();
        DataAddress page = home.getIntent().getParcelableExtra("com.eldelin.fuugo.core.extras.id.data.address");
        Intent intent = new Intent(home, MovieActivity.class).putExtra("com.eldelin.fuugo.core.extras.id.data.address",
                DataAddress.create(page.getPageId(), 102, PlayerActivity2Test.idOf("mv-open")));
        return Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
    }

    @Test
    public void filmOfTheFirstPageShowsItsDetails() throws Exception {
        MovieActivity movie = openFilm();
        List<String> shown = new ArrayList<>();
        SplashActivityTest.texts(movie.getWindow().getDecorView(), shown);
        // The collected texts are passed as the failure message, so a failing run shows everything
        // the screen displayed.
        assertTrue(shown.toString(), shown.contains("Open Ring"));
        assertTrue(shown.toString(), shown.contains("A free film."));
    }

    @Test
    public void theShareButtonOffersTheFilmsShareTextToTheChosenApp() throws Exception {
        MovieActivity movie = openFilm();
        movie.findViewById(R.id.button_share_chooser).performClick();
        Intent chooser = org.robolectric.Shadows.shadowOf(movie).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("Open Ring"));
    }
}
