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

/** A show from the catalog's "Series" genre: its seasons, the first season's episodes, an episode plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class EpisodicPickerActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void showListsItsSeasonsAndPlaysAnEpisode() throws Exception {
        CatalogHomeActivity catalog = CatalogHomeActivityTest.openCatalog();
        CatalogHomeActivityTest.shown(catalog, R.id.search_list);
        CatalogHomeActivityTest.tapItem(catalog, R.id.search_list, "Series");
        List<String> results = CatalogHomeActivityTest.shown(catalog, R.id.result_grid);
        assertTrue(results.toString(), results.contains("Ring Stories"));
        Intent intent = CatalogHomeActivityTest.tapItem(catalog, R.id.result_grid, "Ring Stories");
        assertEquals(EpisodicPickerActivity.class.getName(), intent.getComponent().getClassName());

        EpisodicPickerActivity picker = Robolectric.buildActivity(EpisodicPickerActivity.class, intent).setup().get();
        List<String> seasons = CatalogHomeActivityTest.shown(picker, R.id.season_list);
        assertTrue(seasons.toString(), seasons.contains("Season 1") || seasons.contains("Season 2"));
        List<String> shown = new ArrayList<>();
        SplashActivityTest.texts(picker.findViewById(R.id.show_title), shown);
        assertEquals("[Ring Stories]", shown.toString());
        List<String> episodes = CatalogHomeActivityTest.shown(picker, R.id.episode_grid);
        assertTrue(episodes.toString(), episodes.contains(episodes.get(0).startsWith("Season 1") ? "Season 1, episode 2" : "Season 2, episode 2"));

        Intent player = CatalogHomeActivityTest.tapItem(picker, R.id.episode_grid, episodes.get(0));
        assertEquals(PlayerActivity2.class.getName(), player.getComponent().getClassName());
        DataAddress address = player.getParcelableExtra("com.eldelin.fuugo.core.extras.id.data.address");
        assertEquals(((DataAddress) intent.getParcelableExtra("com.eldelin.fuugo.core.extras.id.data.address")).getPageId(), address.getPageId());
    }
}
