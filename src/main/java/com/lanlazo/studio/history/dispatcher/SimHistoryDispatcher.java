/*
 * Routes simulated back-test events to one handler per event kind, all working on one shared
 * strategy context and one statistics logic object. The singleton is built when the class loads,
 * and its constructor gives every handler the same logic instance, so results from different
 * handlers accumulate in one place. Callers push strategy, market, order and profit events through
 * the typed process overloads. Trade results go through processTradeResult, which acts only once a
 * strategy is stored under the token. Every handler failure is rethrown unchecked.
 */
package com.lanlazo.studio.history.dispatcher;

import com.lanlazo.studio.history.entity.HisOptBasic;
import com.lanlazo.studio.history.entity.HisOrder;
import com.lanlazo.studio.history.entity.HisOrderCancelResult;
import com.lanlazo.studio.history.entity.HisOrderDealResult;
import com.lanlazo.studio.history.entity.HisOrderErrorResult;
import com.lanlazo.studio.history.entity.HisOrderStatusResult;
import com.lanlazo.studio.history.entity.HisPortfolioBasic;
import com.lanlazo.studio.history.entity.HisProfitStatus;
import com.lanlazo.studio.history.entity.HisStrategy;
import com.lanlazo.studio.history.entity.StudioHisStrategyContext;
import com.lanlazo.studio.history.handler.SimHistoryStrategyHandler;
import com.lanlazo.studio.history.handler.StudioAbstractLogHandler;
import com.lanlazo.studio.history.handler.StudioFirstMarketHandler;
import com.lanlazo.studio.history.handler.StudioHistoryOptBasicHandler;
import com.lanlazo.studio.history.handler.StudioHistoryPortfolioBasicHandler;
import com.lanlazo.studio.history.handler.StudioOrderCancelHandler;
import com.lanlazo.studio.history.handler.StudioOrderDealHandler;
import com.lanlazo.studio.history.handler.StudioOrderDetailHandler;
import com.lanlazo.studio.history.handler.StudioOrderErrorHandler;
import com.lanlazo.studio.history.handler.StudioOrderStatusHandler;
import com.lanlazo.studio.history.handler.StudioProfitStatusHandler;
import com.lanlazo.studio.history.logic.StudioHisStrategyLogic;
import com.lanlazo.studio.opt.Exp;
import com.lanlazo.trading.hedge.result.entity.TradeResult;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimHistoryDispatcher {
	private final static Log log = LogFactory.getLog(SimHistoryDispatcher.class);
	private static final SimHistoryDispatcher instance;
	/**
	 * Static and shared by every call on the singleton, so strategies and orders stored by one
	 * handler are visible to the others and to processTradeResult. Within this class, only
	 * clearContextCaches removes entries.
	 */
	private static StudioHisStrategyContext context;
	/**
	 * Keyed by function number. Within this class the map is only walked in the constructor to
	 * hand out the logic; the process overloads call the handler fields directly.
	 */
	private final Map<String, StudioAbstractLogHandler> handlers;
	private final StudioHistoryOptBasicHandler historyOptBasicHandler;
	private final StudioHistoryPortfolioBasicHandler historyPortfolioBasicHandler;
	private final SimHistoryStrategyHandler historyStrategyHandler;
	private final StudioProfitStatusHandler profitStatusHandler;
	private final StudioOrderDetailHandler orderDetailHandler;
	private final StudioOrderDealHandler orderDealHandler;
	private final StudioOrderStatusHandler orderStatusHandler;

	private final StudioOrderCancelHandler orderCancelHandler;
	private final StudioOrderErrorHandler orderErrorHandler;
	private final StudioFirstMarketHandler firstMarketHandler;

	private final StudioHisStrategyLogic logic;

	static {
		// The instance is built before context is assigned, so the constructor must not read
		// context, which is still null at that point.
		instance = new SimHistoryDispatcher();
		context = new StudioHisStrategyContext();
	}

	public static SimHistoryDispatcher getInstance() {
		return instance;
	}

	private SimHistoryDispatcher() {
		handlers = new HashMap<String, StudioAbstractLogHandler>();
		historyOptBasicHandler = new StudioHistoryOptBasicHandler();
		historyPortfolioBasicHandler = new StudioHistoryPortfolioBasicHandler();
		historyStrategyHandler = new SimHistoryStrategyHandler();
		profitStatusHandler = new StudioProfitStatusHandler();
		orderDetailHandler = new StudioOrderDetailHandler();
		orderDealHandler = new StudioOrderDealHandler();
		orderStatusHandler = new StudioOrderStatusHandler();
		orderCancelHandler = new StudioOrderCancelHandler();
		orderErrorHandler = new StudioOrderErrorHandler();
		firstMarketHandler = new StudioFirstMarketHandler();
		logic = new StudioHisStrategyLogic();

		// Only handlers registered here receive the logic through the loop below. The opt-basic
		// and portfolio-basic handlers are not registered, so they are given it explicitly.
		handlers.put("500", historyStrategyHandler);
		handlers.put("5001", profitStatusHandler);
		handlers.put("521", orderDetailHandler);
		handlers.put("526", orderDealHandler);
		handlers.put("525", orderStatusHandler);
		handlers.put("527", orderCancelHandler);
		handlers.put("528", orderErrorHandler);
		handlers.put("5005", firstMarketHandler);

		historyOptBasicHandler.setHisStrategyLogic(this.logic);
		historyPortfolioBasicHandler.setHisStrategyLogic(this.logic);

		for (StudioAbstractLogHandler handler : handlers.values()) {
			handler.setHisStrategyLogic(this.logic);
		}
	}

	/**
	 * A null token is ignored. Otherwise the strategy stored under the token is dropped, and so
	 * are the orders filed under that same value as strategy id.
	 */
	public void clearContextCaches(String token) {
		if (token == null)
			return;
		context.removeStrategy(token);
		context.removeOrdersByStrategyId(token);
	}

	/**
	 * Does nothing for a null token or for a token with no stored strategy, so a result that
	 * arrives before its strategy is in the context is silently dropped.
	 */
	public void processTradeResult(TradeResult tradeResult, String token,
			Exp customExp) {
		if (token == null)
			return;
		HisStrategy hisStrategy = context.getStrategy(token);
		if (hisStrategy == null)
			return;
		if (customExp != null) {
			// The custom expression is evaluated against this trade result and cast to Double; an
			// evaluation result of another type raises ClassCastException here.
			tradeResult.setCustomExp((Double) Exp.eval(customExp, tradeResult));
		}
		// The strategy's dbid is written onto the trade result and used as the analysis key, and
		// the strategy's virtual flag is passed to the logic unchanged.
		String strategyBasicKey = hisStrategy.getDbid();
		tradeResult.setStrategyBasicKey(strategyBasicKey);
		logic.createAnalysisResult(tradeResult, strategyBasicKey,
				hisStrategy.isVirtual());
	}

	/**
	 * Wraps any Throwable, checked exceptions and Errors alike, in a RuntimeException that keeps
	 * the original as its cause, so callers need no throws clause. Every overload below follows
	 * the same pattern.
	 */
	public void processBegin(HisOptBasic optBasic) {
		try {
			historyOptBasicHandler.processBegin(context, optBasic);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pairs with processBegin for the same HisOptBasic; both go through the one opt-basic handler
	 * and the shared context.
	 */
	public void processFinished(HisOptBasic optBasic) {
		try {
			historyOptBasicHandler.processFinished(context, optBasic);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public void processBegin(HisPortfolioBasic portfolioBasic) {
		try {
			historyPortfolioBasicHandler.processBegin(context, portfolioBasic);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public void processFinished(HisPortfolioBasic portfolioBasic) {
		try {
			historyPortfolioBasicHandler
					.processFinished(context, portfolioBasic);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hands a strategy description to the strategy handler, the one registered under 500.
	 */
	public void process(HisStrategy strategy) {
		try {
			historyStrategyHandler.process(context, strategy);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Current time plus token go to the first-market handler (5005); profit status below goes to
	 * the 5001 handler.
	 */
	public void process(Date nowTime, String token) {
		try {
			firstMarketHandler.process(context, nowTime, token);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public void process(HisProfitStatus profitStatus, String token) {
		try {
			profitStatusHandler.process(context, profitStatus, token);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The order handlers here and below are registered as 521, 526, 525, 527 and 528. Each
	 * receives the shared context plus the token naming its strategy.
	 */
	public void process(HisOrder order, String token) {
		try {
			orderDetailHandler.process(context, order, token);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public void process(HisOrderDealResult entity, String token) {
		try {
			orderDealHandler.process(context, entity, token);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public void process(HisOrderStatusResult entity, String token) {
		try {
			orderStatusHandler.process(context, entity, token);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public void process(HisOrderCancelResult entity, String token) {
		try {
			orderCancelHandler.process(context, entity, token);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public void process(HisOrderErrorResult entity, String token) {
		try {
			orderErrorHandler.process(context, entity, token);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
}
