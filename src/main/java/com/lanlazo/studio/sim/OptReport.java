package com.lanlazo.studio.sim;

import com.lanlazo.trading.hedge.result.entity.TradeResult;

import java.util.Map;

/**
 * 优化报告，即一次执行结果
 *
 */
public interface OptReport extends Comparable<OptReport> {
    /**
     * 获取执行序号
     * @return 执行序号
     */
    int sequence();
    /**
     * 获取策略ID
     * @return 策略ID
     */
    String strategyId();
    /**
     * 获取合约列表
     * @return 合约列表
     */
    String[] contractCodes();
    /**
     * 获取所有参数设置
     * @return 所有参数设置
     */
    Map<String, Object> params();
    /**
     * 获取交易结果
     * @return 交易结果
     */
    TradeResult tradeResult();
}
