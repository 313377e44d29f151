/*
 * Checks SearchActivity against the search endpoint served by StandInServers. The intent supplies
 * the search URL, the types and the start offset. A submitted query fills the result grid, whose
 * item titles must include a known hit while the info text is visible. A second query with no hits
 * must empty the adapter, give the grid the no-result empty view and hide the info text. The
 * qualifiers fix the screen size so the grid inflates the same way on every run.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.eldelin.fuugo.catalog.media.ContentItem;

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
import java.util.function.BooleanSupplier;

/** Search: a query asks the CSM's search and lists the hits; a query without hits shows the no-result view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    /**
     * Each round advances the paused main looper's clock by 100 ms, so delayed posts also fire.
     * The loop stops after 30 seconds of wall time and then asserts the condition, so a timeout
     * fails here and not at a later check.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void queryListsTheHitsAndAnUnknownWordShowsNoResults() throws Exception {
        // The types arrive as one comma-separated string and the start offset as a string, not as
        // an int.
        Intent intent = new Intent().putExtra("search-url", StandInServers.BASE + "csm/search")
                .putExtra("search-types", "clip, event").putExtra("search-start", "0");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        GridView grid = (GridView) search.findViewById(R.id.result_grid);

        search.onQueryTextSubmit("ring");
        await(() -> grid.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((ContentItem) grid.getAdapter().getItem(i)).getProperty(ContentItem.MetadataKey.TITLE));
        }
        assertTrue(titles.toString(), titles.contains("Open Ring"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_info_text).getVisibility());

        search.onQueryTextSubmit("nothing-like-this");
        // This waits for the no-result view to become the grid's empty view; the empty count is
        // asserted separately just below.
        await(() -> grid.getEmptyView() == search.findViewById(R.id.search_empty_view));
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.search_info_text).getVisibility());
    }
}
