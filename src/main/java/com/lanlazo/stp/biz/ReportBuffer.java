package com.lanlazo.stp.biz;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 报告消息的静态缓冲队列，由历史记录分发器(StudioHistoryDispatcher)取出处理。
 */
public final class ReportBuffer {

    private static final BlockingQueue<ReportEntity> queue = new LinkedBlockingQueue<ReportEntity>();

    private ReportBuffer() {
    }

    public static void put(ReportEntity report) throws InterruptedException {
        queue.put(report);
    }

    /**
     * 取出一条消息，队列为空时阻塞。
     */
    public static ReportEntity take() throws InterruptedException {
        return queue.take();
    }
}
