/*
 * Immutable start and end of a trading session. An end earlier than the start marks a session that
 * crosses midnight.
 */
package com.lanlazo.stp.entity;

/**
 * 一段交易时间; 夜盘跨午夜时 end 早于 start
 */
public class TimeRange {

    private final Time start;

    private final Time end;

    public TimeRange(Time start, Time end) {
        this.start = start;
        this.end = end;
    }

    public Time getStart() {
        return start;
    }

    public Time getEnd() {
        return end;
    }

    /**
     * 时长(毫秒)
     */
    long getMillis() {
        // floorMod keeps a midnight-crossing length positive: 21:00-02:30 gives 19800000 ms (5.5
        // hours). Equal ends give 0.
        return Math.floorMod(end.getTime() - start.getTime(), Time.MILLIS_A_DAY);
    }

    @Override
    public String toString() {
        return start + "-" + end;
    }
}
