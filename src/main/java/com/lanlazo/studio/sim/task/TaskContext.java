/*
 * Base for scheduled task contexts: tryExecute is the only caller of a subclass's
 * execute(nextDate). It refuses contexts that are completed or already running, and reports
 * whether the task ran on this tick. Subclasses decide timing and set completed themselves.
 */
package com.lanlazo.studio.sim.task;

import com.lanlazo.stp.strategy.Task;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class TaskContext {

    protected static final Log log = LogFactory.getLog(TaskContext.class);

    protected Task task;  // 执行任务的回调
    protected String taskId;  // 任务标识
    protected boolean completed;  // 为true，表示任务已完成
    // 正在执行中，防止重入
    protected boolean beginning;  // 为true，表示在执行当中

    /**
     * Both task and taskId are required; a null for either throws NullPointerException.
     */
    public TaskContext(Task task, String taskId) {
        if (task == null || taskId == null) {
            throw new NullPointerException();
        }
        this.task = task;
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Returns false without calling execute when the context is completed or already executing.
     * Otherwise it returns execute's answer, true only if the task actually ran.
     */
    public boolean tryExecute(Date nextDate) {
        // 任务已经完成，就不再执行了
        if (completed) {
            return false;
        }
        // 任务正在执行中，防止重入
        if (beginning) {
            return false;
        }
        beginning = true;
        boolean execute = execute(nextDate);
        beginning = false;
        return execute;
    }

    protected abstract boolean execute(Date nextDate);
}
