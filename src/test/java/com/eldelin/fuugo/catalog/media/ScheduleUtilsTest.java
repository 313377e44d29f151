package com.eldelin.fuugo.catalog.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldelin.fuugo.data.epg.FeedParser;
import com.eldelin.fuugo.data.epg.FeedParserTest;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.utils.TextHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Vector;

/** The on-air rules of the EPG, on programmes read from a live feed. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleUtilsTest {

    private static final long HOUR = 3600000L;

    /** Four programmes: one ended, one on air, two to come. */
    private static Vector<ContentItem> schedule() throws Exception {
        long start = (System.currentTimeMillis() / 1000) * 1000 - HOUR - HOUR / 2;
        return new FeedParser().parseLiveStream(FeedParserTest.epg(start, "Past", "Now", "Next", "Late"));
    }

    @Test
    public void currentAndUpcomingRunsToTheLastProgramme() throws Exception {
        Vector<ContentItem> programs = schedule();
        Vector<ContentItem> upcoming = ScheduleUtils.currentAndUpcoming(programs);
        assertEquals(3, upcoming.size());
        assertSame(programs.get(3), upcoming.lastElement());
        assertSame(programs.get(1), ScheduleUtils.findCurrent(programs));
        assertSame(programs.get(2), ScheduleUtils.findNext(programs));
    }

    @Test
    public void findAtTakesStartButNotEnd() throws Exception {
        Vector<ContentItem> programs = schedule();
        Program now = (Program) programs.get(1);
        assertSame(now, ScheduleUtils.findAt(programs, now.getStartTime()));
        assertSame(programs.get(2), ScheduleUtils.findAt(programs, now.getEndTime()));
        assertNull(ScheduleUtils.findAt(programs, new Date(((Program) programs.get(3)).getEndTime().getTime())));
    }

    @Test
    public void aGuideLoadedForTheLastDayOfAnEarlierYearIsBeforeToday() throws Exception {
        EpgChannel channel = (EpgChannel) JceMediaItemFactory.parseLiveStream(new JSONObject().put("title", "one"));
        channel.setStartDate(TextHelper.parseDate("2024-12-31")); // as the EPG load of that day sets it; day 366
        assertTrue(ScheduleUtils.isDatedBeforeToday(channel));
    }
}
