/*
 * Calendar-day, hour and Monday-to-Friday working-day differences between dates.
 */
package com.lanlazo.studio.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DaysUtil {
    /**
     * Swaps so the earlier date comes first, then adds to the day-of-year difference the length of
     * each year from the earlier year up to the later one. For example, Dec 31 of a leap year to
     * Jan 1 gives 1 - 366 + 366 = 1. Cloning keeps the caller's calendar unchanged.
     */
    public static int getDaysBetween(Calendar d1, Calendar d2) {
        if (d1.after(d2)) {
            Calendar swap = d1;
            d1 = d2;
            d2 = swap;
        }

        int days = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);
        int y2 = d2.get(Calendar.YEAR);

        if (d1.get(Calendar.YEAR) != y2) {
            d1 = (Calendar) d1.clone();
            do {
                days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);
                d1.add(Calendar.YEAR, 1);
            } while (d1.get(Calendar.YEAR) != y2);
        }

        return days;
    }

    /**
     * Pattern yyyyMMdd HH: 20130416 09 to 20130417 11 gives 26. The difference is truncated and is
     * negative if the end precedes the start.
     */
    public static int getHoursBetween(String timeStart, String timeEnd) {
        DateTimeFormatter format = DateTimeFormat.forPattern("yyyyMMdd HH");

        Date dateStart = format.parseDateTime(timeStart).toDate();

        Date dateEnd = format.parseDateTime(timeEnd).toDate();
        long hours = dateEnd.getTime() - dateStart.getTime();

        return (int) (hours / (1000 * 60 * 60));
    }

    public static int getWorkingDay(Date d1, Date d2) {
        Calendar c1 = new GregorianCalendar();
        c1.setTime(d1);
        Calendar c2 = new GregorianCalendar();
        c2.setTime(d2);

        return getWorkingDay(c1, c2);
    }

    public static int getWorkingDay(Calendar d1, Calendar d2) {
        if (d1.after(d2)) {
            Calendar swap = d1;
            d1 = d2;
            d2 = swap;
        }

        int result = -1;

        int spareDays1 = 0;
        int spareDays2 = 0;
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so spareDays is the number of weekdays
        // left after the day up to Friday: Monday 4, Friday 0, weekend 0. From a Monday to the
        // Wednesday of that week, both next Mondays match, so the result is 0 + 4 - 2 = 2. That
        // counts Tuesday and Wednesday but not the start day.
        int week1 = 7 - d1.get(Calendar.DAY_OF_WEEK);
        int week2 = 7 - d2.get(Calendar.DAY_OF_WEEK);

        if (week1 != 0 && week1 != 6) {
            spareDays1 = week1 - 1;
        }
        if (week2 != 0 && week2 != 6) {
            spareDays2 = week2 - 1;
        }

        Calendar f1 = null, f2 = null;

        f1 = getNextMonday(d1);
        f2 = getNextMonday(d2);

        result = getDaysBetween(f1, f2) / 7 * 5 + spareDays1 - spareDays2;
        return result;
    }

    /**
     * Returns a clone strictly after c, so a Monday gives the next Monday.
     */
    public static Calendar getNextMonday(Calendar c) {
        Calendar f = null;

        f = c;
        do {
            f = (Calendar) f.clone();
            f.add(Calendar.DAY_OF_MONTH, 1);
        } while (f.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);

        return f;
    }
}
