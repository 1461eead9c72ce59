/*
 * Calls a Runnable once, when nextDate reaches expectTime as compared by Time, and then marks the
 * context completed. The Task handed to the base class does nothing; it only satisfies
 * TaskContext's non-null check, because execute calls the Runnable directly.
 */
package com.lanlazo.studio.sim.task;

import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.strategy.Task;
import com.lanlazo.stp.util.StringUtil;

import java.util.Date;

/**
 * 在指定时刻执行一次Runnable的任务
 *
 */
public class RunnableTaskContext extends TaskContext {

    private Date expectTime;
    private Runnable runner;

    /**
     * One empty Task shared by every instance; executeTask is never used on this path.
     */
    private static Task task = new Task() {

        @Override
        public void executeTask(String taskId) {
        }
    };

    public RunnableTaskContext(Runnable runner, String taskId, Date expectTime) {
        super(task, taskId);
        this.runner = runner;
        if (expectTime == null) {
            throw new NullPointerException();
        }
        this.expectTime = expectTime;
    }

    @Override
    protected boolean execute(Date nextDate) {
        // On the first qualifying tick the Runnable runs and completed is set, so later ticks are
        // refused in tryExecute.
        if (afterOrEquals(nextDate, expectTime)) {
            log.info("任务执行:"+taskId);
            runner.run();
            completed = true;
            return true;
        }
        return false;
    }

    public static boolean afterOrEquals(Date date, Date time) {
        Time t1 = new Time(date);
        Time t2 = new Time(time);
        return t1.afterOrEquals(t2);
    }

    @Override
    public String toString() {
        return "CancelOrderAsynTaskContext [taskId=" + taskId
                + ", expectTime=" + StringUtil.date2string(expectTime, "HH:mm:ss.SSS") + "]";
    }
}
