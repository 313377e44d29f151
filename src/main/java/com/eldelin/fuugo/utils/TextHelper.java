package com.eldelin.fuugo.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date, time and duration texts; parsing returns null for a missing or unreadable text.
 */
public final class TextHelper {

    /** Feed and CSM time stamps are UTC, e.g. "2015-03-01T20:15:00Z"; a trailing zone letter is ignored. */
    private static final String UTC_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    /** Day of an EPG request, e.g. "2015-03-01"; also the short date shown to the user. */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private TextHelper() {
    }

    /**
     * Duration as h:mm:ss; 3723000 gives "1:02:03", -61000 gives "-0:01:01".
     */
    public static String formatMillisHms(long millis) {
        String sign = millis < 0 ? "-" : "";
        long seconds = Math.abs(millis) / 1000;
        return String.format(Locale.US, "%s%d:%02d:%02d", sign, seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public static String formatSecondsHms(long seconds) {
        return formatMillisHms(seconds * 1000);
    }

    /** Duration of a program, e.g. 90 gives "90 min". */
    public static String formatMinutes(int minutes) {
        return minutes + " min";
    }

    /** Clock time in the device's zone, e.g. "20:15". */
    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    public static Date parseDate(String text) {
        return parse(text, new SimpleDateFormat(DATE_PATTERN, Locale.US));
    }

    public static String formatDateTimeLong(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(date);
    }

    /** Day heading of an EPG list, e.g. "Sunday, March 1, 2015". */
    public static String formatCalendar(Calendar calendar) {
        return DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime());
    }

    /**
     * Date and time of a millisecond count given as text; a text that is no number is returned as
     * it is.
     */
    public static String formatTimeFromMillis(String millis) {
        try {
            return formatDateTimeLong(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return millis;
        }
    }

    public static Date parseUtcTime(String text) {
        SimpleDateFormat format = new SimpleDateFormat(UTC_TIME_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return parse(text, format);
    }

    /** Whole calendar days from the day of {@code from} to the day of {@code to}; negative if to is earlier. */
    public static int daysBetween(Date from, Date to) {
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / 86400000d);
    }

    /** Whole minutes from {@code from} to {@code to}. */
    public static long minutesBetween(Date from, Date to) {
        return (to.getTime() - from.getTime()) / 60000;
    }

    private static long startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static Date parse(String text, DateFormat format) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
