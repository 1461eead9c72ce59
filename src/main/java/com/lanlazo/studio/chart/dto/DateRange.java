/*
 * Keeps a chart's visible time window as two dates and exposes their millisecond values as doubles
 * for axis math.
 */
package com.lanlazo.studio.chart.dto;

import java.util.Date;

/**
 * 图表的时间范围
 */
public class DateRange implements Cloneable {

    /**
     * Both dates are null after the no-argument constructor, so getDoubleStart and getDoubleEnd
     * throw NullPointerException until the dates are set.
     */
    private Date start;
    private Date end;

    public DateRange() {
    }

    public Date getStart() {
        return start;
    }

    /**
     * Unlike update, the setters keep the caller's Date object itself, so later changes to that
     * object show in this range.
     */
    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    /**
     * 开始时间(毫秒)
     */
    public double getDoubleStart() {
        return start.getTime();
    }

    /**
     * 结束时间(毫秒)
     */
    public double getDoubleEnd() {
        return end.getTime();
    }

    /**
     * 更新范围; 保存日期的副本, 调用者之后改动传入的日期不影响本范围
     */
    public void update(Date start, Date end) {
        this.start = new Date(start.getTime());
        this.end = new Date(end.getTime());
    }

    /**
     * 深拷贝, 日期也复制
     */
    @Override
    public DateRange clone() {
        DateRange range = new DateRange();
        range.start = start == null ? null : new Date(start.getTime());
        range.end = end == null ? null : new Date(end.getTime());
        return range;
    }

    @Override
    public String toString() {
        return "DateRange [start=" + start + ", end=" + end + "]";
    }
}
