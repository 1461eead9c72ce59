/*
 * Decides whether a day is a trading day. It is not one when its yyyyMMdd number is a key in
 * HolidayCache's holiday map, or when it falls on a Saturday or Sunday. Both overloads apply these
 * two tests.
 */
package com.lanlazo.stp.util;

import com.lanlazo.stp.cache.HolidayCache;

import java.util.Calendar;

/**
 * 交易日判断: 非周末且非法定假日
 */
public final class TradingUtil {

    private TradingUtil() {
    }

    /**
     * @param yyyyMMdd 如 20130521
     */
    public static boolean isTradingDay(int yyyyMMdd) {
        if (HolidayCache.holidays().containsKey(yyyyMMdd)) return false;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yyyyMMdd / 10000, yyyyMMdd / 100 % 100 - 1, yyyyMMdd % 100);
        return isWeekday(c);
    }

    /**
     * 只看日期部分, 不修改传入的Calendar
     */
    public static boolean isTradingDay(Calendar calendar) {
        // The key is built from the Calendar's own fields, adding 1 to the zero-based month, so
        // the time of day does not matter.
        int ymd = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
        return !HolidayCache.holidays().containsKey(ymd) && isWeekday(calendar);
    }

    private static boolean isWeekday(Calendar c) {
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY;
    }
}
