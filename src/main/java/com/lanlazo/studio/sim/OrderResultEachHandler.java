/*
 * Hooks a caller can run before and after handling each order event.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.stp.trader.OrderEvent;

/**
 * 在on函数前后回调处理器
 *
 */
public interface OrderResultEachHandler {
	void beforeOn(OrderEvent trader);
	void afterOn(OrderEvent trader);
}
