/*
 * Splits a count of trading seconds into whole trading days of a given length, plus the leftover
 * hours, minutes and seconds. The split is computed once in the constructor and rendered by
 * toString.
 */
package com.lanlazo.stp.util;

/**
 * 以交易日为"天"的时长: 天数 = 总秒数 / 每交易日秒数, 余数分为时、分、秒
 */
public class TimeInterval {

    private final long day;
    private final long hour;
    private final long minute;
    private final long second;

    /**
     * @param secondsPerDay 每个交易日的交易秒数
     * @param totalSeconds 总交易秒数
     */
    public TimeInterval(long secondsPerDay, long totalSeconds) {
        // secondsPerDay must be nonzero. Trace with 14400 seconds per day and a total of 36400: 2
        // days, rest 7600, which gives 2 hours, 6 minutes and 40 seconds.
        this.day = totalSeconds / secondsPerDay;
        long rest = totalSeconds % secondsPerDay;
        this.hour = rest / 3600;
        this.minute = rest % 3600 / 60;
        this.second = rest % 60;
    }

    public long getDay() {
        return day;
    }

    public long getHour() {
        return hour;
    }

    public long getMinute() {
        return minute;
    }

    public long getSecond() {
        return second;
    }

    /**
     * 如 "2天2小时6分40秒", 省略开头为0的单位; 0时长为 "0秒"
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (day != 0) sb.append(day).append("天");
        // Once a larger unit has been printed, the smaller ones are printed even when zero, e.g.
        // "1天0小时0分5秒".
        if (sb.length() > 0 || hour != 0) sb.append(hour).append("小时");
        if (sb.length() > 0 || minute != 0) sb.append(minute).append("分");
        sb.append(second).append("秒");
        return sb.toString();
    }
}
