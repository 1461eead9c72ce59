/*
 * Issues primary keys from a single static counter shared by every caller.
 */
package com.lanlazo.studio.history.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 历史记录主键生成器.
 * <p>
 * 主键为毫秒时间乘以1000再加序号, 同一进程内严格递增(多线程安全), 不同次运行因时间不同而不重复
 * (每毫秒最多1000个).
 */
public class IdGenerator {

    private static final AtomicLong last = new AtomicLong();

    private IdGenerator() {
    }

    /**
     * 下一个主键
     */
    public static String nextId() {
        // Takes the larger of last+1 and the current milliseconds times 1000, and retries if
        // another thread moved last in between. For example, at 5 ms with last at 5000 it returns
        // 5001.
        while (true) {
            long prev = last.get();
            long next = Math.max(prev + 1, System.currentTimeMillis() * 1000L);
            if (last.compareAndSet(prev, next)) {
                return String.valueOf(next);
            }
        }
    }
}
