/*
 * Checks that ChannelSelector groups a section's channels into a first list of countries and a
 * second list of genres read from their "country:" and "genre:" keywords. ScreenMetrics is created
 * with the default metric factory before each selector is inflated from the dialog layout. An
 * address is set before the section. rows reads the text entries of either list. One test covers
 * the order of countries and how the chosen country is recalled for the same address; the other
 * sets a section again after it gains a guide.
 */
package com.eldelin.fuugo.coremobile.ui.player.tv;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.LiveSection;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.core.ui.metrics.MetricFactory;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.coremobile.R;
import com.eldelin.fuugo.coremobile.ui.adapter.TextListAdapter;
import com.eldelin.fuugo.jce.JceMediaItemFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Vector;

/** The TV channel selector groups channels by their "country:"/"genre:" keywords. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelSelectorTest {

    /**
     * The title repeats the keywords, so each channel can be told apart by its keyword string.
     */
    private static ContentItem channel(String keywords) throws Exception {
        return JceMediaItemFactory.parseLiveStream(new JSONObject()
                .put("title", keywords).put("keywords", keywords));
    }

    private static ChannelSelector inflate(Activity activity) {
        return (ChannelSelector) LayoutInflater.from(activity)
                .inflate(R.layout.dialog_channel_selector, null).findViewById(R.id.channel_selector);
    }

    /**
     * Reads the entries from the adapter rather than the views, so rows that are not laid out are
     * counted as well.
     */
    private static Vector<String> rows(ChannelSelector selector, int listId) {
        TextListAdapter adapter = (TextListAdapter) ((ListView) selector.findViewById(listId)).getAdapter();
        Vector<String> names = new Vector<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItemAt(i));
        return names;
    }

    @Test
    public void countriesAreListedInOrderAndTheChosenCountryIsRestored() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The metrics are set up before inflating, since the selector is built from the layout in
        // inflate.
        ScreenMetrics.create(activity);
        ScreenMetrics.getInstance().setMetricFactory(MetricFactory.defaultFactory());
        ContentItem fr = channel("country:FR,genre:news");
        ContentItem de = channel("country:DE,genre:sport");
        ContentItem none = channel("genre:music");
        Section section = new Section(1, "");
        section.addChild(fr); section.addChild(de); section.addChild(none);
        section.setTileStyle(Section.TileStyle.TINY_16_TO_9_L2);

        ChannelSelector selector = inflate(activity);
        // The second selector uses the same address, and that is what lets it come back to the
        // earlier choice.
        selector.setAddress("live");
        selector.setSection(section);
        // "All" first, then the countries in the order first seen, then the channels without one
        assertEquals("[All, FR, DE, unknown]", rows(selector, R.id.level1List).toString());

        ListView countries = (ListView) selector.findViewById(R.id.level1List);
        // Position 2 is DE (0 All, 1 FR, 2 DE), so the genre list holds only DE's "sport".
        countries.performItemClick(null, 2, 2);
        assertEquals("[All, sport]", rows(selector, R.id.level2List).toString());

        // A new selector for the same page comes back to DE, even for a channel of FR
        ChannelSelector again = inflate(activity);
        again.setAddress("live");
        again.setSection(section);
        again.setFocusToItem(fr);
        // The genre list still belongs to DE, not to FR, the country of the focused channel.
        assertEquals("[All, sport]", rows(again, R.id.level2List).toString());
    }

    @Test
    public void aSectionSetAgainWithItsGuideKeepsOneListOfCountriesAndThreeColumns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenMetrics.create(activity);
        ScreenMetrics.getInstance().setMetricFactory(MetricFactory.defaultFactory());
        LiveSection section = new LiveSection(ContentItem.ContentType.LIVESTREAM, 1, "",
                new Vector<>(Arrays.asList(channel("country:FR,genre:news"), channel("country:DE,genre:sport"))));
        section.setTileStyle(Section.TileStyle.TINY_16_TO_9_L2);

        ChannelSelector selector = inflate(activity);
        selector.setAddress("live");
        // The section is first set without a guide; the same object is then set again after
        // setHasEpg.
        selector.setSection(section);
        section.setHasEpg(true); // the same channels, now with their programme guide
        selector.setSection(section);
        // Setting the section twice leaves each country listed once.
        assertEquals("[All, FR, DE]", rows(selector, R.id.level1List).toString());
        // channel, now and next side by side
        assertEquals(3, (int) ReflectionHelpers.getField(selector.findViewById(R.id.video_selector_list), "mRequestedNumColumns"));
    }
}
