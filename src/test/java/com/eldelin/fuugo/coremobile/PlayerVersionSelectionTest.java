/*
 * Builds a live page with one section in memory and asks ActivityLauncher.createPageIntent which
 * screen it would open. The default Application is used, so none of the app's own startup runs.
 * Page index 1 maps to LiveHomeActivity and index 2 to LiveHomeActivity2 until the "app"
 * preferences hold player-activity-version 3; after that, both open PlayerActivity3.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.player.PlayerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A live page opens the live home, unless the stored player-activity version selects PlayerActivity3. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerVersionSelectionTest {

    private static String screenFor(Context context, int pageIndex) {
        Page page = new Page("live", pageIndex, "page:5");
        Section channels = new Section(7, "");
        // The section's playability is set to MEDIA_PLAYER before the section is added to the
        // page.
        channels.setPlayability(PlayerType.MEDIA_PLAYER);
        page.addSection(channels);
        return ActivityLauncher.createPageIntent(context, page).getComponent().getClassName();
    }

    @Test
    public void storedVersionThreeTakesOverBothLivePages() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(LiveHomeActivity.class.getName(), screenFor(app, 1));
        assertEquals(LiveHomeActivity2.class.getName(), screenFor(app, 2));

        // commit() writes synchronously, so the very next createPageIntent call already sees
        // version 3.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putInt("player-activity-version", 3).commit();
        assertEquals(PlayerActivity3.class.getName(), screenFor(app, 1));
        assertEquals(PlayerActivity3.class.getName(), screenFor(app, 2));
    }
}
