/*
 * Order states, each with a one-character code, plus a check that groups the terminal ones.
 */
package com.lanlazo.stp.trader;

/**
 * 报单状态，编号与历史表中的状态编号一致（见 HisConstants）。
 */
public enum OrderStatus {

    /** 全部成交 */
    FILLED("0"),
    /** 部分成交，队列中 */
    PARTIAL("1"),
    /** 未成交，队列中 */
    PLACED("3"),
    /** 已撤销 */
    CANCELED("5"),
    /** 未知（尚未收到回报） */
    UNKNOWN("a"),
    /** 已触发 */
    TRIGGERED("c"),
    /** 报单错误 */
    ERROR("z");

    /**
     * Code returned by getId, for instance "5" for CANCELED.
     */
    private final String id;

    private OrderStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * 是否为终结状态：全成、已撤或错误。
     */
    public boolean isFinished() {
        // PLACED, PARTIAL, UNKNOWN and TRIGGERED all return false.
        return this == FILLED || this == CANCELED || this == ERROR;
    }
}
