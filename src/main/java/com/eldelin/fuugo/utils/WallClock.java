package com.eldelin.fuugo.utils;

import java.util.Date;

/**
 * The current time as the server sees it: the device clock plus the offset taken from the last
 * server time stamp (none until one arrives).
 */
public final class WallClock {

    /** Where the current time lies relative to a time range. */
    public enum TimePosition {
        BEFORE,
        NOW,
        AFTER
    }

    // server time minus device time, in ms
    private static long offset = 0;

    private WallClock() {
    }

    public static synchronized void setServerTime(long serverTimeMillis) {
        offset = serverTimeMillis - System.currentTimeMillis();
    }

    public static synchronized Date getServerTime() {
        return new Date(System.currentTimeMillis() + offset);
    }

    /**
     * A null start or end leaves the range open on that side; the start belongs to the range, the
     * end does not.
     */
    public static TimePosition positionInRange(Date start, Date end) {
        Date now = getServerTime();
        if (start != null && now.before(start)) {
            return TimePosition.BEFORE;
        }
        if (end != null && !now.before(end)) {
            return TimePosition.AFTER;
        }
        return TimePosition.NOW;
    }

    public static synchronized String describe() {
        return "WallClock@offset=" + offset + " ms, server time: " + getServerTime();
    }
}
