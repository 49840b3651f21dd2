/*
 * Date and time helpers that truncate instants to the start of an hour, day, Monday-based week or
 * month in the default zone, floor to UTC days, convert between Date and a UTC "yyyy-MM-dd
 * HH:mm:ss.S" string, and compare or count calendar days using the default zone's offset.
 * truncateDate does the truncation: the start-of-period methods and getNextDayStart pass it a mode
 * number, and weekdayIndex supports its week case. formatUtcDate keeps its formatter in the static
 * formatCache, while parseUtcDate builds a fresh one on each call.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class DateUtil {
    /**
     * Maps a pattern string to a formatter created once and reused by later formatUtcDate calls;
     * only the UTC pattern is stored.
     */
    private static Hashtable<String, java.text.Format> formatCache = new Hashtable();

    /**
     * Mode i picks the unit: 1 clears minutes and finer, 2 also clears the hour by falling through
     * into case 1, 3 moves to Monday 00:00 of the current week, 4 moves to the first of the month
     * at 00:00, and any other mode returns the time unchanged. The field numbers are Calendar
     * constants (5 DAY_OF_MONTH, 7 DAY_OF_WEEK, 11 HOUR_OF_DAY, 12 MINUTE, 13 SECOND, 14
     * MILLISECOND) and the value 2 is MONDAY; work happens in the default time zone.
     */
    private static Date truncateDate(Date date, int i) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        switch (i) {
            case 2:
                instance.set(11, 0);
            case 1:
                instance.set(12, 0);
                instance.set(13, 0);
                instance.set(14, 0);
                break;
            case 3:
                int firstDayOfWeek = instance.getFirstDayOfWeek();
                // If the day lies before Monday in the locale's week, setting DAY_OF_WEEK to
                // Monday would jump forward, so a week is subtracted first: in a Sunday-first week
                // Sunday has index 0 and Monday index 1, so a Sunday reaches the preceding Monday.
                if (weekdayIndex(2, firstDayOfWeek) > weekdayIndex(instance.get(7), firstDayOfWeek)) {
                    instance.add(5, -7);
                }
                instance.set(7, 2);
                instance.set(11, 0);
                instance.set(12, 0);
                instance.set(13, 0);
                instance.set(14, 0);
                break;
            case 4:
                instance.set(5, 1);
                instance.set(11, 0);
                instance.set(12, 0);
                instance.set(13, 0);
                instance.set(14, 0);
                break;
        }
        return instance.getTime();
    }

    public static Date getCurrentHour() {
        return truncateDate(new Date(), 1);
    }

    public static Date startOfHour(Date date) {
        return truncateDate(date, 1);
    }

    public static Date startOfDay(Date date) {
        return truncateDate(date, 2);
    }

    public static Date startOfUtcDay(Date date) {
        long time = date.getTime();
        // Subtracts the remainder of whole 86,400,000 ms days: 90,000,000 becomes 86,400,000,
        // midnight UTC starting the second epoch day.
        return new Date(time - (time % 86400000));
    }

    /**
     * Same flooring as startOfUtcDay, applied to raw epoch milliseconds.
     */
    public static long floorToUtcDay(long j) {
        return j - (j % 86400000);
    }

    public static Date getUtcNow() {
        // A Date holds only an instant, so the UTC calendar yields the same value as the current
        // time read in any zone.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
    }

    /**
     * Reads the string as UTC and returns null when it does not match the pattern; the formatter
     * is built per call instead of coming from formatCache.
     */
    public static Date parseUtcDate(String str) {
        Date date = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = simpleDateFormat.parse(str);
        } catch (ParseException e) {
        }
        return date;
    }

    public static int getCurrentOffsetSeconds() {
        return getOffsetSeconds(System.currentTimeMillis());
    }

    public static int getOffsetSeconds(long timeInMillis) {
        // The default zone's offset at that instant, daylight saving included, converted to
        // seconds: a +05:30 zone gives 19800.
        return (int) (TimeZone.getDefault().getOffset(timeInMillis) / 1000L);
    }

    public static boolean isSameDay(long firstTimeStamp, long secondTimeStamp) {
        // Each timestamp is shifted by its own local offset before counting whole days since the
        // epoch, so the comparison follows local midnights: at UTC+2, 23:00 UTC on one day and
        // 01:00 UTC the next both land in the same local day.
        return TimeUnit.MILLISECONDS.toDays(TimeZone.getDefault().getOffset(firstTimeStamp) + firstTimeStamp) == TimeUnit.MILLISECONDS.toDays(TimeZone.getDefault().getOffset(secondTimeStamp) + secondTimeStamp);
    }

    public static int countDaysBetween(Date firstDate, Date secondDate, TimeZone defaultTimeZone) {
        long offset = defaultTimeZone.getOffset(firstDate.getTime());
        long offset2 = defaultTimeZone.getOffset(secondDate.getTime());
        // The count is inclusive, so two instants in the same local day give 1 and adjacent days
        // give 2; Math.abs makes argument order irrelevant.
        return Math.abs(((int) ((firstDate.getTime() + offset) / 86400000)) - ((int) ((secondDate.getTime() + offset2) / 86400000))) + 1;
    }

    // Returns second if it lies farther from compareTo than first, otherwise first.
    public static Date closerTo(Date first, Date second, Date compareTo) {
        // Equal distances return first.
        return Math.abs(second.getTime() - compareTo.getTime()) > Math.abs(first.getTime() - compareTo.getTime()) ? second : first;
    }

    /**
     * Same local day returns the start of fromDay; adjacent days pick whichever of fromDay and
     * currentDay lies farther from currentDay's midnight and return the start of its day; wider
     * gaps return the start of the day 24 hours after fromDay.
     */
    public static Date getNextDayStart(Date fromDay, Date currentDay) {
        int countDaysBetween = countDaysBetween(fromDay, currentDay, TimeZone.getDefault());
        if (countDaysBetween == 1) {
            return truncateDate(fromDay, 2);
        }
        return truncateDate(countDaysBetween == 2 ? closerTo(fromDay, currentDay, startOfDay(currentDay)) : new Date(fromDay.getTime() + 86400000), 2);
    }

    /**
     * Milliseconds below a whole second are dropped, a timestamp already on a multiple of the
     * interval gives 0 (120,000 ms and 60 s), and an intervalSeconds of 0 throws
     * ArithmeticException.
     */
    public static long computeDelayMillis(long timestampMillis, long intervalSeconds) {
        // E.g. 10,500 ms and 60 s give ((59 + 10) / 60 * 60 - 10) * 1000 = 50000. The seconds
        // round up to the next multiple of the interval.
        return ((intervalSeconds - 1L + timestampMillis / 1000L) / intervalSeconds * intervalSeconds - timestampMillis / 1000L) * 1000L;
    }

    public static long getSecondsSinceMidnight() {
        Date date = new Date();
        // Counted from local midnight in the default zone, in whole seconds.
        return (date.getTime() - startOfDay(date).getTime()) / 1000;
    }

    /**
     * Returns null for a null date; otherwise formats in UTC with the cached formatter, creating
     * and storing it on first use.
     */
    public static String formatUtcDate(Date date) {
        if (date != null) {
            java.text.Format format = (java.text.Format) formatCache.get("yyyy-MM-dd HH:mm:ss.S");
            if (format == null) {
                format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
                ((SimpleDateFormat) format).setTimeZone(TimeZone.getTimeZone("UTC"));
                formatCache.put("yyyy-MM-dd HH:mm:ss.S", format);
            }
            return format.format(date);
        }
        return null;
    }

    /**
     * Position of weekday counting from the week's first day, from 0 to 6: Sunday (1) seen from
     * Monday (2) gives -1 + 7 = 6.
     */
    private static int weekdayIndex(int weekday, int from) {
        int i = weekday - from;
        if (i < 0) {
            i += 7;
        }
        return i;
    }
}
