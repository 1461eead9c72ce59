/*
 * Connection states of a trading counter, as reported by Trader.getCounterStatus.
 */
package com.lanlazo.stp.trader;

/**
 * 与交易柜台的连接状态。
 */
public enum CounterStatus {
    DISCONNECTED, CONNECTED, LOGGED_IN
}
