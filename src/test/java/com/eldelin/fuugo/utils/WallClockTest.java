/*
 * Checks that WallClock keeps the offset given by setServerTime and places time windows against
 * the shifted clock.
 */
package com.eldelin.fuugo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.After;
import org.junit.Test;

public class WallClockTest {
    private static final long HOUR = 3600000L;

    @After
    public void resetClock() {
        // The offset is static, so it is set back to the device's time after each test.
        WallClock.setServerTime(System.currentTimeMillis());
    }

    @Test
    public void serverTimeKeepsTheOffsetAndDecidesRanges() {
        long now = System.currentTimeMillis();
        WallClock.setServerTime(now + 2 * HOUR);
        assertTrue(Math.abs(WallClock.getServerTime().getTime() - (now + 2 * HOUR)) < 1000);

        // a window of the device's next hour is already over on the server clock
        assertEquals(WallClock.TimePosition.AFTER, WallClock.positionInRange(new Date(now), new Date(now + HOUR)));
        // A null end leaves the window open: a start already passed on the server clock, two hours
        // ahead, gives NOW, and a start still ahead of it gives BEFORE.
        assertEquals(WallClock.TimePosition.NOW, WallClock.positionInRange(new Date(now + HOUR), null));
        assertEquals(WallClock.TimePosition.BEFORE, WallClock.positionInRange(new Date(now + 3 * HOUR), null));
    }
}
