package com.lanlazo.stp.strategy;

/**
 * 定时任务的执行回调。
 */
public interface Task {

    /**
     * 执行以 taskId 注册的任务
     */
    void executeTask(String taskId);
}
