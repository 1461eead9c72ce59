/*
 * Represents a time of day in Beijing time (UTC+8) as a java.util.Date whose millisecond value is
 * pinned to 1970-01-01, so any timestamp given is reduced to its clock time. Construction and
 * setTime go through normalize, which keeps values in [-OFFSET, MILLIS_A_DAY-OFFSET), and add
 * relies on setTime to wrap past midnight. Comparisons work on these normalized values, between
 * handles intervals that cross midnight, and the parsers build instances from "HH:mm[:ss]" or
 * "HHmmss" text.
 */
package com.lanlazo.stp.entity;

import java.util.Calendar;

/**
 * 一天之内的时刻(北京时间 UTC+8).
 * 毫秒值是 1970-01-01 当天该时刻的毫秒数: 00:00 为 -28800000, 23:59:59.999 为 MILLIS_16_HOURS-1.
 * 构造时把任意时间戳归一为当天时刻; add 跨过午夜时回绕.
 */
public class Time extends java.util.Date {

    private static final long serialVersionUID = 1L;

    public static final long MILLIS_A_DAY = 86400000L;

    public static final long MILLIS_16_HOURS = 57600000L;

    public static final int SECONDS_AN_HOUR = 3600;

    /** 北京时间与UTC的时差 */
    static final long OFFSET = 8 * 3600000L;

    public Time(long millis) {
        super(normalize(millis));
    }

    public Time(java.util.Date date) {
        this(date.getTime());
    }

    /**
     * 任意时间戳 -> 当天时刻的毫秒值, 范围 [-OFFSET, MILLIS_A_DAY-OFFSET)
     */
    static long normalize(long millis) {
        // Example: 00:30 Beijing time is 16:30 UTC on the previous day. Adding OFFSET gives 30
        // minutes past a day boundary, floorMod keeps 1800000, and subtracting OFFSET gives
        // -27000000. floorMod also keeps timestamps before 1970 in range.
        return Math.floorMod(millis + OFFSET, MILLIS_A_DAY) - OFFSET;
    }

    /**
     * 距 00:00 的毫秒数, 范围 [0, MILLIS_A_DAY)
     */
    long millisOfDay() {
        // Because getTime() stays in the normalized range, the sum always lands in [0,
        // MILLIS_A_DAY).
        return getTime() + OFFSET;
    }

    @Override
    public void setTime(long time) {
        // Every later change of the value, including add, passes through here and so stays within
        // one day.
        super.setTime(normalize(time));
    }

    /**
     * 按 Calendar 字段(MILLISECOND/SECOND/MINUTE/HOUR/HOUR_OF_DAY)增减, 跨过午夜回绕
     */
    public void add(int calendarField, int amount) {
        long unit;
        switch (calendarField) {
        case Calendar.MILLISECOND:
            unit = 1L;
            break;
        case Calendar.SECOND:
            unit = 1000L;
            break;
        case Calendar.MINUTE:
            unit = 60000L;
            break;
        case Calendar.HOUR:
        case Calendar.HOUR_OF_DAY:
            unit = 3600000L;
            break;
        default:
            throw new IllegalArgumentException("不支持的时间字段:" + calendarField);
        }
        // Example: 23:30 plus 45 minutes runs past the end of the range, and setTime wraps it to
        // 00:15. HOUR and HOUR_OF_DAY both step by one hour.
        setTime(getTime() + unit * amount);
    }

    /**
     * 参数按当天时刻比较(完整日期也只取其时刻)
     */
    @Override
    public boolean after(java.util.Date when) {
        // Only the argument is normalized here, because this instance's value already is.
        return getTime() > normalize(when.getTime());
    }

    /**
     * 参数按当天时刻比较(完整日期也只取其时刻)
     */
    @Override
    public boolean before(java.util.Date when) {
        return getTime() < normalize(when.getTime());
    }

    /**
     * Unlike after and before, these compare raw values and need both sides to be Time instances.
     */
    public boolean afterOrEquals(Time t) {
        return getTime() >= t.getTime();
    }

    public boolean beforeOrEquals(Time t) {
        return getTime() <= t.getTime();
    }

    /**
     * t 是否在 [start, end] 内(含两端); end 早于 start 时为跨午夜的区间
     */
    public static boolean between(Time start, Time end, Time t) {
        // Example with a night session 21:00-02:30: start is after end, so the OR branch applies.
        // 23:00 passes the first test, 01:00 passes the second, and 15:00 fails both. When start
        // equals end, only that instant matches.
        if (start.beforeOrEquals(end)) {
            return t.afterOrEquals(start) && t.beforeOrEquals(end);
        }
        return t.afterOrEquals(start) || t.beforeOrEquals(end);
    }

    /**
     * @param hms "HH:mm:ss" 或 "HH:mm"
     */
    public static Time valueOf(String hms) {
        // trim allows surrounding spaces. A part that is not a number makes Integer.parseInt throw
        // NumberFormatException.
        String[] parts = hms.trim().split(":");
        if (parts.length < 2 || parts.length > 3) {
            throw new IllegalArgumentException("时间格式应为HH:mm:ss:" + hms);
        }
        // Missing seconds default to 0, so "9:05" gives 09:05:00.
        int s = parts.length == 3 ? Integer.parseInt(parts[2]) : 0;
        return of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), s);
    }

    /**
     * @param hhmmss 如 "093000"
     */
    public static Time valueOfHHmmss(String hhmmss) {
        // Only the length is checked here; "09300a" still fails later in parseInt.
        if (hhmmss.length() != 6) {
            throw new IllegalArgumentException("时间格式应为HHmmss:" + hhmmss);
        }
        return of(Integer.parseInt(hhmmss.substring(0, 2)), Integer.parseInt(hhmmss.substring(2, 4)),
                Integer.parseInt(hhmmss.substring(4, 6)));
    }

    private static Time of(int h, int m, int s) {
        if (h < 0 || h > 23 || m < 0 || m > 59 || s < 0 || s > 59) {
            throw new IllegalArgumentException("非法时间:" + h + ":" + m + ":" + s);
        }
        // Milliseconds since midnight minus OFFSET put the clock time in the normalized range;
        // 09:30:00 gives 34200000 - 28800000 = 5400000.
        return new Time(((h * 60L + m) * 60L + s) * 1000L - OFFSET);
    }

    @Override
    public Time clone() {
        // Date.clone makes a shallow copy, and the covariant return type spares callers a cast.
        return (Time) super.clone();
    }

    /**
     * "HH:mm:ss"
     */
    @Override
    public String toString() {
        // Example: the value 5400000 is 34200 seconds past midnight and prints as 09:30:00.
        long s = millisOfDay() / 1000;
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
