/*
 * Checks TextHelper's UTC parsing, where empty or unreadable text gives null, and its duration and
 * day formatting.
 */
package com.eldelin.fuugo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class TextHelperTest {
    @Test
    public void utcTimeStampsAreReadAsUtcAndBadOnesGiveNull() {
        assertEquals(1425240900000L, TextHelper.parseUtcTime("2015-03-01T20:15:00Z").getTime());
        assertNull(TextHelper.parseUtcTime(""));
        assertNull(TextHelper.parseUtcTime("tomorrow"));
    }

    @Test
    public void durationsAndEpgDaysRoundTrip() {
        // 3723000 ms is 3723 s, one hour, two minutes and three seconds; -61000 ms keeps its sign
        // in front of 0:01:01.
        assertEquals("1:02:03", TextHelper.formatMillisHms(3723000));
        assertEquals("-0:01:01", TextHelper.formatMillisHms(-61000));
        Date day = TextHelper.parseDate("2015-03-29");
        assertEquals("2015-03-29", TextHelper.formatDate(day));
        assertEquals(2, TextHelper.daysBetween(TextHelper.parseDate("2015-03-28"), TextHelper.parseDate("2015-03-30")));
    }
}
