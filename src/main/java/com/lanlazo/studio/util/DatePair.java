/*
 * Immutable start/end pair used as a backtest window. Values compare by their millisecond times,
 * with nulls allowed, so a pair works as a map or set key.
 */
package com.lanlazo.studio.util;

import com.lanlazo.stp.util.StringUtil;

import java.util.Date;

/**
 * 回测时间窗口：起止时间
 * toString 的格式被 DFS 解析：DatePair[start=yyyy/MM/dd HH:mm:ss.SSS,end=yyyy/MM/dd HH:mm:ss.SSS]
 */
public class DatePair {

    private final Date start;

    private final Date end;

    public DatePair(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DatePair)) {
            return false;
        }
        DatePair p = (DatePair) o;
        // Null-safe comparison: two null sides match, a null and a non-null never do, and
        // otherwise the millisecond values must be equal.
        return (start == null ? p.start == null : p.start != null && start.getTime() == p.start.getTime())
                && (end == null ? p.end == null : p.end != null && end.getTime() == p.end.getTime());
    }

    @Override
    public int hashCode() {
        // Built only from the same millisecond values that equals compares, with null contributing
        // 0, so equal pairs hash alike.
        return (start == null ? 0 : Long.hashCode(start.getTime())) * 31 + (end == null ? 0 : Long.hashCode(end.getTime()));
    }

    @Override
    public String toString() {
        // A null side prints as the text null, e.g. DatePair[start=null,end=...].
        return "DatePair[start=" + format(start) + ",end=" + format(end) + "]";
    }

    private static String format(Date date) {
        // Uses the same pattern as QDUtil's time settings.
        return date == null ? null : StringUtil.date2string(date, "yyyy/MM/dd HH:mm:ss.SSS");
    }
}
