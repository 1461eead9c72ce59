/*
 * Routes proxied trader calls by method name and, for _waitUntilOrderFinished, runs a blocking,
 * single-threaded event loop in place of the call. The loop takes events from the shared events
 * queue until the OrderRelevant passed in reports that all of its results have returned. Market
 * data goes to the simulated trader for matching, then to pending tasks, then to the strategy
 * callbacks. Order results queued by the trader are dispatched to the strategy's trade manager.
 * Handled events are copied into tmpEvents. While a callback runs inside the loop, the recall flag
 * makes any _orderInsert call through this proxy throw OrderInRecallException, so orders placed
 * from a callback are dropped.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.stp.exception.OrderInRecallException;
import com.lanlazo.stp.exception.StrategyIllegalStateException;
import com.lanlazo.stp.market.CandleEvent;
import com.lanlazo.stp.market.Level2Event;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDEvent;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderEvent;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderResult;
import com.lanlazo.stp.trader.OrderStatusResult;
import com.lanlazo.studio.sim.task.TaskContext;
import com.lanlazo.studio.ts.SimTrader;

import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import net.sf.cglib.proxy.MethodProxy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 给交易类中方法调用的方法拦截器。
 */
public class TradeInterceptor extends BaseInterceptor {

	private static final Log log = LogFactory.getLog(TradeInterceptor.class);

	// 回调标识
	private boolean recall;

	public TradeInterceptor(SimTrader trader, BaseStrategy strategy, BlockingQueue<EventObject> events, BlockingQueue<EventObject> tmpEvents, Map<String, TaskContext> taskContexts) {
		super(trader, strategy, events, tmpEvents, taskContexts);
	}

	/**
	 * Only _waitUntilOrderFinished is replaced and only _orderInsert* calls can be refused.
	 * Cancels and every other method go straight to the superclass implementation.
	 */
	@Override
	public Object intercept0(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {
		String methodName = method.getName();
		if ("_waitUntilOrderFinished".equals(methodName)) {
			return interceptWaitUntilOrderFinished(obj, method, args, proxy, methodName);
		}
		else if (methodName.startsWith("_orderInsert")) {
			if (recall) {
				//抛出异常表明在onMD等回调中下单
				throw new OrderInRecallException();
			}
			return proxy.invokeSuper(obj, args);
		}
		else if (methodName.startsWith("orderCancel")) {
			return proxy.invokeSuper(obj, args);
		}
		else {
			return proxy.invokeSuper(obj, args);
		}
	}

	/**
	 * 等待订单结果全部返回。截获_waitUntilOrderFinished方法，做单线程处理。此方法会阻塞程序。
	 */
	private Object interceptWaitUntilOrderFinished(Object obj, Method method, Object[] args, MethodProxy proxy, String methodName) throws Throwable {
		// args[0] must be an OrderRelevant. Results already queued are dispatched first, so a
		// relevant whose results are all in can return without taking any event.
		OrderRelevant relevant = (OrderRelevant) args[0];
		// 处理未处理的报单结果
		forEachTraderEvents();
		while (!relevant.allResultReturned()) {
			// take() blocks until an event arrives, so the calling thread stays here until results
			// return or a FinishedEvent comes.
			EventObject event = events.take();
			// 行情变更时，尝试执行任务，并将行情传给strategy子类。
			if (event instanceof MDEvent) {
				MDEvent mdEvent = (MDEvent) event;
				MD md = (MD) mdEvent.getData();
				log.info("notify to matcher:" + md);
				//撮合器处理行情
				trader.marketChange(md);
				//尝试执行任务
				tryExecuteAllTask(md);
				customStrategy.onMD(mdEvent);
				try {
					//标识回调中下单，回调结束后即取消
					setRecall(true);
					// recall is true only for this call. The finally block resets it on any
					// exception, so later orders outside callbacks are not refused.
					customStrategy._processImmediately(event);
				} catch (OrderInRecallException e) {
					log.warn("回调时取消下单");
				} finally {
					setRecall(false);
				}
				//处理未处理的报单结果
				forEachTraderEvents();
			}
			else if (event instanceof CandleEvent) {
				// This branch does not drain trader results. Anything queued while a candle is
				// handled waits for the next market event or the next wait.
				CandleEvent candleEvent = (CandleEvent) event;
				customStrategy.onCandle(candleEvent);
				try {
					//标识回调中下单，回调结束后即取消
					setRecall(true);
					customStrategy._processImmediately(event);
				} catch (OrderInRecallException e) {
					log.info("回调时取消下单");
				} finally {
					setRecall(false);
				}
			}
			else if (event instanceof Level2Event) {
				Level2Event level2Event = (Level2Event) event;
				onLevel2Event(level2Event);
			}
			else if (event instanceof FinishedEvent) {
				// A FinishedEvent ends the wait by throwing, and it is not added to tmpEvents.
				throw new StrategyFinishedException();
			}
			// Market, candle and Level2 events, and events of any other type, are all kept here
			// after handling.
			tmpEvents.add(event);
		}
		log.info("tmp events.size=" + tmpEvents.size());
		// Checked only after the loop exits normally.
		if (customStrategy.isStrategyStopped()) {
			throw new StrategyIllegalStateException("策略被停止");
		}
		return null;
	}

	private void setRecall(boolean recall) {
		this.recall = recall;
	}

	/**
	 * Checking size before take() means an empty queue returns at once. A result of an unknown
	 * type throws IllegalArgumentException with its class name, and any later results stay queued.
	 */
	private void forEachTraderEvents() throws InterruptedException {
		// 将仿真交易器中未处理的报单结果分发给交易管理器
		BlockingQueue<?> dataList = trader.getUnProcessedResults();
		while (dataList.size() > 0) {
			OrderResult result = (OrderResult) dataList.take();
			OrderEvent newEvent = new OrderEvent(this, result);
			if (result instanceof OrderStatusResult) {
				customStrategy.getTradeManager().onOrderStatus(newEvent);
			}
			else if (result instanceof OrderCancelResult) {
				customStrategy.getTradeManager().onOrderCancel(newEvent);
			}
			else if (result instanceof OrderDealResult) {
				customStrategy.getTradeManager().onOrderDeal(newEvent);
			}
			else if (result instanceof OrderErrorResult) {
				customStrategy.getTradeManager().onOrderError(newEvent);
			}
			else {
				throw new IllegalArgumentException(result.getClass().getName());
			}
			tmpEvents.add(newEvent);
		}
	}
}
