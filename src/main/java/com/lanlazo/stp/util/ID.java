/*
 * Generates request IDs from one process-wide counter.
 */
package com.lanlazo.stp.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 本JVM内唯一的编号
 */
public final class ID {

    private static final AtomicLong sequence = new AtomicLong();

    private ID() {
    }

    /**
     * 请求编号: 前缀 + 序号, 如 "hb1"
     */
    public static String nextRequestId(String prefix) {
        // The number is shared across prefixes: "hb" then "q" gives "hb1" then "q2".
        return prefix + sequence.incrementAndGet();
    }
}
