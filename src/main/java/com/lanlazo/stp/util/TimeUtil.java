/*
 * Converts between trading-day-stamped market times and calendar times for sessions that run
 * overnight. Hours from 18:00 count as the evening part of the night session, and hours before
 * 06:00 as its after-midnight part. Trading days are found by stepping one calendar day at a time
 * through addDays and asking TradingUtil, so weekends and cached holidays are skipped. Dates pass
 * between the methods as yyyyMMdd ints and are rebuilt as midnight Calendars in the default time
 * zone.
 */
package com.lanlazo.stp.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 交易日与夜盘时间换算.
 * 夜盘21:00开盘, 凌晨最晚约03:00收盘; 夜盘行情属于下一个交易日.
 * 以18:00和06:00为界区分夜盘(晚上/凌晨)与日盘.
 */
public final class TimeUtil {

    /** 晚于(含)此小时的行情属于夜盘前半段 */
    private static final int EVENING_HOUR = 18;
    /** 早于此小时的行情属于夜盘后半段(凌晨) */
    private static final int MORNING_HOUR = 6;

    private TimeUtil() {
    }

    /**
     * 交易日date之前的夜盘开盘时间: 上一交易日(跳过周末和假日) 21:00:00.000.
     * 如 2014-10-13(周一) -&gt; 2014-10-10 21:00:00.000
     */
    public static Date getNightOpen(Date date) {
        int pre = preTradingDay(StringUtil.date2yyyyMMddInt(date));
        Calendar c = toCalendar(pre);
        c.set(Calendar.HOUR_OF_DAY, 21);
        return c.getTime();
    }

    /**
     * 日期部分为交易日的行情时间 转为 自然时间:
     * 晚上的行情移到上一交易日的同一时刻, 凌晨的行情移到上一交易日的次日同一时刻, 日盘不变.
     */
    public static Date changeMarketTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // 18:00 counts as evening, while exactly 06:00 already counts as day session and is left
        // unchanged.
        if (hour >= EVENING_HOUR || hour < MORNING_HOUR) {
            Calendar day = toCalendar(preTradingDay(StringUtil.date2yyyyMMddInt(date)));
            // A bar stamped Monday 01:05 goes to the previous trading day, Friday, plus one day,
            // giving Saturday 01:05. A bar stamped Monday 21:05 becomes Friday 21:05.
            if (hour < MORNING_HOUR) day.add(Calendar.DATE, 1);
            // Only the year, month and day are replaced, so the time of day and the milliseconds
            // are kept.
            c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        return new Date(c.getTimeInMillis());
    }

    /**
     * 自然时间 "yyyyMMdd HH:mm:ss.SSS" 所属的交易日.
     * 如 "20141010 21:05:00.000" -&gt; 20141013, "20141011 01:05:00.000" -&gt; 20141013
     */
    public static int getMarketYmd(String timestamp) {
        int ymd = Integer.parseInt(timestamp.substring(0, 8));
        // Expects the hour at characters 9–10 after one separator, as in "yyyyMMdd HH:mm:ss.SSS".
        int hour = Integer.parseInt(timestamp.substring(9, 11));
        if (hour >= EVENING_HOUR) {
            return nextTradingDay(ymd);
        }
        if (hour < MORNING_HOUR) {
            // Stepping back a day first maps Saturday 01:05 via Friday to Monday, and Tuesday
            // 01:05 via Monday to Tuesday.
            return nextTradingDay(addDays(ymd, -1));
        }
        // Daytime stamps keep their own date, even on a day that is not a trading day.
        return ymd;
    }

    private static int preTradingDay(int ymd) {
        do {
            // The result is strictly before the input. The loop runs until TradingUtil accepts a
            // day.
            ymd = addDays(ymd, -1);
        } while (!TradingUtil.isTradingDay(ymd));
        return ymd;
    }

    private static int nextTradingDay(int ymd) {
        do {
            ymd = addDays(ymd, 1);
        } while (!TradingUtil.isTradingDay(ymd));
        return ymd;
    }

    private static int addDays(int ymd, int days) {
        Calendar c = toCalendar(ymd);
        c.add(Calendar.DATE, days);
        return StringUtil.date2yyyyMMddInt(c.getTime());
    }

    /** 当天 00:00:00.000 */
    private static Calendar toCalendar(int ymd) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // ymd / 10000 is the year and ymd % 100 the day. The month is lowered by one because
        // Calendar months start at 0. clear() left the time at midnight.
        c.set(ymd / 10000, ymd / 100 % 100 - 1, ymd % 100);
        return c;
    }
}
