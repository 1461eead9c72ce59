/*
 * Callback through which a receiver is handed each bar (candle) event.
 */
package com.lanlazo.stp.market;

/**
 * K线监听器
 */
public interface CandleListener {

    void onCandle(CandleEvent event);
}
