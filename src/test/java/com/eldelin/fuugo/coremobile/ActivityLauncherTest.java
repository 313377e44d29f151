/*
 * Checks how ActivityLauncher.createPageIntent routes a Page to an activity and which extras it
 * adds. Pages go to HomeActivity or CatalogHomeActivity with a DataAddress holding the page id. A
 * live page with a section also carries a PlayerConfig whose source depends on the section's
 * PlayerType, plus a DataAddress naming that section. Only some player types send it to
 * LiveHomeActivity.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.player.PlayerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Page routing: the page type picks the screen, and a live page's first section picks the player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityLauncherTest {

    /**
     * Extra keys read back from the intent; they must match the keys the launcher writes.
     */
    private static final String ADDRESS = "com.eldelin.fuugo.core.extras.id.data.address";
    private static final String CONFIG = "com.eldelin.fuugo.core.extras.id.player.config";

    private static Intent open(Page page) {
        return ActivityLauncher.createPageIntent(RuntimeEnvironment.getApplication(), page);
    }

    /**
     * Builds a Live page with one section, id 201, whose playability is the given player type. The
     * section id is expected back in the DataAddress.
     */
    private static Page livePage(int index, PlayerType type) {
        Page page = new Page("Live", index, "20");
        Section section = new Section(201, "Channels");
        section.setPlayability(type);
        page.addSection(section);
        return page;
    }

    @Test
    public void pageTypePicksTheScreen() {
        Page home = new Page("Home", 0, "10");
        Intent intent = open(home);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(home.getId(), ((DataAddress) intent.getParcelableExtra(ADDRESS)).getPageId());
        assertEquals(CatalogHomeActivity.class.getName(), open(new Page("Shop", 3, "30")).getComponent().getClassName());
        // A Landing page with index -1 goes to HomeActivity, and so does a Live page without
        // sections.
        assertEquals(HomeActivity.class.getName(), open(new Page("Landing", -1, "40")).getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), open(new Page("Live", 1, "20")).getComponent().getClassName());
    }

    @Test
    public void livePagePlaysItsFirstSection() {
        Page live = livePage(1, PlayerType.MEDIA_PLAYER);
        Intent intent = open(live);
        assertEquals(LiveHomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.eldelin.fuugo.core.player.context.media.player.live",
                ((PlayerConfig) intent.getParcelableExtra(CONFIG)).getSource());
        DataAddress address = intent.getParcelableExtra(ADDRESS);
        assertEquals(live.getId(), address.getPageId());
        // The address names both the page and its first section, 201.
        assertEquals(201, address.getSectionId());

        intent = open(livePage(1, PlayerType.OCTOSHAPE_MEDIA_PLAYER));
        assertEquals(LiveHomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.eldelin.fuugo.core.player.context.octo.hls.live",
                ((PlayerConfig) intent.getParcelableExtra(CONFIG)).getSource());

        // A YouTube section still gets a live PlayerConfig, but the intent stays on HomeActivity
        // instead of LiveHomeActivity.
        intent = open(livePage(1, PlayerType.YOUTUBE));
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.eldelin.fuugo.core.player.context.youtube.live",
                ((PlayerConfig) intent.getParcelableExtra(CONFIG)).getSource());
    }
}
