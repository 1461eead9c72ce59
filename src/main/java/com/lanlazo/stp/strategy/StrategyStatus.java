package com.lanlazo.stp.strategy;

/**
 * 策略状态，id 与 HisConstants 中的 STRATEGY_STATUS_* 一致。
 */
public enum StrategyStatus {

    /**
     * The ids are persisted and have gaps. Store getId(), never ordinal().
     */
    READY(1),
    CREATED(2),
    STARTED(4),
    DELETED(5),
    PAUSED(6),
    PAUSING(7),
    /** 已停止(HisConstants 中称 KILLED) */
    STOPPED(15);

    private final int id;

    private StrategyStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
