/*
 * Takes report messages from ReportBuffer on one background thread and dispatches each to a
 * handler, chosen by the message's leading function number or text label. All state is static: one
 * context and one statistics logic object, shared by every handler and by processTradeResult.
 * Buffered reports are processed only after start has been called. getContext exposes that same
 * context to other code.
 */
package com.lanlazo.studio.history.dispatcher;

import com.lanlazo.stp.biz.ReportBuffer;
import com.lanlazo.stp.biz.ReportEntity;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.history.entity.HisStrategy;
import com.lanlazo.studio.history.entity.StudioHisStrategyContext;
import com.lanlazo.studio.history.handler.StudioAbstractLogHandler;
import com.lanlazo.studio.history.handler.StudioFirstMarketHandler;
import com.lanlazo.studio.history.handler.StudioHistoryOptBasicHandler;
import com.lanlazo.studio.history.handler.StudioHistoryStrategyHandler;
import com.lanlazo.studio.history.handler.StudioLogHandler;
import com.lanlazo.studio.history.handler.StudioOrderCancelHandler;
import com.lanlazo.studio.history.handler.StudioOrderDealHandler;
import com.lanlazo.studio.history.handler.StudioOrderDetailHandler;
import com.lanlazo.studio.history.handler.StudioOrderErrorHandler;
import com.lanlazo.studio.history.handler.StudioOrderStatusHandler;
import com.lanlazo.studio.history.handler.StudioProfitStatusHandler;
import com.lanlazo.studio.history.logic.StudioHisStrategyLogic;
import com.lanlazo.trading.hedge.result.entity.TradeResult;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StudioHistoryDispatcher {
	private final static Log log = LogFactory
			.getLog(StudioHistoryDispatcher.class);
	/**
	 * Created at class load and never replaced; every handler works on this one instance.
	 */
	private static final StudioHisStrategyContext context = new StudioHisStrategyContext();
	private final static Map<String, StudioAbstractLogHandler> handlers;
	/** 回测 */
	private final static StudioHistoryOptBasicHandler historyOptBasicHandler;
	/** 策略回测 */
	private final static StudioHistoryStrategyHandler historyStrategyHandler;
	/** 模拟损溢 */
	private final static StudioProfitStatusHandler profitStatusHandler;
	/** 未成交报单 */
	private final static StudioOrderDetailHandler orderDetailHandler;
	/** 成交回报 */
	private final static StudioOrderDealHandler orderDealHandler;
	/** 委托状态通知 */
	private final static StudioOrderStatusHandler orderStatusHandler;
	/** 撤单通知 */
	private final static StudioOrderCancelHandler orderCancelHandler;
	/** 拒绝报单 */
	private final static StudioOrderErrorHandler orderErrorHandler;
	/** 第一个行情 */
	private final static StudioFirstMarketHandler firstMarketHandler;
	/** 统计 */
	private final static StudioHisStrategyLogic logic;

	static {
		handlers = new HashMap<String, StudioAbstractLogHandler>();
		historyOptBasicHandler = new StudioHistoryOptBasicHandler();
		historyStrategyHandler = new StudioHistoryStrategyHandler();
		profitStatusHandler = new StudioProfitStatusHandler();
		orderDetailHandler = new StudioOrderDetailHandler();
		orderDealHandler = new StudioOrderDealHandler();
		orderStatusHandler = new StudioOrderStatusHandler();
		orderCancelHandler = new StudioOrderCancelHandler();
		orderErrorHandler = new StudioOrderErrorHandler();
		firstMarketHandler = new StudioFirstMarketHandler();
		logic = new StudioHisStrategyLogic();
		handlers.put("500", historyStrategyHandler);
		handlers.put("5001", profitStatusHandler);
		handlers.put("521", orderDetailHandler);
		handlers.put("526", orderDealHandler);
		handlers.put("525", orderStatusHandler);
		handlers.put("527", orderCancelHandler);
		handlers.put("528", orderErrorHandler);
		handlers.put("5005", firstMarketHandler);
		// 处理器注释中的文字标签(与功能号同义,处理器不读第0段)
		handlers.put("profit", profitStatusHandler);
		handlers.put("orderDetail", orderDetailHandler);
		handlers.put("orderDealDetail", orderDealHandler);
		handlers.put("orderStatus", orderStatusHandler);
		handlers.put("cancelOrder", orderCancelHandler);
		handlers.put("orderError", orderErrorHandler);
		// The opt-basic handler is not in the map, so it is given the logic explicitly and no
		// report is routed to it here. Handlers registered under both a number and a label appear
		// twice in values() and are simply given the same logic twice.
		historyOptBasicHandler.setHisStrategyLogic(logic);
		for (StudioAbstractLogHandler handler : handlers.values()) {
			handler.setHisStrategyLogic(logic);
		}
	}

	private StudioHistoryDispatcher() {
	}

	public static StudioHisStrategyContext getContext() {
		return context;
	}

	private static Thread processorThread = null;

	/**
	 * Synchronized and guarded by the null check, so only the first call creates and starts the
	 * thread; later calls return without effect.
	 */
	public static synchronized void start() {
		if (processorThread == null) {
			processorThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Loops forever. Any Throwable from taking or processing a report is logged
					// and the next report is taken, so one bad message does not end the thread.
					while (true) {
						try {
							process(ReportBuffer.take());
						} catch (Throwable ex) {
							log.warn("处理消息出错:", ex);
						}
					}
				}
			}, "HisReportProcessor");
			processorThread.start();
		}
	}

	private static void process(ReportEntity report) throws Exception {
		String msg = report.getMsg();
		// The filtered message is used both to pick the handler and as the text passed to it.
		msg = StringUtil.filterTail(msg, "|");
		String[] extra = report.getExtraArgs();
		// Handler arguments are the report's extra arguments followed by "real". For example,
		// extras ["a","b"] give ["a","b","real"], and an empty array gives just ["real"].
		String[] params = new String[extra.length + 1];
		System.arraycopy(extra, 0, params, 0, extra.length);
		params[extra.length] = "real";
		String functionNo = getFunctionNo(msg);
		// A key with no registered handler drops the report without logging.
		StudioLogHandler handler = handlers.get(functionNo);
		if (handler != null) {
			handler.process(context, msg, params);
		}
	}

	private static String getFunctionNo(String msg) {
		// An XML document goes to the strategy handler under 500. Otherwise the key is the text
		// before the first '|': "526|x|y" yields "526", a message with no '|' yields itself whole,
		// and an empty message yields "", which has no handler.
		if (msg.startsWith("<?xml")) {
			return "500";
		} else {
			return msg.split("\\|")[0];
		}
	}

	/**
	 * Same lookup as SimHistoryDispatcher.processTradeResult, but the result is always analysed as
	 * non-virtual, no custom expression is applied, and the strategy key is not written onto the
	 * trade result.
	 */
	public static void processTradeResult(TradeResult tradeResult,
			String token) {
		if (token == null)
			return;
		HisStrategy hisStrategy = context.getStrategy(token);
		if (hisStrategy == null)
			return;
		String strategyBasicKey = hisStrategy.getDbid();
		logic.createAnalysisResult(tradeResult, strategyBasicKey,false);
	}
}
