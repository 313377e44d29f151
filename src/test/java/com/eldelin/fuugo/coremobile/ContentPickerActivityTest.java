/*
 * Opens the content picker from the first page's "Playlists" entry. The test checks that the
 * picker lists that section's searches, that tapping one fills the result grid, and that tapping a
 * result starts the player. It relies on CatalogHomeActivityTest's tap, shown and tapItem helpers.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServers;

import java.util.List;

/** A playlist search on the first page opens the picker: the section's searches, the tapped one's results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class ContentPickerActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void playlistSearchListsItsPlaylistsAndPlaysOne() throws Exception {
        Intent intent = CatalogHomeActivityTest.tap(SplashActivityTest.openFirstPage(), "Playlists");
        assertEquals(ContentPickerActivity.class.getName(), intent.getComponent().getClassName());
        ContentPickerActivity picker = Robolectric.buildActivity(ContentPickerActivity.class, intent).setup().get();
        // Waits for the search list to fill before its texts are checked.
        List<String> searches = CatalogHomeActivityTest.shown(picker, R.id.search_list);
        assertTrue(searches.toString(), searches.contains("Find clips") && searches.contains("Playlists"));
        // The returned intent is ignored: tapping a search refills the result grid in place rather
        // than starting a screen.
        CatalogHomeActivityTest.tapItem(picker, R.id.search_list, "Playlists");
        List<String> results = CatalogHomeActivityTest.shown(picker, R.id.result_grid);
        assertTrue(results.toString(), results.contains("Top clips"));

        Intent player = CatalogHomeActivityTest.tapItem(picker, R.id.result_grid, "Top clips");
        assertEquals(PlayerActivity2.class.getName(), player.getComponent().getClassName());
    }
}
