package com.eldelin.fuugo.coremobile;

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

    @Test
    public void filmOfTheFirstPageShowsItsDetails() throws Exception {
        HomeActivity home = SplashActivityTest.openFirstPage();
        DataAddress page = home.getIntent().getParcelableExtra("com.eldelin.fuugo.core.extras.id.data.address");
        // the address the page's Films section gives its first film when it is tapped
        Intent intent = new Intent(home, MovieActivity.class).putExtra("com.eldelin.fuugo.core.extras.id.data.address",
                DataAddress.create(page.getPageId(), 102, PlayerActivity2Test.idOf("mv-open")));
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
        List<String> shown = new ArrayList<>();
        SplashActivityTest.texts(movie.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("Open Ring"));
        assertTrue(shown.toString(), shown.contains("A free film."));
    }
}
