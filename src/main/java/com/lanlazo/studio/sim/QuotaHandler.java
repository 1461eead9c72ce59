/*
 * Callbacks for candle bars and market data per contract, with separate hooks for the first and
 * last market updates.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.MD;

/**
 * 行情与K线回调处理器
 *
 */
public interface QuotaHandler {
	void onCandle(Bar candle, String contract);
	void onFirstMarket(MD market, String contract);
    void onLastMarket(MD market, String contract);
    void onMarket(MD market, String contract);
}
