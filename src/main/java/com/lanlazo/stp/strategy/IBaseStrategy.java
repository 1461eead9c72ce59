/*
 * Read-only view of a strategy, exposing its ID, status, total closed profit in money and latest
 * market data.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.market.MD;

/**
 * 策略对外的只读视图，用于监听器和策略管理器。
 */
public interface IBaseStrategy {

    String getStrategyId();

    StrategyStatus getStrategyStatus();

    /**
     * @return 累计平仓盈亏(金额)
     */
    double getTotalExitProfitMoney();

    /**
     * @return 最后一条行情(任意合约)，尚无行情时为null
     */
    MD getLastMD();
}
