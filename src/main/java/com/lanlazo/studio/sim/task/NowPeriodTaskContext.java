/*
 * Runs the task on the first call regardless of time. After that it runs again whenever nextDate
 * is at least expectPeriodMillis past the previous run. It never sets completed.
 */
package com.lanlazo.studio.sim.task;

import com.lanlazo.stp.market.Unit;
import com.lanlazo.stp.strategy.Task;

import java.util.Date;

public class NowPeriodTaskContext extends TaskContext {

    private long expectPeriodMillis;
    private Date lastExecuteDate;

    public NowPeriodTaskContext(Task task, String taskId,
                                long num, Unit unit) {
        super(task, taskId);

        if (num <= 0) {
            throw new IllegalArgumentException("num value is negative");
        }
        if (unit == null) {
            throw new NullPointerException();
        }
        // With num 3 and a unit whose getMillis() is 60000, the period is 180000 ms.
        this.expectPeriodMillis = num * unit.getMillis();
    }

    @Override
    protected boolean execute(Date nextDate) {
        // 说明还没有执行过
        if (lastExecuteDate == null) {
            return realExecute(nextDate);
        } else {
            // 说明已经执行过，这个时候，应该根据last执行的日期进行判断
            long sub = nextDate.getTime() - lastExecuteDate.getTime();
            // The gap is measured from the last actual run. With a 1000 ms period, a run at
            // 10:00:00.400 and a tick at 10:00:01.300 gives 900, which is skipped. A tick at
            // 10:00:01.450 gives 1050 and runs.
            if (sub >= expectPeriodMillis) {
                return realExecute(nextDate);
            }
        }
        return false;
    }

    private boolean realExecute(Date nextDate) {
        task.executeTask(taskId);
        // Storing the actual run time lets a late tick delay every later run.
        this.lastExecuteDate = nextDate;
        return true;
    }

    @Override
    public String toString() {
        return "NowPeriodTaskContext [taskId=" + taskId
                + ", expectPeriodMillis=" + expectPeriodMillis + "]";
    }

}
