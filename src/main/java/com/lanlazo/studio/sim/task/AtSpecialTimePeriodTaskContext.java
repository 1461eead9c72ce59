/*
 * Runs a task for the first time once nextDate reaches expectTime, as compared by Time. After that
 * it runs again whenever at least expectPeriodMillis have passed since the last actual run. It
 * never marks itself completed.
 */
package com.lanlazo.studio.sim.task;

import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.market.Unit;
import com.lanlazo.stp.strategy.Task;
import com.lanlazo.stp.util.StringUtil;

import java.util.Date;

/**
 * 从指定时刻开始，按固定周期执行的任务
 *
 */
public class AtSpecialTimePeriodTaskContext extends TaskContext {

    private Date expectTime;
    private long expectPeriodMillis;
    /**
     * Null until the first run, which is what selects the expectTime check instead of the period
     * check.
     */
    private Date lastExecuteDate;

    public AtSpecialTimePeriodTaskContext(Task task, String taskId,
                                          Date expectTime, long num, Unit unit) {
        super(task, taskId);
        if (expectTime == null) {
            throw new NullPointerException();
        }
        // Rejects both zero and negative counts, so the period is never zero or negative from this
        // argument.
        if (num <= 0) {
            throw new IllegalArgumentException("num value is negative");
        }
        if (unit == null) {
            throw new NullPointerException();
        }
        this.expectTime = expectTime;
        // If unit.getMillis() returns 1000 and num is 5, the period is 5000 ms.
        this.expectPeriodMillis = num * unit.getMillis();
    }

    /**
     * Example with a 5000 ms period and a last run at 09:30:00.000: a tick at 09:30:04.999 gives
     * 4999 and returns false. A tick at 09:30:05.200 runs the task. The next run is then measured
     * from 09:30:05.200, not from the scheduled 09:30:05.
     */
    @Override
    protected boolean execute(Date nextDate) {
        // 说明还没有执行过
        if (lastExecuteDate == null) {
            Time t1 = new Time(nextDate);
            Time t2 = new Time(expectTime);
            if (t1.afterOrEquals(t2)) {
                return realExecute(nextDate);
            }
        } else {
            // 说明已经执行过，这个时候，应该根据last执行的日期进行判断
            long sub = nextDate.getTime() - lastExecuteDate.getTime();
            if (sub >= expectPeriodMillis) {
                return realExecute(nextDate);
            }
        }
        return false;
    }

    private boolean realExecute(Date nextDate) {
        task.executeTask(taskId);
        // Stores the actual tick time, not the ideal schedule, so late ticks shift every later
        // run.
        this.lastExecuteDate = nextDate;
        return true;
    }

    @Override
    public String toString() {
        return "AtSpecialTimePeriodTaskContext [taskId=" + taskId
                + ", expectTime=" + StringUtil.date2string(expectTime, "HH:mm:ss.SSS") + ", expectPeriodMillis=" + expectPeriodMillis + "]";
    }


}
