/*
 * Exercises FeedParser on generated EPG feeds and on a hand-written content feed. epg builds
 * back-to-back hour-long programmes, and a name of the form "title@tier" adds a subscription
 * attribute. The live-feed test sets the subscriptions to "silver" and expects the "gold"
 * programme to be dropped. Filters are reset after each test through JceHomeScreenBuilderTest so
 * later tests start without them. epg is public and static so other tests can build feeds the same
 * way.
 */
package com.eldelin.fuugo.data.epg;

import static org.junit.Assert.assertEquals;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.filter.SubscriptionFilter;
import com.eldelin.fuugo.homescreen.builder.JceHomeScreenBuilderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/** Content and EPG feeds of a container, as LoadJob hands them to FeedParser. */
@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {

    @After
    public void tearDown() throws Exception {
        JceHomeScreenBuilderTest.resetFilters();
    }

    /**
     * Formats in UTC without a zone suffix, unlike the feeds in the UI tests.
     */
    static String utc(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** An EPG feed of back-to-back hour-long programmes, the first starting at start. */
    public static String epg(long start, String... titles) {
        StringBuilder xml = new StringBuilder("<livestream>");
        for (String title : titles) {
            // "Film@gold" splits into "Film" and "gold"; a plain title gives one part and no
            // attribute.
            String[] t = title.split("@");
            xml.append("<program").append(t.length > 1 ? " subscription=\"" + t[1] + "\"" : "")
                    .append("><title>").append(t[0]).append("</title><start>").append(utc(start))
                    .append("</start><end>").append(utc(start += 3600000L)).append("</end></program>");
        }
        return xml.append("</livestream>").toString();
    }

    @Test
    public void liveFeedGivesProgrammesWithoutFilteredOnes() throws Exception {
        SubscriptionFilter.setSubscriptions(new Vector<>(Arrays.asList("silver")));
        // A fixed instant, so the expected start time is exact.
        long start = 1800000000000L;
        Vector<ContentItem> items = new FeedParser().parseLiveStream(epg(start, "News", "Film@gold", "Sport"));
        assertEquals(2, items.size());
        // Sport is third in the feed but second in the result, because Film is removed by the
        // filter.
        Program sport = (Program) items.get(1);
        assertEquals("Sport", sport.getProperty(MetadataKey.TITLE));
        // Sport starts two hours after the first programme and lasts 60 minutes.
        assertEquals(start + 2 * 3600000L, sport.getStartTime().getTime());
        assertEquals(60, sport.getDurationMinutes());
    }

    @Test
    public void contentFeedGivesPlaylistWithItsClipsOnce() throws Exception {
        String xml = "<feed><playlist unique_id=\"pl\" url=\"http://127.0.0.1/pl\"><title>List</title>"
                + "<clip unique_id=\"c1\"><title>A</title></clip><clip unique_id=\"c1\"><title>A again</title></clip>"
                + "<clip unique_id=\"c2\"><title>B</title></clip></playlist>"
                + "<movie unique_id=\"m1\"><title>M</title></movie></feed>";
        Vector<ContentItem> items = new FeedParser().parseFeed(xml);
        // The playlist and the movie; the clips are nested in the playlist, not listed at the top
        // level.
        assertEquals(2, items.size());
        Vector<ContentItem> clips = ((com.eldelin.fuugo.catalog.media.ContentContainer) items.get(0)).getChildren();
        // The repeated unique_id "c1" is kept once, so two clips remain and the second is B.
        assertEquals(2, clips.size());
        assertEquals("B", clips.get(1).getProperty(MetadataKey.TITLE));
        assertEquals(ContentItem.ContentType.MOVIE, items.get(1).getType());
    }
}
