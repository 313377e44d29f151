package com.eldelin.fuugo.catalog.media;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Provides a set of utility methods related with scheduling services.
 * 
 */
public class ScheduleUtils {

  /**
   * Calculate difference between program's start and "now".
   * 
   * @param program
   * program to calculate
   * @return difference in milliseconds
   */
  public static int millisSinceStart(Program program) {
    // One Calendar is reused: first read as now, then reset to the program start.
    Calendar now = Calendar.getInstance();
    long nowMs = now.getTimeInMillis();
    now.setTime(program.getStartTime());
    // Positive once the program has started; the long difference is narrowed to int.
    return (int) (nowMs - now.getTimeInMillis());
  }

  /**
   * Calculate difference between the given time and "now", in milliseconds.
   * 
   * @param time
   * time to calculate
   * @return difference in milliseconds
   */
  public static int millisSince(long time) {
    // Positive when time lies in the past; the long difference is narrowed to int.
    Calendar now = Calendar.getInstance();
    long nowMs = now.getTimeInMillis();
    return (int) (nowMs - time);
  }

  /**
   * Create a vector containing current and upcoming programs out of the given
   * list.
   * 
   * @param programs
   * the whole list
   * @return "now and further"
   */
  public static Vector<ContentItem> currentAndUpcoming(Vector<ContentItem> programs) {
    // Returns an empty vector when no program is on air.
    Vector<ContentItem> result = new Vector<ContentItem>();
    int index = indexOfCurrent(programs);
    if (index >= 0) {
      List<ContentItem> upcoming = programs.subList(index, programs.size());
      result.addAll(upcoming);
    }
    return result;
  }

  /**
   * @return true if the program has already ended
   */
  public static boolean hasEnded(Program program) {
    // True only strictly after the end time; at the exact end instant it is false.
    return new Date().compareTo(program.getEndTime()) > 0;
  }

  /**
   * Checks whether a program is currently on the air.
   * 
   * @param program
   * program to check
   * @return true if the program is on the air
   */
  public static boolean isOnAir(Program program) {
    // Start is inclusive and end exclusive, so back-to-back programs never both count as on air.
    Date nowTs = new Date();
    return nowTs.compareTo(program.getStartTime()) >= 0 && nowTs.compareTo(program.getEndTime()) < 0;
  }

  /**
   * Check if the current date is in between the given two timestamps.
   * 
   * @param start
   * start of the range
   * @param end
   * end of the range
   * @return true if the current date is in the range
   */
  public static boolean isBetween(long start, long end) {
    long nowTs = new Date().getTime();
    // Same half-open rule as isOnAir: [start, end).
    return nowTs >= start && nowTs < end;
  }

  /**
   * Check whether the start date of a channel lies before today.
   * 
   * @param c
   * channel to check
   * @return true if the channel's start date is older than today
   */
  public static boolean isDatedBeforeToday(ContentItem c) {
    // Only EpgChannel instances with a start date are checked; anything else gives false.
    if (c instanceof EpgChannel) {
      Date startDate = ((EpgChannel) c).getStartDate();
      if (startDate != null) {
        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        // Compares year, then day of year, for example day 40 now against day 39 at the start in
        // the same year gives true.
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        int startDay = start.get(Calendar.DAY_OF_YEAR);
        int nowYear = now.get(Calendar.YEAR);
        int startYear = start.get(Calendar.YEAR);
        if (nowYear > startYear || (nowYear == startYear && nowDay > startDay)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Find index of the currently playing program. The current date is taken into
   * account.
   * 
   * @param programs
   * vector to look in
   * @return index of the current playing program or -1 if none is currently
   * playing.
   */
  public static int indexOfCurrent(Vector<ContentItem> programs) {
    // Blocked programs and non-Program items are skipped; the first matching program wins.
    Date nowTs = new Date();
    int index = -1;
    for (ContentItem item : programs) {
      if (!(item instanceof Program)) {
        continue;
      }
      Program program = (Program) item;
      if (program.isBlocked()) {
        continue;
      }
      if (nowTs.compareTo(program.getStartTime()) >= 0 && nowTs.compareTo(program.getEndTime()) < 0) {
        // indexOf finds the first equal element, which is the current one unless an equal item
        // appears earlier.
        index = programs.indexOf(item);
        break;
      }
    }
    return index;
  }

  /**
   * Find the program that is currently playing in a given vector.
   * 
   * @param programs
   * vector to look in
   * @return currently playing program or null if current program not found
   */
  public static Program findCurrent(Vector<ContentItem> programs) {
    Program current = null;
    int index = indexOfCurrent(programs);
    // The index points at a Program, because indexOfCurrent only matches Program items.
    if (index > -1) {
      current = (Program) programs.get(index);
    }
    return current;
  }

  /**
   * Find a program that follows the one currently playing in a given vector.
   * 
   * @param programs
   * vector to look in
   * @return a program following the current one or null if the current program
   * hasn't been found or it's positioned last in the vector.
   */
  public static Program findNext(Vector<ContentItem> programs) {
    Program next = null;
    int index = indexOfCurrent(programs);
    // The next item is returned only when it is a Program; otherwise the result is null.
    if (index > -1 && index < programs.size() - 1) {
      ContentItem following = programs.get(index + 1);
      if (following instanceof Program) {
        next = (Program) following;
      }
    }
    return next;
  }

  /**
   * Gets the total count of days for which the all channels contain programs
   * 
   * @return
   * number of days
   */
  public static int countDays(Vector<EpgChannel> channels) {
    // -1 means today's day of year has not been read yet; it is set on the first channel with a
    // start date.
    int firstDay = -1;
    int span = 0;
    for (EpgChannel epg : channels) {
      Date startDate = epg.getStartDate();
      if (startDate == null) {
        continue;
      }
      Calendar now = Calendar.getInstance();
      if (firstDay == -1) {
        firstDay = now.get(Calendar.DAY_OF_YEAR);
      }
      int nowYear = now.get(Calendar.YEAR);
      int nowYearDays = now.getActualMaximum(Calendar.DAY_OF_YEAR);
      now.setTime(startDate);
      int endDay = now.get(Calendar.DAY_OF_YEAR);
      if (now.get(Calendar.YEAR) > nowYear) {
        endDay += nowYearDays;
      } else if (now.get(Calendar.YEAR) < nowYear) {
        endDay -= now.getActualMaximum(Calendar.DAY_OF_YEAR);
      }
      // Start days earlier than today give negative values, which never raise the span.
      int daysSince = endDay - firstDay;
      if (daysSince > span) {
        span = daysSince;
      }
    }
    // Counts days inclusively, for example today being day 10 and the latest start on day 12 gives
    // 3.
    return span + 1;
  }

  /**
   * Find all currently playing programs in a given vector.
   * 
   * @param programs
   * vector to look in
   * @return currently playing programs
   */
  public static Vector<ContentItem> filterCurrent(Vector<ContentItem> programs) {
    // Unlike indexOfCurrent, this collects every overlapping on-air program, not just the first.
    Vector<ContentItem> current = new Vector<ContentItem>();
    Date nowTs = new Date();
    for (ContentItem item : programs) {
      if (item instanceof Program) {
      Program program = (Program) item;
      if (program.isBlocked()) {
        continue;
      }
      if (nowTs.compareTo(program.getStartTime()) >= 0 && nowTs.compareTo(program.getEndTime()) < 0) {
        current.add(program);
      }
      }
    }
    return current;
  }

  /**
   * Finds the first unblocked program covering date, with start inclusive and end exclusive.
   */
  public static Program findAt(Vector<ContentItem> items, Date date) {
    Program item = null;
    for (ContentItem c : items) {

      if (!(c instanceof Program)) {
        continue;
      }
      Program program = (Program) c;
      if (program.isBlocked()) {
        continue;
      }
      Date startTime = program.getStartTime();
      Date endTime = program.getEndTime();
      if ((startTime.equals(date) || startTime.before(date)) && endTime.after(date)) {
        item = program;
        break;
      }
    }
    return item;
  }
}
