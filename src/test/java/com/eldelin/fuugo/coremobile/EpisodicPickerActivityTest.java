/*
 * Follows a show from the catalog's "Series" genre into the episodic picker. There it waits for
 * exactly two seasons, scrolls to reach the second, picks it, and checks that its episode grid
 * holds only that season's episodes. Tapping an episode must start the player with the same page
 * id that the picker was opened with. The test then builds the player and waits until something
 * plays.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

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

/** A show from the catalog's "Series" genre: both its seasons, the second season picked and one of its episodes plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class EpisodicPickerActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void showListsItsSeasonsAndPlaysAnEpisode() throws Exception {
        // Signs in before the catalog opens, so the player built at the end runs with a signed-in
        // account.
        PlayerActivity2Test.signIn("viewer", "free-pass");
        CatalogHomeActivity catalog = CatalogHomeActivityTest.openCatalog();
        // The genre list must have rows before tapItem can find the Series entry.
        CatalogHomeActivityTest.shown(catalog, R.id.search_list);
        CatalogHomeActivityTest.tapItem(catalog, R.id.search_list, "Series");
        List<String> results = CatalogHomeActivityTest.shown(catalog, R.id.result_grid);
        assertTrue(results.toString(), results.contains("Ring Stories"));
        Intent intent = CatalogHomeActivityTest.tapItem(catalog, R.id.result_grid, "Ring Stories");
        assertEquals(EpisodicPickerActivity.class.getName(), intent.getComponent().getClassName());

        EpisodicPickerActivity picker = Robolectric.buildActivity(EpisodicPickerActivity.class, intent).setup().get();
        ListView seasonList = (ListView) picker.findViewById(R.id.season_list);
        // Polls until the season list holds exactly two entries.
        assertTrue(PlayerActivity2Test.until(() -> seasonList.getCount() == 2));
        assertTrue(CatalogHomeActivityTest.shown(picker, R.id.season_list).contains("Season 1"));
        seasonList.scrollListBy(seasonList.getHeight()); // a season's row is taller than the list
        // The scroll lays out the second row, so shown and tapItem can then see it.
        List<String> seasons = CatalogHomeActivityTest.shown(picker, R.id.season_list);
        assertTrue(seasons.toString(), seasons.contains("Season 2"));
        List<String> shown = new ArrayList<>();
        // The show title view must hold just the show's name and no other text.
        SplashActivityTest.texts(picker.findViewById(R.id.show_title), shown);
        assertEquals("[Ring Stories]", shown.toString());
        CatalogHomeActivityTest.tapItem(picker, R.id.season_list, "Season 2");
        List<String> episodes = CatalogHomeActivityTest.shown(picker, R.id.episode_grid);
        // The grid must hold the second season's episodes and none of the first season's.
        assertTrue(episodes.toString(), episodes.contains("Season 2, episode 2") && !episodes.contains("Season 1, episode 2"));

        Intent next = CatalogHomeActivityTest.tapItem(picker, R.id.episode_grid, "Season 2, episode 2");
        assertEquals(PlayerActivity2.class.getName(), next.getComponent().getClassName());
        DataAddress address = next.getParcelableExtra("com.eldelin.fuugo.core.extras.id.data.address");
        // The page id of the player's data address must equal the page id the picker was opened
        // with.
        assertEquals(((DataAddress) intent.getParcelableExtra("com.eldelin.fuugo.core.extras.id.data.address")).getPageId(), address.getPageId());
        PlayerActivity2 player = Robolectric.buildActivity(PlayerActivity2.class, next).setup().get();
        // playing throws checked exceptions, so the lambda rethrows them unchecked. A failure then
        // surfaces instead of counting as not yet playing.
        assertTrue(PlayerActivity2Test.until(() -> { try { return PlayerActivity2Test.playing(player) != null; } catch (Exception e) { throw new IllegalStateException(e); } }));
    }
}
