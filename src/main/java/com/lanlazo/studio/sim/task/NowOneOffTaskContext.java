/*
 * Runs the task on its first tryExecute whatever the time, then sets completed so
 * TaskContext.tryExecute refuses every later call.
 */
package com.lanlazo.studio.sim.task;

import com.lanlazo.stp.strategy.Task;

import java.util.Date;

public class NowOneOffTaskContext extends TaskContext {

    public NowOneOffTaskContext(Task task, String taskId) {
        super(task, taskId);
    }

    @Override
    protected boolean execute(Date nextDate) {

        task.executeTask(taskId);
        completed = true;
        return true;
    }

    @Override
    public String toString() {
        return "NowOneOffTaskContext [taskId=" + taskId + ", completed="
                + completed + "]";
    }

}
