/*
 * Models one stretch of the day, trading or not, as a node in a doubly linked chain, and walks the
 * chain to do time arithmetic that counts only trading time. processBetween measures the trading
 * milliseconds between two times, while processAdd and processSub shift a time forward or back by
 * a trading-time step. All three keep their progress in a DateSource whose start time and
 * accumulated step change as each node hands off to its neighbour. Every hand-off dereferences the
 * neighbour, so the chain must be fully linked before any walk.
 */
package com.lanlazo.studio.chart.dto;

import com.lanlazo.stp.entity.Time;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 时标计算对象的判断节点
 */
public class SegementRange implements Comparable<SegementRange> {
    /**
     * These bounds are used to split a range that wraps past midnight into two same-day pieces,
     * and processBetween also compares against them.
     */
    private final static Time minOfDay = Time.valueOfHHmmss("000000");
    private final static Time maxOfDay = new Time(Time.MILLIS_16_HOURS - 1);

    /**
     * 节点起始时间
     */
    private Time start;
    /**
     * 节点结束时间
     */
    private Time end;

    /**
     * Length of the segment in milliseconds, wrapping through midnight: 21:00 to 02:30 gives 24h −
     * 18.5h = 5.5h.
     */
    private long lastTime;

    /**
     * 下一个连续节点
     */
    private SegementRange nextSegement;
    /**
     * 上一个连续节点
     */
    private SegementRange lastSegement;
    /**
     * 节点是否处在可交易时间内
     */
    private boolean isTrading;

    public SegementRange() {

    }

    public SegementRange(Time start, Time end, boolean isTrading) {
        this.isTrading = isTrading;
        this.start = start;
        this.end = end;
        if (end.before(start)) {
            lastTime = Time.MILLIS_A_DAY - (start.getTime() - end.getTime());
        } else {
            lastTime = end.getTime() - start.getTime();
        }
    }

    public Time getStart() {
        return start;
    }

    public void setStart(Time start) {
        this.start = start;
    }

    public Time getEnd() {
        return end;
    }

    public void setEnd(Time end) {
        this.end = end;
        // Only the first end that is set computes lastTime, so start must already be set; later
        // calls change end but keep the old length.
        if (lastTime == 0) {
            if (end.before(start)) {
                lastTime = Time.MILLIS_A_DAY - (start.getTime() - end.getTime());
            } else {
                lastTime = end.getTime() - start.getTime();
            }
        }
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setNextSegement(SegementRange nextSegement) {
        this.nextSegement = nextSegement;
    }

    public void setLastSegement(SegementRange lastSegement) {
        this.lastSegement = lastSegement;
    }

    public SegementRange getNextSegement() {
        return nextSegement;
    }

    public SegementRange getLastSegement() {
        return lastSegement;
    }

    /**
     * 对开始日期、结束日期 进行毫秒数校正重新计算
     *
     * @param extSource 计算时间范围对象
     */
    public long processBetween(DateSource extSource) {
        // The end lies beyond this node, so the walk counts this node's remaining trading time
        // plus one millisecond and then continues from the next node's start. For example, with
        // trading nodes 09:00–10:15 and 10:30–11:30, start 10:00 and end 10:45, it adds 15 min + 1
        // ms here and 15 min in the next node, 30 min + 1 ms in total.
        if (!this.inSegement(extSource.getEndTime())) {
            if (isTrading) {
                extSource.betweenSetpAdd(timeBetween(extSource.getStartTime(), end) + 1);
            }
            extSource.setStartTime(this.getNextSegement().getStart());
            return this.getNextSegement().processBetween(extSource);
        } else {
            // The end falls inside this node but is earlier than the start, so the span wraps; a
            // non-trading node stops here with the total so far.
            if (extSource.getEndTime().before(extSource.getStartTime())) {//结束时间小于开始时间
                if (!isTrading) {
                    return extSource.getBetweenStep();
                }
                if (extSource.getEndTime().before(minOfDay) || !extSource.getStartTime().before(maxOfDay)) {
                    extSource.betweenSetpAdd(timeBetween(extSource.getStartTime(), end) + 1);
                    extSource.setStartTime(this.getNextSegement().getStart());
                    return this.getNextSegement().processBetween(extSource);
                }
            }
            if (isTrading) {
                extSource.betweenSetpAdd(timeBetween(extSource.getStartTime(), extSource.getEndTime()));
            }
            return extSource.getBetweenStep();
        }
    }

    /**
     * Forward distance from start to end, wrapping through midnight when end is earlier.
     */
    private long timeBetween(Time start, Time end) {
        if (start.beforeOrEquals(end)) {
            return end.getTime() - start.getTime();
        } else {
            return Time.MILLIS_A_DAY - (start.getTime() - end.getTime());
        }
    }


    /**
     * 对J秒进行增加
     */
    public long processAdd(DateSource extSource) {
        if (!isTrading) {//当前时间点是否不在交易时间内则跳过
            extSource.setStartTime(this.getNextSegement().getStart());
            return this.getNextSegement().processAdd(extSource);
        } else {
            long time = timeBetween(extSource.getStartTime(), end);
            // For example, with node 09:00–10:15, start 10:00 and step 30 min, the 15 min left
            // here falls short. Those 15 min are banked and the walk resumes at the next node's
            // start, say 10:30, which returns 10:30 + (30 − 15) = 10:45.
            if (time + extSource.getBetweenStep() >= extSource.getAbsSetp()) {//判断是否当前的时间节点间隔是否满足要求，不满足则跳到下一个节点
                return extSource.getStartTime().getTime() + (extSource.getAbsSetp() - extSource.getBetweenStep());
            } else {
                extSource.betweenSetpAdd(time);
                extSource.setStartTime(this.getNextSegement().getStart());
                return this.getNextSegement().processAdd(extSource);
            }
        }
    }

    /**
     * 对J秒进行减少
     */
    public long processSub(DateSource extSource) {
        if (!isTrading) {
            extSource.setStartTime(this.getLastSegement().getEnd());
            return this.getLastSegement().processSub(extSource);
        } else {
            // Mirrors processAdd but walks backwards: it measures from the node's start to the
            // current time. On a shortfall it banks that time plus one millisecond and resumes at
            // the previous node's end.
            long time = timeBetween(start, extSource.getStartTime());
            if (time + extSource.getBetweenStep() >= extSource.getAbsSetp()) {
                return extSource.getStartTime().getTime() - (extSource.getAbsSetp() - extSource.getBetweenStep());
            } else {
                extSource.betweenSetpAdd(time + 1);
                extSource.setStartTime(this.getLastSegement().getEnd());
                return this.getLastSegement().processSub(extSource);
            }
        }
    }

    /**
     * 判断时间范围在、否在当前连续节点中
     *
     * @param date 需要判断的时间范围
     */
    public boolean inSegement(Date date) {
        Time trade = new Time(date);
        return Time.between(start, end, trade);
    }

    /**
     * 根据事件范围查找其处于的连续节点
     */
    public SegementRange find(Date date) {
        // Some node reachable through nextSegement must cover the date, because the search only
        // moves forward.
        if (inSegement(date))
            return this;
        return this.getNextSegement().find(date);
    }

    public boolean isTrading() {
        return isTrading;
    }

    public void setTrading(boolean isTrading) {
        this.isTrading = isTrading;
    }

    /**
     * 获取非交易时间的连续节点
     */
    public List<SegementRange> getExceptionSegements() {
        // Trading nodes give null, not an empty list; a wrapping range such as 21:00–02:30 is
        // split into start..maxOfDay and minOfDay..end.
        if (isTrading) {
            return null;
        }
        List<SegementRange> list = new ArrayList<SegementRange>();
        if (end.afterOrEquals(start)) {
            // The pieces are new unlinked nodes with cloned times, and their isTrading stays
            // false.
            SegementRange s = new SegementRange();
            Time tempStart = start.clone();
            Time tempEnd = end.clone();
            s.setStart(tempStart);
            s.setEnd(tempEnd);
            list.add(s);
        } else {
            SegementRange minToStart = new SegementRange();
            minToStart.setStart(start.clone());
            minToStart.setEnd(maxOfDay.clone());
            list.add(minToStart);
            SegementRange minToend = new SegementRange();
            minToend.setStart(minOfDay.clone());
            minToend.setEnd(end.clone());
            list.add(minToend);
        }
        return list;
    }


    @Override
    public String toString() {
        return "[start=" + start + ",end=" + end + ",trade=" + isTrading + "]";
    }

    /**
     * Orders by start time only, so nodes with equal starts compare as equal.
     */
    public int compareTo(SegementRange o) {
        return start.compareTo(o.getStart());
    }

}
