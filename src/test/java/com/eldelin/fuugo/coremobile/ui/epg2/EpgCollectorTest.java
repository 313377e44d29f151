/*
 * Checks the grid EpgCollector builds for EpgDialog: three-hour slots per day, rows kept aligned
 * across channels, and the on-air row. Each channel is built from home-screen JSON and filled
 * directly with programmes parsed from a generated feed. The channels go onto one EpgPageData page
 * with as many columns as channels. The collector runs with AsyncTasks inline, and this test
 * class, as the listener, keeps the result. titles flattens the grid row by row, so "A1|B1|A2|-|"
 * reads as two rows of two columns.
 */
package com.eldelin.fuugo.coremobile.ui.epg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.ScheduleUtils;
import com.eldelin.fuugo.data.epg.FeedParser;
import com.eldelin.fuugo.jce.JceMediaItemFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/** The programme grid of EpgDialog: three-hour slots per day, aligned rows, the on-air row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpgCollectorTest implements EpgCollector.CollectListener {

    /**
     * Set by onCollectFinished; stays null until a collection finishes.
     */
    private Vector<ContentItem> collected;
    /**
     * Increments for every channel built, so no two channels in one run share a unique_id.
     */
    private static int channelCount = 0;

    @Before
    public void runTasksInline() {
        // Runs before each test, so collectAsync completes within the following looper drain.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    public void onCollectFinished(Vector<ContentItem> data) {
        collected = data;
    }

    @Override
    public void onCollectCancelled() {
    }

    private static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Local time today, with seconds and milliseconds cleared; for example, todayAt(18, 15) is
     * 18:15:00.000.
     */
    private static Date todayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** A channel from the home-screen data with its day's programmes loaded from the EPG feed. */
    private static EpgChannel channel(String title, Date... times) throws Exception {
        JSONObject json = new JSONObject().put("title", title).put("unique_id", "epg-test-" + (++channelCount))
                .put("epg", new JSONObject().put("past", "0").put("future", "7").put("url", "http://localhost/epg").put("id", title));
        // The cast holds for JSON that has an epg block, as every channel built here does.
        EpgChannel channel = (EpgChannel) JceMediaItemFactory.parseLiveStream(json);
        StringBuilder xml = new StringBuilder("<livestream>");
        for (int i = 0; i < times.length; i += 2) {
            xml.append("<program><title>").append(title).append(i / 2 + 1).append("</title><start>").append(utc(times[i]))
                    .append("</start><end>").append(utc(times[i + 1])).append("</end></program>");
        }
        ((ContentContainer) channel).getChildren().addAll(new FeedParser().parseLiveStream(xml.append("</livestream>").toString()));
        return channel;
    }

    private Vector<ContentItem> collect(EpgChannel... channels) {
        EpgPageData page = new EpgPageData(0);
        // Items per page equals the channel count, so each channel is one column of this single
        // page.
        page.setItemsPerPage(channels.length);
        for (EpgChannel c : channels) {
            page.getItems().add(c);
        }
        new EpgCollector().collectAsync(page, this);
        shadowOf(Looper.getMainLooper()).idle();
        return collected;
    }

    private static String titles(Vector<ContentItem> items) {
        StringBuilder s = new StringBuilder();
        for (ContentItem item : items) {
            // Placeholders print "-"; any other item prints its title, which for a label cell
            // without a name is empty.
            s.append(item instanceof PlaceholderProgramItem ? "-" : item.getProperty(MetadataKey.TITLE)).append('|');
        }
        return s.toString();
    }

    @Test
    public void slotsArePaddedAndLabelledSoChannelRowsStayAligned() throws Exception {
        // A runs 9-10 and 10-11; B runs 9:30-11 and 18:15-20, so both share the 9-12 slot and only
        // B has the 18-21 one.
        EpgChannel a = channel("A", todayAt(9, 0), todayAt(10, 0), todayAt(10, 0), todayAt(11, 0));
        EpgChannel b = channel("B", todayAt(9, 30), todayAt(11, 0), todayAt(18, 15), todayAt(20, 0));

        Vector<ContentItem> grid = collect(a, b);

        // The weekday abbreviation in the default locale plus the slot's hours; B2's 18:15 start
        // places it in 18-21.
        String label = new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date()) + " 18-21";
        // Rows of two: A's 9-12 slot holds two programmes, so B's gets a placeholder; the 18-21 slot
        // starts with a label row, named only in the first channel's column.
        assertEquals("A1|B1|A2|-|" + label + "||-|B2|", titles(grid));
    }

    @Test
    public void onAirRowIsFoundPastPlaceholders() throws Exception {
        long now = System.currentTimeMillis();
        // F's only programme ended 2.5 seconds ago. S1 ended 1.5 seconds ago, and S2 started a
        // second ago and runs for an hour, so S2 alone is on air.
        EpgChannel first = channel("F", new Date(now - 3000), new Date(now - 2500));
        EpgChannel second = channel("S", new Date(now - 2000), new Date(now - 1500), new Date(now - 1000), new Date(now + 3600000));

        Vector<ContentItem> grid = collect(first, second);

        // The first row is F1 and S1; the second row has a placeholder in F's column and S2.
        assertEquals("F1|S1|-|S2|", titles(grid));
        assertTrue(grid.get(2) instanceof PlaceholderProgramItem);
        // Index 3 is S2: the search passes the placeholder at index 2 instead of stopping there.
        assertEquals(3, ScheduleUtils.indexOfCurrent(grid));
    }
}
