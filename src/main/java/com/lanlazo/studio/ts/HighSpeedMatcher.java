/*
 * Simulates exchange matching. Placed orders are matched against resting orders on the opposite
 * side, and each market tick fills resting orders against the last price and the depth levels;
 * every status change, fill and cancel comes back as an OrderResult list. The synchronized entry
 * points share per-contract maps, and a contract's last tick gives both the reference price for
 * new orders and the traded-volume budget. The ignoreVol, marketMode and immediateMode flags
 * choose unlimited fills, last-price pricing, and orders that never rest. A status result always
 * precedes its deal result.
 */
package com.lanlazo.studio.ts;

import com.lanlazo.stp.market.DepthMDItem;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.trader.Order;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderContext;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderResult;
import com.lanlazo.stp.trader.OrderStatus;
import com.lanlazo.stp.trader.OrderStatusResult;
import com.lanlazo.stp.util.TreeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 撮合程序 处理订单之间的撮合 也处理行情的变化
 *
 * 内部原理： 1，行情变化，首先尝试匹配反向并且自身价格（方向！！）较优的队列 2，下单 直接进入反向并且自身价格较优的队列
 */
@Deprecated
public class HighSpeedMatcher implements Matcher {

	private static Log log = LogFactory.getLog(HighSpeedMatcher.class);

	/**
	 * Static, so result, order-system and deal ids are unique across every matcher instance in the
	 * JVM.
	 */
	private static final AtomicInteger ID = new AtomicInteger();

	/**
	 * Last tick per contract code; marketChange reads the previous entry to measure traded volume
	 * before replacing it, and placeOrder uses it as the current quote.
	 */
	private final Map<String, MD> markets = new HashMap<String, MD>();

	/**
	 * Resting orders per contract code, then per direction key 1 or -1, each queue created on the
	 * first order of that contract and direction.
	 */
	private final Map<String, Map<Integer, TreeList<OrderContext>>> orders = new HashMap<String, Map<Integer, TreeList<OrderContext>>>();

	/**
	 * Every order ever placed, keyed by local ID and never removed, so a local ID can be used once
	 * only and cancelOrder can still answer for orders no longer queued.
	 */
	private final Map<String, OrderContext> allOrders = new HashMap<String, OrderContext>();

	/** 市价模式 */
	private boolean marketMode;

	/** 立即成交模式  不挂单 */
	private boolean immediateMode;

	/** 忽略量  以特别快的速度撮合 */
	private boolean ignoreVol;

	/** 可成交量 */
	private int availVol = 0;

	/** 各合约可成交量 */
	private final Map<String, Integer> availVols = new HashMap<String, Integer>();

	/**
	 * Traded volume since the previous tick of the same contract becomes availVol; e.g. latestVol
	 * rising from 1200 to 1250 gives 50, while a contract's first tick or a flat or falling
	 * latestVol gives 0.
	 */
	@Override
	public synchronized List<OrderResult> marketChange(MD tick) {
		// 思路：使用新行情与上一笔行情的latestVol相减得出可成交量
		// 1,行情变化，首先尝试匹配反向并且自身价格（方向！！）较优的队列
		List<OrderResult> results = new ArrayList<OrderResult>();
		Map<Integer, TreeList<OrderContext>> commandQueue = orders.get(tick.getContractCode());
		MD preFeed = markets.get(tick.getContractCode());
		availVol = 0;
		if (preFeed != null) {
			if (tick.getLatestVol() > preFeed.getLatestVol()) {
				availVol = tick.getLatestVol() - preFeed.getLatestVol();
			}
		}

		// With no order ever placed for this contract nothing is matched, but the tick is still
		// stored below.
		if (commandQueue != null) {
			TreeList<OrderContext> longQ = commandQueue.get(1);
			TreeList<OrderContext> shortQ = commandQueue.get(-1);

			// Without volume limits, each leading order that crosses is filled in full at its own
			// price.
			if (ignoreVol) {

				tryDealAll(longQ, tick.getLatestPrice(), results);

				tryDealAll(shortQ, tick.getLatestPrice(), results);

				// 和市场一方撮合直到按照市场报价不能成交为止
				DepthMDItem[] askDepthMD = tick.getL2MDAskArray();
				DepthMDItem[] bidDepthMD = tick.getL2MDBidArray();
				boolean askDone = true;
				boolean bidDone = true;
				int i = 0;
				// Ask and bid levels are walked together by index; each side stops on its own at
				// the first level with positive volume that yields no fill, and zero-volume levels
				// are skipped without stopping that side.
				int len = Math.max(askDepthMD.length, bidDepthMD.length);
				while (i < len) {
					if (askDone && i < askDepthMD.length) {
						if (askDepthMD[i].getVol() > 0) {
							// Long orders match ask prices: a buy at 101 fills against an ask of
							// 100.5 because 1*101 >= 1*100.5.
							List<DealResult> r = tryDealAll(longQ, askDepthMD[i].getPrice(), results);
							if (r.isEmpty()) {
								askDone = false;
							}
						}
					}
					if (bidDone && (i < bidDepthMD.length)) {
						if (bidDepthMD[i].getVol() > 0) {
							// Short orders match bid prices: with direction -1, a sell at 99 fills
							// against a bid of 99.5 because -99 >= -99.5.
							List<DealResult> r = tryDealAll(shortQ, bidDepthMD[i].getPrice(), results);
							if (r.isEmpty()) {
								bidDone = false;
							}
						}
					}

					if ((!askDone) && (!bidDone)) {
						break;
					}

					i++;
				}

			} else {
				// Fills at the last price are capped by availVol and priced at each order's own
				// input price, since usingMidPrice is false.
				double price = tick.getLatestPrice();
				List<DealResult> r = tryDeal(longQ, price, availVol, false, tick, results);
				// Long fills come out of availVol before the short queue is tried; e.g. 50 traded
				// with 30 filled long leaves 20 for shorts.
				for (DealResult res : r) {
					availVol -= res.getVol();
				}
				r = tryDeal(shortQ, price, availVol, false, tick, results);

				// 和市场一方撮合直到按照市场报价不能成交为止
				DepthMDItem[] askDepthMD = tick.getL2MDAskArray();
				DepthMDItem[] bidDepthMD = tick.getL2MDBidArray();
				boolean askDone = true;
				boolean bidDone = true;
				int i = 0;
				int len = Math.max(askDepthMD.length, bidDepthMD.length);
				while (i < len) {
					if (askDone && i < askDepthMD.length) {
						if (askDepthMD[i].getVol() > 0) {
							// Each depth level caps fills by its own volume, independent of
							// availVol.
							r = tryDeal(longQ, askDepthMD[i].getPrice(), askDepthMD[i].getVol(), false, tick, results);
							if (r.isEmpty()) {
								askDone = false;
							}
						}
					}
					if (bidDone && (i < bidDepthMD.length)) {
						if (bidDepthMD[i].getVol() > 0) {
							r = tryDeal(shortQ, bidDepthMD[i].getPrice(), bidDepthMD[i].getVol(), false, tick, results);
							if (r.isEmpty()) {
								bidDone = false;
							}
						}
					}

					if ((!askDone) && (!bidDone)) {
						break;
					}

					i++;
				}
			}
		}

		// The remaining budget is kept per contract for immediate-mode orders, and this tick
		// becomes the previous one for the next call.
		availVols.put(tick.getContractCode(), availVol);
		markets.put(tick.getContractCode(), tick);
		return results;
	}

	/**
	 * 查找价格优于marketPrice的队列 并且完全成交
	 *
	 * @param longQ
	 * @param marketPrice
	 * @return
	 */
	private List<DealResult> tryDealAll(TreeList<OrderContext> longQ, double marketPrice, List<OrderResult> container) {
		// Fills each leading order that crosses marketPrice for its whole remaining volume at its
		// own price, ignoring volume, and stops at the first order that does not cross; a null
		// queue gives an empty list.
		List<DealResult> r = new ArrayList<DealResult>();
		if (longQ == null) {
			return r;
		}
		for (OrderContext context : longQ) {

			int sign = context.getOrder().getDirection();

			if (sign * context.getOrder().getInputPrice() >= sign * marketPrice) {
				// 成交  全部成交
				final double deal = context.getOrder().getInputPrice();
				final int cnt = context.getOrder().getInputVol() - context.getDealVol();
				r.add(new DealResult(deal, cnt));
				// The order is flagged canceled after filling, so a later cancelOrder answers with
				// an error instead of cancelling it.
				createAndAddStatusResult(context, null, OrderStatus.FILLED, container);
				createAndAddDealResult(context, deal, context.getOrder().getInputVol() - context.getDealVol(), container);
				context.setDealVol(context.getOrder().getInputVol());
				context.setCanceled(true);
				longQ.remove(context);
			} else {
				//不成交
				break;
			}

		}
		return r;
	}


	/**
	 * A reused local ID is rejected before anything is recorded. In immediate mode the order is
	 * settled at once against the last tick; otherwise it joins its side's queue and both queues
	 * of the contract are matched against each other.
	 */
	@Override
	public synchronized List<OrderResult> placeOrder(Order order) {
		log.info("收到报单请求:" + order);
		List<OrderResult> container = new ArrayList<OrderResult>();

		MD tick = markets.get(order.getContractCode());
		if (allOrders.containsKey(order.getLocalID())) {
			throw new IllegalArgumentException("报单编号重复:" + order.getLocalID());
		}
		OrderContext e = OrderContext.valueOf(order);
		allOrders.put(order.getLocalID(), e);

		// 2,下单 直接进入反向并且自身价格较优的队列 如果没有撮合成交则直接进入下单方队列
		// 报单并且触发
		createAndAddStatusResult(e, null, OrderStatus.TRIGGERED, container);
		// 返回报单编号
		createAndAddStatusResult(e, nextId(), OrderStatus.PLACED, container);

		//immediateMode 忽略单子队列(挂单队列)
		if (immediateMode) {
			// Immediate-mode orders are never queued, so only this call can fill them.
			tryDealImmediateMode(e, tick, container);
			return container;
		}

		Map<Integer, TreeList<OrderContext>> tree = orders.get(order.getContractCode());
		if (tree == null) {
			tree = new HashMap<Integer, TreeList<OrderContext>>();
			orders.put(order.getContractCode(), tree);
		}
		TreeList<OrderContext> q = tree.get(order.getDirection());
		if (q == null) {
			q = new TreeList<OrderContext>();
			tree.put(order.getDirection(), q);
		}
		q.add(e);

		// tick is null when no tick has arrived yet for this contract, which changes how the deal
		// price is chosen.
		tryDeal(tree.get(1), tree.get(-1), tick, container);

		return container;
	}

	/**
	 * 下单信号与行情价格比较  是否立即成交
	 *
	 * @param context
	 * @param tick
	 */
	private List<DealResult> tryDealImmediateMode(OrderContext context, MD tick, List<OrderResult> container) {
		// context.getOrder().getDirection()  方向 1 || -1
		List<DealResult> r = new ArrayList<DealResult>();
		int sign = context.getOrder().getDirection();
		// With no tick yet for the contract, the order is cancelled whole.
		if (tick != null && sign * context.getOrder().getInputPrice() >= sign * tick.getLatestPrice()) {
			double price = marketMode ? tick.getLatestPrice() : context.getOrder().getInputPrice(); // 市价/指定价成交
			Integer contractVol = availVols.get(context.getOrder().getContractCode());
			// The budget is what marketChange left, shared by all immediate orders until the next
			// tick. Example: availVols 30 and an order for 50 gives PARTIAL, a deal of 30, a
			// cancel of the remaining 20, and leaves 0.
			availVol = contractVol == null ? 0 : contractVol;
			//此次全部成交量  但受availVol限制
			int avaVol = Math.min(availVol, context.getOrder().getInputVol() - context.getDealVol());
			r.add(new DealResult(price, avaVol));
			// 成交 将队列信息更新 更新可用成交量
			context.setDealVol(context.getDealVol() + avaVol);
			availVol -= avaVol;
			availVols.put(context.getOrder().getContractCode(), availVol);
			if (context.getDealVol() < context.getOrder().getInputVol()) {
				//partial
				createAndAddStatusResult(context, null, OrderStatus.PARTIAL, container);
				createAndAddDealResult(context, price, avaVol, container);
				//partial
				createAndAddCancelResult(context, container);
			} else {
				//full
				createAndAddStatusResult(context, null, OrderStatus.FILLED, container);
				createAndAddDealResult(context, price, avaVol, container);
			}

		} else {
			//全部取消
			createAndAddCancelResult(context, container);
		}
		// Every path ends the order here, so cancelOrder later reports it as already finished.
		context.setCanceled(true);

		return r;
	}


	/**
	 * 尝试撮合
	 *
	 * @param shortQ
	 * @param longQ
	 */
	private void tryDeal(TreeList<OrderContext> longQ, TreeList<OrderContext> shortQ, MD tick, List<OrderResult> container) {

		// Nothing to do unless both sides of the contract have resting orders.
		if (longQ == null || shortQ == null || longQ.size() <= 0 || shortQ.size() <= 0) {
			// 对抗队列不存在 或无 直接返回
			return;
		}

		// 单独处理队列
		for (OrderContext context : shortQ) {

			int require = context.getOrder().getInputVol() - context.getDealVol();
			// Each short order takes up to its remaining volume from long orders priced at or
			// above its own price.
			List<DealResult> dealResults = tryDeal(longQ, context.getOrder().getInputPrice(), require, true, tick, container);
			int dealed = 0;
			for (DealResult r : dealResults) {
				dealed += r.getVol();
				// Fills are capped at require, so only the last one can reach it. Example: a short
				// of 10 against longs of 4 and 6 gets PARTIAL with 4, then FILLED with 6, and
				// leaves the queue.
				if (dealed >= require) {
					createAndAddStatusResult(context, null, OrderStatus.FILLED, container);
					createAndAddDealResult(context, r.getPrice(), r.getVol(), container);
					shortQ.remove(context);
					break;
				}
				createAndAddStatusResult(context, null, OrderStatus.PARTIAL, container);
				createAndAddDealResult(context, r.getPrice(), r.getVol(), container);
			}
			context.setDealVol(context.getDealVol() + dealed);
		}

	}

	/**
	 * 帮我成交vol个委托
	 *
	 * @param longQ
	 * @param marketPrice
	 * @param vol
	 * @param usingMidPrice
	 * @param tick          用于防止因为深度行情和及时成交带来的冲突导致的无法成交
	 * @return
	 */
	private List<DealResult> tryDeal(TreeList<OrderContext> longQ, double marketPrice, int vol, boolean usingMidPrice, MD tick,
			List<OrderResult> container) {
		// Fills orders in iteration order, each taking min(vol, its remaining volume), until vol
		// runs out or an order fails to cross. A null queue or vol <= 0 gives an empty list, which
		// marketChange reads as that depth side being done.
		List<DealResult> r = new ArrayList<DealResult>();
		if (longQ == null || vol <= 0) {
			return r;
		}
		for (OrderContext context : longQ) {
			int sign = context.getOrder().getDirection();
			if (sign * context.getOrder().getInputPrice() >= sign * marketPrice) {
				// 成交
				double deal = -1;
				if (usingMidPrice && tick != null) {
					// marketMode prices at the last price; otherwise the median of long price,
					// short price and last price is used, e.g. 101, 99, 100.5 gives 100.5, and a
					// last price of 102 gives 101.
					deal = marketMode ? tick.getLatestPrice() : midPrice(context.getOrder().getInputPrice(), marketPrice, tick.getLatestPrice());
				} else {
					deal = context.getOrder().getInputPrice();
				}
				final int cnt = Math.min(vol, context.getOrder().getInputVol() - context.getDealVol());
				r.add(new DealResult(deal, cnt));
				context.setDealVol(context.getDealVol() + cnt);
				vol -= cnt;

				// Fully filled orders leave the queue but are not flagged canceled; cancelOrder
				// tells them apart by dealt volume.
				if (context.getDealVol() < context.getOrder().getInputVol()) {
					//partial
					createAndAddStatusResult(context, null, OrderStatus.PARTIAL, container);
				} else {
					//full
					createAndAddStatusResult(context, null, OrderStatus.FILLED, container);
					longQ.remove(context);
				}
				createAndAddDealResult(context, deal, cnt, container);

				if (vol <= 0) {
					break;
				}
			} else {
				break;
			}
		}
		return r;
	}

	/**
	 * 撤单
	 *
	 * @param orderId
	 */
	@Override
	public synchronized List<OrderResult> cancelOrder(String orderId) {
		log.info("收到撤单请求:" + orderId);
		List<OrderResult> container = new ArrayList<OrderResult>();

		// Unknown IDs, orders flagged canceled and fully dealt orders each get one error result;
		// any other order gets a status and a cancel for its undealt remainder and is flagged
		// canceled.
		OrderContext filled = allOrders.get(orderId);
		if (filled == null) {
			createAndAddErrorResult(orderId, "25", "综合交易平台：撤单找不到相应报单", container);
		} else if (filled.isCanceled()) {
			createAndAddErrorResult(filled.getOrder().getLocalID(), "26", "综合交易平台：报单已全成交或已撤销，不能再撤", container);
		} else {
			if (filled.getDealVol() < filled.getOrder().getInputVol()) {
				// E.g. 3 of 10 dealt reports PARTIAL, then a cancel with dealt volume 3 and
				// remainder 7.
				createAndAddStatusResult(filled, null, filled.getDealVol() > 0 ? OrderStatus.PARTIAL : OrderStatus.PLACED, container);
				createAndAddCancelResult(filled, container);
				filled.setCanceled(true);
			} else {
				createAndAddErrorResult(filled.getOrder().getLocalID(), "26", "综合交易平台：报单已全成交或已撤销，不能再撤", container);
			}
		}
		// Every known order is taken out of its queue, even on the error paths.
		if (filled != null) {
			removeFromQueue(filled);
		}
		return container;
	}

	/**
	 * 将context从队列中移除
	 *
	 * @param context
	 */
	private void removeFromQueue(OrderContext context) {
		// Returns quietly when the contract or direction has no queue.
		Map<Integer, TreeList<OrderContext>> tree = orders.get(context.getOrder().getContractCode());
		if (tree == null) {
			return;
		}
		TreeList<OrderContext> q = tree.get(context.getOrder().getDirection());
		if (q == null) {
			return;
		}
		q.remove(context);
	}

	private OrderStatusResult createAndAddStatusResult(OrderContext context, String orderSysID, OrderStatus orderStatus,
			List<OrderResult> container) {
		// The first non-null orderSysID sticks: the TRIGGERED call in placeOrder passes null and
		// leaves it unset, and the PLACED call then sets it.
		if (context.getOrderSysID() == null) {
			//也只有PLACED时修改orderSysID
			context.setOrderSysID(orderSysID);
		}
		OrderStatusResult rtn = new OrderStatusResult();
		rtn.setId(nextId());
		rtn.setLocalID(context.getOrder().getLocalID());
		rtn.setOrderSysID(context.getOrderSysID());
		rtn.setOrderStatus(orderStatus);
		log.info("生成回报:" + rtn);
		container.add(rtn);
		return rtn;
	}

	private OrderCancelResult createAndAddCancelResult(OrderContext context, List<OrderResult> container) {
		OrderCancelResult rtn = new OrderCancelResult();
		rtn.setId(nextId());
		rtn.setLocalID(context.getOrder().getLocalID());
		rtn.setDealVol(context.getDealVol());
		rtn.setRemainderVol(context.getOrder().getInputVol() - context.getDealVol());
		log.info("生成回报:" + rtn);
		container.add(rtn);
		return rtn;
	}

	private OrderErrorResult createAndAddErrorResult(String localID, String errorID, String errorMsg, List<OrderResult> container) {
		OrderErrorResult rtn = new OrderErrorResult();
		rtn.setId(nextId());
		rtn.setLocalID(localID);
		rtn.setErrorID(errorID);
		rtn.setErrorMsg(errorMsg);
		log.info("生成回报:" + rtn);
		container.add(rtn);
		return rtn;
	}

	private OrderDealResult createAndAddDealResult(OrderContext context, double dealPrice, int dealVol, List<OrderResult> container) {
		OrderDealResult rtn = new OrderDealResult();
		rtn.setId(nextId());
		rtn.setLocalID(context.getOrder().getLocalID());
		rtn.setContractCode(context.getOrder().getContractCode());
		rtn.setDirection(context.getOrder().getDirection());
		rtn.setDealPrice(dealPrice);
		rtn.setDealVol(dealVol);
		// Each deal result uses two counter values, one as result id and one as deal ID.
		rtn.setDealID(nextId());
		rtn.setOrderSysID(context.getOrderSysID());
		log.info("生成回报:" + rtn);
		container.add(rtn);
		return rtn;
	}

	/**
	 * Median of three by sorting; e.g. 99, 101, 100.5 gives 100.5.
	 */
	private static double midPrice(double p1, double p2, double p3) {
		double[] a = { p1, p2, p3 };
		Arrays.sort(a);
		return a[1];
	}

	private static String nextId() {
		return ID.incrementAndGet() + "";
	}

	/**
	 * marketMode changes prices only in immediate mode and order-to-order matching; fills on
	 * market ticks always use the order's own price.
	 */
	@Override
	public void setMarketMode(boolean marketMode) {
		this.marketMode = marketMode;
	}

	@Override
	public void setImmediateMode(boolean immediateMode) {
		this.immediateMode = immediateMode;
	}

	@Override
	public void setIgnoreVol(boolean ignoreVol) {
		this.ignoreVol = ignoreVol;
	}

}
