/*
 * Implements every QuotaHandler callback as an empty method, so a subclass overrides only the
 * events it needs and ignores the rest.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.MD;

/**
 * QuotaHandler的adapter类
 *
 */
public class QuotaHandlerAdapter implements QuotaHandler {
	
	@Override
	public void onCandle(Bar candle, String contract) {
		
	}

	@Override
	public void onFirstMarket(MD market, String contract) {
		
	}

	@Override
	public void onLastMarket(MD market, String contract) {
		
	}

	@Override
	public void onMarket(MD market, String contract) {
		
	}

}
