/*
 * Feeds simulated trading events into a DealAnalysisor to build a TradeResult report for one
 * account and set of contracts. The constructor resolves per-contract charge and margin settings
 * and the account's initial fund, then builds the analyser from them. Each of those values is read
 * from the database once per key and then served from static caches shared by all instances.
 * Order, deal and cancel callbacks are turned into OrderHis or DealHis records or passed on
 * directly. queryCapital reads current figures back from the shared TradeResult.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.stp.biz.base.CommonLogic;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.trader.Capital;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.TraderUtil;
import com.lanlazo.studio.history.dao.StudioMarginDao;
import com.lanlazo.studio.history.dao.StudioUserFundDao;
import com.lanlazo.studio.history.entity.Fund;
import com.lanlazo.studio.history.entity.Margin;
import com.lanlazo.studio.util.CgyUtilImpl;
import com.lanlazo.trading.hedge.result.entity.DataInit;
import com.lanlazo.trading.hedge.result.entity.DealAnalysisor;
import com.lanlazo.trading.hedge.result.entity.DealHis;
import com.lanlazo.trading.hedge.result.entity.OrderHis;
import com.lanlazo.trading.hedge.result.entity.QueryChargeMargin;
import com.lanlazo.trading.hedge.result.entity.TradeResult;

import java.sql.Connection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractReportComputer extends CommonLogic {

	/**
	 * One shared instance, passed into every DataInit built by this class.
	 */
	private static final CgyUtilImpl categoryUtil = new CgyUtilImpl();

	private final StudioUserFundDao userFundDao = new StudioUserFundDao();

	private final StudioMarginDao marginDao = new StudioMarginDao();

	/**
	 * Shared by all instances and threads for the life of the class. Entries are keyed by single
	 * contract code and, in this class, only ever added, never replaced.
	 */
	private static final Map<String, QueryChargeMargin> margins = new ConcurrentHashMap<String, QueryChargeMargin>();

	/**
	 * Keyed by account code. An account with no database row is cached as a default Fund, so it is
	 * not looked up again.
	 */
	private static final Map<String, Fund> initFunds = new ConcurrentHashMap<String, Fund>();

	protected DealAnalysisor analysisor;
	
	protected TradeResult tradeResult;
	
	/**
	 * Margins and fund must be resolved before DataInit is built. A database failure in either
	 * surfaces from the constructor as a RuntimeException.
	 */
	protected AbstractReportComputer(String accountCode, String[] contracts) {
		// --- init report
		Map<String, QueryChargeMargin> margins = initAndGetMargin(contracts);
		Fund fund = initAndGetOriginalFund(accountCode);
		DataInit init = new DataInit(fund.getInitFund(), fund.getNoRiskRate(), fund.getBackRef(), fund.getRiseRef(), contracts, margins,
				AbstractReportComputer.categoryUtil);
		analysisor = new DealAnalysisor(init);
		tradeResult = analysisor.getResult();// 对象引用，方便获取，对analysisor操作后可以看到tradeResult的变化
	}

	/**
	 * 处理成交信息
	 * 
	 * @param relevant
	 * @param result
	 */
	public void updateDealResult(OrderRelevant relevant, OrderDealResult result) {
		// Falls back to the current wall-clock time when the deal carries no market date.
		Date mdDate = result.getMdDate() == null ? new Date() : result.getMdDate();
		DealHis dealHis = new DealHis();
		dealHis.setLocalOrderNum(result.getLocalID());
		dealHis.setContrID(result.getContractCode());
		dealHis.setBidAsk(result.getDirection());
		dealHis.setOpenClose(relevant.getOCType());
		dealHis.setDealPrice(result.getDealPrice());
		dealHis.setDealHandNum(result.getDealVol());
		dealHis.setMarketDate(mdDate);
		dealHis.setTradeNum(result.getDealID());
		analysisor.processDeal(dealHis);
	}

	/**
	 * 处理新委托信息
	 * 
	 * @param relevant
	 */
	public void updateNewOrder(OrderRelevant relevant) {
		// As with deals, a missing market date is replaced by the current time.
		Date mdDate = relevant.getMdDate()==null?new Date():relevant.getMdDate();
		OrderHis order = new OrderHis();
		order.setLocalOrderNum(relevant.getLocalID());
		order.setCusAcctId(relevant.getAccountID());
		order.setContrID(relevant.getContractCode());
		order.setBidAsk(relevant.getDirection());
		order.setOpenclose(relevant.getOCType());
		order.setDeclarationHandNum(relevant.getInputVol());
		order.setDeclarationPrice(relevant.getInputPrice());
		order.setDeclarationDate(relevant.getInsertDate());
		order.setMarketDate(mdDate);
		analysisor.processOrder(order);
	}

	/**
	 * 取消委托
	 * @param relevant
	 * @param result 取消结果
	 */
	public void updateCancelResult(OrderRelevant relevant, OrderCancelResult result) {
		// Cancels by local order ID, passing the volume still unfilled on the order.
		analysisor.processOrderCancel(relevant.getLocalID(), relevant.getRemainderVol());
	}

	/**
	 * 查询资金信息
	 * @param accountCode
	 * @return Capital
	 * @throws Throwable
	 */
	public Capital queryCapital(String accountCode) throws Throwable {
		// Builds a new Capital snapshot on each call from the current TradeResult figures.
		// accountCode is only copied into it.
		Capital capital = new Capital();
		capital.setAccountID(accountCode);
		capital.setInitCapital(this.tradeResult.getInitFund());
		capital.setAvailableCapital(this.tradeResult.getAvailableCapital());
		capital.setOrderMargin(this.tradeResult.getOrderMargin());
		capital.setUsedMargin(this.tradeResult.getDealMargin());

		return capital;
	}

	/**
	 * 通知生成数据的最新时间
	 * 
	 * @param marketStopTime
	 */
	public void updateMarketStopTime(Date marketStopTime) {
		analysisor.onStop(marketStopTime);
	}
	/**
	 * 最终生成报告前，
	 */
	public void release() {
		// The analyser is cleared before the result is released. The update methods depend on
		// analysisor and cannot be called afterwards, while tradeResult() still returns the
		// released object.
		this.analysisor = null;
		this.tradeResult.release();
	}
	/**
	 * 查询生成的数据报告对象
	 * 
	 * @return
	 */
	public TradeResult tradeResult() {
		return this.tradeResult;
	}

	private Fund initAndGetOriginalFund(String accountCode) {
		// Once a fund is cached for an account, later calls for that account reuse it without a
		// database query.
		Fund fund = AbstractReportComputer.initFunds.get(accountCode);
		if (null == fund) {
			Fund origin = findFund(accountCode);
			if (null == origin) {
				origin = new Fund();
			}
			fund = origin;
			AbstractReportComputer.initFunds.put(accountCode, fund);
		}
		return fund;
	}

	/**
	 * Takes a connection from getConnection, closes it in finally on every path, and wraps any
	 * failure in a RuntimeException.
	 */
	private Fund findFund(String accountCode) {
		Connection con = null;
		try {
			con = getConnection();
			return this.userFundDao.findFund(con, accountCode);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	private Map<String, QueryChargeMargin> initAndGetMargin(String[] contracts) {
		// An Eac code is expanded into its child contracts, and margins are stored per child, not
		// under the Eac code itself.
		for (String code : contracts) {
			String[] singleContracts;
			if (TraderUtil.isEac(code)) {
				singleContracts = TraderUtil.getEacChildren(code);
			} else {
				singleContracts = new String[] { code };
			}
			for (String contractCode : singleContracts) {
				QueryChargeMargin margin = AbstractReportComputer.margins.get(contractCode);
				if (null == margin) {
					// Settings are looked up by category, so contracts of one category share the
					// same values but are cached under their own codes.
					String categoryCode = Contract.valueOf(contractCode).getCategory().getCode();
					Margin result = findMargin(categoryCode);
					if (null == result) {
						// use default value
						result = new Margin();
						result.setCategoryCode(Contract.valueOf(contractCode).getCategory().getCode());
					}
					// Integer.parseInt throws NumberFormatException if the charge method text is
					// not an integer.
					margin = new QueryChargeMargin(contractCode, result.isTodayCharge(), Integer.parseInt(result.getChargeMethod()),
							result.getHandRate(), result.getHandCharge(), result.getMarginRate(), result.getCloseTodayHandrate(),
							result.getCloseTodayHandcharge());
					AbstractReportComputer.margins.put(contractCode, margin);
				}
			}
		}
		// Returns the whole static map, so DataInit also receives entries cached by earlier
		// instances for other contracts.
		return AbstractReportComputer.margins;
	}

	private Margin findMargin(String categoryCode) {
		Connection con = null;
		try {
			con = getConnection();
			return this.marginDao.findMargin(con, categoryCode);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}
}
