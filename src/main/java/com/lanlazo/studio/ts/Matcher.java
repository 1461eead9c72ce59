package com.lanlazo.studio.ts;

import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.trader.Order;
import com.lanlazo.stp.trader.OrderResult;

import java.util.List;

/**
 * 撮合程序 处理订单之间的撮合 也处理行情的变化
 *
 */
public interface Matcher {

	/**
	 * 行情变化派发
	 *
	 * @param tick
	 */
	public List<OrderResult> marketChange(MD tick);

	/**
	 * 报单
	 *
	 * @param order
	 */
	List<OrderResult> placeOrder(Order order);

	/**
	 * 撤单
	 *
	 * @param orderId
	 */
	List<OrderResult> cancelOrder(String orderId);

	/**
	 * 是否忽略量
	 *
	 * @param ignoreVol
	 */
	void setIgnoreVol(boolean ignoreVol);

	/**
	 * 是否市价模式
	 *
	 * @param market
	 */
	void setMarketMode(boolean market);

	/**
	 * 是否立即模式  立即成交
	 *
	 * @param immediate
	 */
	void setImmediateMode(boolean immediate);

}
