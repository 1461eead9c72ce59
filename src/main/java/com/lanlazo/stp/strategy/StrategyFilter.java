/*
 * Predicate used to select strategies; accept returns true to keep one.
 */
package com.lanlazo.stp.strategy;

/**
 * 查找策略时的过滤条件。
 */
public interface StrategyFilter {

    boolean accept(IBaseStrategy strategy);
}
