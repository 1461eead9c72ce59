/*
 * Holds one process-wide pool of two daemon threads and exposes fixed-delay scheduling on it.
 */
package com.lanlazo.stp.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 共享的定时任务调度器, 使用守护线程(不阻止JVM退出)
 */
public final class Scheduler {

    /**
     * Both threads carry the name "stp-scheduler", which does not tell them apart in thread dumps.
     */
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "stp-scheduler");
            t.setDaemon(true);
            return t;
        }
    });

    private Scheduler() {
    }

    public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, long initialDelay, long delay, TimeUnit unit) {
        // The delay runs from the end of one run to the start of the next; a task that throws is
        // not run again.
        return executor.scheduleWithFixedDelay(task, initialDelay, delay, unit);
    }
}
