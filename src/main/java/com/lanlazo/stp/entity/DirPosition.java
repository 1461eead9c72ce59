/*
 * Groups one contract's positions keyed by direction (1 long, -1 short). The LinkedHashMap makes
 * iteration and toString follow insertion order.
 */
package com.lanlazo.stp.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个合约的全部持仓, 按方向(1 多, -1 空)存放
 */
public class DirPosition {

    private final Contract contract;

    private final Map<Integer, Position> positionMap = new LinkedHashMap<Integer, Position>();

    public DirPosition(Contract contract) {
        this.contract = contract;
    }

    public Contract getContract() {
        return contract;
    }

    /**
     * Returns the live map itself, so callers add, replace or remove Position entries through it.
     */
    public Map<Integer, Position> getPositionMap() {
        return positionMap;
    }

    @Override
    public String toString() {
        return contract + positionMap.values().toString();
    }
}
