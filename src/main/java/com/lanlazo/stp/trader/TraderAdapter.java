package com.lanlazo.stp.trader;

/**
 * 交易者实现的基类。
 */
public abstract class TraderAdapter implements Trader {
}
