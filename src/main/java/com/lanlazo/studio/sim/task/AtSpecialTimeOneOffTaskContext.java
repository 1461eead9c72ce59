/*
 * Runs a task once when nextDate first reaches expectTime, as compared by Time. Each run is
 * recorded under nextDate's yyyyMMdd string. If daily is set, that record limits it to one run per
 * calendar day; otherwise the first run marks the context completed.
 */
package com.lanlazo.studio.sim.task;

import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.strategy.Task;
import com.lanlazo.stp.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 在指定时刻执行一次的任务，daily为true时每天执行一次
 *
 */
public class AtSpecialTimeOneOffTaskContext extends TaskContext {

    private Date expectTime;
    /**
     * Keyed by the day string of each run, so a second qualifying tick on the same day finds an
     * entry and is skipped.
     */
    private Map<String, Date> executedDates = new HashMap<>();

    private boolean daily;

    public AtSpecialTimeOneOffTaskContext(Task task, String taskId,
                                          Date expectTime, boolean daily) {
        super(task, taskId);
        if (expectTime == null) {
            throw new NullPointerException();
        }
        this.expectTime = expectTime;
        this.daily = daily;
    }

    /**
     * Example with expectTime 09:30:00 and daily set: a tick at 09:29:59 returns false. A tick at
     * 09:30:00.5 runs the task and records the day. Later ticks that day return false, and the
     * next day's first tick at or after 09:30 runs it again.
     */
    @Override
    protected boolean execute(Date nextDate) {
        String d = StringUtil.date2yyyyMMdd(nextDate);
        Date hasExecuteDate = executedDates.get(d);
        if (hasExecuteDate == null && afterOrEquals(nextDate, expectTime)) {
            task.executeTask(taskId);
            executedDates.put(d, nextDate);
            if (!daily) {
                completed = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Both values are wrapped in Time and compared by Time.afterOrEquals, so equality counts as
     * reached.
     */
    public static boolean afterOrEquals(Date date, Date time) {
        Time t1 = new Time(date);
        Time t2 = new Time(time);
        return t1.afterOrEquals(t2);
    }

    @Override
    public String toString() {
        return "AtSpecialTimeOneOffTaskContext [taskId=" + taskId
                + ", expectTime=" + StringUtil.date2string(expectTime, "HH:mm:ss.SSS") + "]";
    }

}
