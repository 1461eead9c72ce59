/*
 * Writes historical strategy, optimization, portfolio, order and analysis records through a set of
 * DAOs. Each write method takes a connection from CommonLogic, turns off auto-commit, runs its DAO
 * calls on that one connection, commits, and closes the connection in finally. Any Throwable is
 * rethrown as a RuntimeException, so a failing step means commit is never reached.
 * createHisStrategy looks up fund and margin data before its writes. createAnalysisResult turns a
 * TradeResult into year, month and total profit point rows.
 */
package com.lanlazo.studio.history.logic;

import com.lanlazo.stp.biz.base.CommonLogic;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.trader.TraderUtil;
import com.lanlazo.studio.history.dao.StudioAnalysisResultDao;
import com.lanlazo.studio.history.dao.StudioHisInitFundDao;
import com.lanlazo.studio.history.dao.StudioHisStrategyDao;
import com.lanlazo.studio.history.dao.StudioMarginDao;
import com.lanlazo.studio.history.dao.StudioMonthProfitPointDao;
import com.lanlazo.studio.history.dao.StudioTotalProfitPointDao;
import com.lanlazo.studio.history.dao.StudioUserFundDao;
import com.lanlazo.studio.history.dao.StudioYearProfitPointDao;
import com.lanlazo.studio.history.entity.Fund;
import com.lanlazo.studio.history.entity.HisContract;
import com.lanlazo.studio.history.entity.HisOptBasic;
import com.lanlazo.studio.history.entity.HisOrder;
import com.lanlazo.studio.history.entity.HisOrderCancelResult;
import com.lanlazo.studio.history.entity.HisOrderDealResult;
import com.lanlazo.studio.history.entity.HisOrderErrorResult;
import com.lanlazo.studio.history.entity.HisOrderStatusResult;
import com.lanlazo.studio.history.entity.HisPortfolioBasic;
import com.lanlazo.studio.history.entity.HisProfitStatus;
import com.lanlazo.studio.history.entity.HisStrategy;
import com.lanlazo.studio.history.entity.Margin;
import com.lanlazo.studio.history.entity.MonthProfitPoint;
import com.lanlazo.studio.history.entity.TotalProfitPoint;
import com.lanlazo.studio.history.entity.YearProfitPoint;
import com.lanlazo.trading.hedge.result.entity.CloseReport;
import com.lanlazo.trading.hedge.result.entity.ProfitLossPoint;
import com.lanlazo.trading.hedge.result.entity.TradeResult;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class StudioHisStrategyLogic extends CommonLogic {
	/**
	 * Each DAO is created with this object. The four with setters below can be replaced; the
	 * analysis and profit point DAOs cannot.
	 */
	private StudioAnalysisResultDao analysisResultDao = new StudioAnalysisResultDao();
	private StudioYearProfitPointDao yearProfitPointDao = new StudioYearProfitPointDao();
	private StudioMonthProfitPointDao monthProfitPointDao = new StudioMonthProfitPointDao();
	private StudioTotalProfitPointDao totalProfitPointDao = new StudioTotalProfitPointDao();
	private StudioHisStrategyDao hisStrategyDao = new StudioHisStrategyDao();
	private StudioUserFundDao userFundDao = new StudioUserFundDao();
	private StudioHisInitFundDao initFundDao = new StudioHisInitFundDao();
	private StudioMarginDao marginDao = new StudioMarginDao();

	/**
	 * Writes the basic row and its parameter configs, and writes the algorithm row only when
	 * getOptAlg() is non-null.
	 */
	public void createHisOptBasic(HisOptBasic hisOptBasic) {
		Connection conn = null;
		try {
			conn = getConnection();
			// With auto-commit off, the writes below become visible together at commit rather than
			// one by one.
			conn.setAutoCommit(false);

			hisStrategyDao.createHisOptBasic(conn, hisOptBasic);
			hisStrategyDao.createHisOptParamConfigs(conn, hisOptBasic);
			if (hisOptBasic.getOptAlg() != null) {
				hisStrategyDao.createHisOptAlg(conn, hisOptBasic);
			}

			conn.commit();

		} catch (Throwable t) {
			// Wrapping lets checked SQL exceptions leave through an unchecked type; the commit
			// above has not run at this point.
			throw new RuntimeException(t);
		} finally {
			// This runs on success and on failure. conn is still null here if getConnection itself
			// threw.
			close(conn);
		}
	}

	public void updateHisOptBasic(HisOptBasic hisOptBasic) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			hisStrategyDao.updateHisOptBasic(conn, hisOptBasic);

			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}

	public void createHisPortfolioBasic(HisPortfolioBasic hisPortfolioBasic) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			hisStrategyDao.createHisPortfolioBasic(conn, hisPortfolioBasic);

			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}

	public void updateHisPortfolioBasic(HisPortfolioBasic hisPortfolioBasic) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			hisStrategyDao.updateHisPortfolioBasic(conn, hisPortfolioBasic);

			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}

	/**
	 * Fills in the strategy's fund and per-base-code margins, then writes the strategy and its
	 * related rows in a fixed order within one transaction.
	 */
	public void createHisStrategy(HisStrategy strategy) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			// An owner with no stored fund gets an empty Fund, so the later createInitFund call
			// always receives an object.
			Fund his_fund = userFundDao.findFund(conn, strategy.getOwner());
			if (his_fund == null)
				his_fund = new Fund();
			strategy.setFund(his_fund);
			for (HisContract contract : strategy.getContracts()) {
				String[] contractCodes = null;
				// An EAC code expands to its child codes through TraderUtil. Any other code is
				// treated as a one-element list.
				if (TraderUtil.isEac(contract.getContractCode()))
					contractCodes = TraderUtil.getEacChildren(contract.getContractCode());
				else
					contractCodes = new String[] { contract.getContractCode() };

				for (String contractCode : contractCodes) {
					// A code may hold several comma-separated base codes; for example, "X,Y"
					// yields two margin entries keyed "X" and "Y".
					String[] baseCodes = contractCode.split(",");
					for (int i = 0; i < baseCodes.length; i++) {
						Margin margin = null;
						// Failures from Contract.valueOf or from the margin lookup are only
						// logged. The base code then falls back to an empty Margin, so one bad
						// code does not abort the whole strategy.
						try {
							margin = marginDao.findMargin(conn,
									Contract.valueOf(baseCodes[i]).getCategory().getCode());
						} catch (Throwable t) {
							log.warn(t);
						}
						if (margin == null)
							margin = new Margin();
						// Margins are keyed by base code, so a base code that appears under
						// several contracts is put again under the same key.
						strategy.getMargins().put(baseCodes[i], margin);
					}
				}
			}
			// The strategy row is written before the contract, init fund, charge margin and
			// parameter rows. createInitFund takes strategy.getDbid() together with the fund set
			// above.
			hisStrategyDao.createHisStrategy(conn, strategy);
			hisStrategyDao.createStrategyContract(conn, strategy);
			initFundDao.createInitFund(conn, strategy.getFund(), strategy.getDbid());
			hisStrategyDao.createContractChargeMargin(conn, strategy);
			hisStrategyDao.createHisStrategyParams(conn, strategy);

			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}
	
	/**
	 * Writes only the strategy row, with no fund, margin, contract or parameter rows.
	 */
	public void createVirtualHisStrategy(HisStrategy strategy) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			hisStrategyDao.createHisStrategy(conn, strategy);

			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}

	public void updateHisStrategyTimes(HisStrategy strategy) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			hisStrategyDao.updateHisStrategyTimes(conn, strategy);

			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}

	public void createHisStrategyParams(HisStrategy strategy) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			hisStrategyDao.createHisStrategyParams(conn, strategy);
			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}

	/**
	 * Inserts the given profit and status record in its own transaction.
	 */
	public void createProfitAndStatus(HisStrategy hisStrategy,
			HisProfitStatus profitAndStatus) {

		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			hisStrategyDao.createProfitAndStatus(conn, profitAndStatus);
			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}

	public void createOrder(HisOrder result) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);
			// The average deal price is rounded before the insert, so the stored value is the
			// rounded one.
			updateDealAvgPrice(result);
			hisStrategyDao.createOrder(conn, result);

			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}

	public void updateOrder(HisOrder result) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			// Rounds the same way as createOrder, so updated rows keep the same price precision.
			updateDealAvgPrice(result);
			hisStrategyDao.updateOrder(conn, result);

			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}
	
	public void createOrderDeal(HisOrderDealResult result) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			hisStrategyDao.createOrderDeal(conn, result);

			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}
	
	public void createOrderStatus(HisOrderStatusResult result) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			hisStrategyDao.createOrderStatus(conn, result);

			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}
	
	public void createOrderCancel(HisOrderCancelResult result) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			hisStrategyDao.createOrderCancel(conn, result);

			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}
	
	public void createOrderError(HisOrderErrorResult result) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			hisStrategyDao.createOrderError(conn, result);

			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}

	/**
	 * Writes the analysis summary first, then year, month and total profit points, all keyed by
	 * strategyKey in one transaction.
	 */
	public void createAnalysisResult(
			TradeResult result, String strategyKey, boolean portfolio) {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			analysisResultDao.createHisAnalysisResult(conn, result, strategyKey);

			List<YearProfitPoint> yearPoints = new ArrayList<YearProfitPoint>();
			// Close report map key 1 supplies the year entries, each stored as its dbDate and
			// profit/loss. If the key is missing, no year rows are written.
			LinkedList<CloseReport> list = (LinkedList<CloseReport>) result
					.getCloseReportMap().get(1);
			if (list != null) {
				for (CloseReport report : list)
					yearPoints.add(new YearProfitPoint(report.getDbDate(),
							report.getProfitLoss()));
				yearProfitPointDao.createYearProfitPoints(conn, yearPoints,
						strategyKey);
			}

			List<MonthProfitPoint> monthPoints = new ArrayList<MonthProfitPoint>();
			list = (LinkedList<CloseReport>) result.getCloseReportMap().get(2);
			if (list != null) {
				// dbDate is split arithmetically; for example, 201403 gives 201403 / 100 = 2014
				// and 201403 % 100 = 3.
				int date = 0;
				for (CloseReport report : list) {
					date = report.getDbDate();
					monthPoints.add(new MonthProfitPoint(date / 100, date % 100,
							report.getProfitLoss()));
				}
				monthProfitPointDao.createMonthProfitPoints(conn, monthPoints,
						strategyKey);
			}

			List<TotalProfitPoint> totalPoints = new ArrayList<TotalProfitPoint>();
			// Each open/close profit point becomes one total point carrying its number,
			// profit/loss and market date.
			LinkedList<ProfitLossPoint> ppList = (LinkedList<ProfitLossPoint>) result.getOpenCloseProfit();
			if (ppList != null) {
				TotalProfitPoint totalPoint = null;
				String dealKey = null;
				for (ProfitLossPoint point : ppList) {
					totalPoint = new TotalProfitPoint(point.getNo(),
							point.getProfitLoss(), point.getMarketDate());
					totalPoints.add(totalPoint);
					// Resetting per point means a point without a deal stores a null key instead
					// of the previous point's key.
					dealKey = null;
					if (point.getDeal() != null) {
						// The portfolio flag picks the column name that the DAO uses to find the
						// deal key by trade number.
						if (portfolio) {
							dealKey = hisStrategyDao
									.findDealKeyByStrategyKeyAndDealCode(conn,
											strategyKey, point.getDeal()
													.getTradeNum(),
											"portfoliokey");
						} else {
							dealKey = hisStrategyDao
									.findDealKeyByStrategyKeyAndDealCode(conn,
											strategyKey, point.getDeal()
													.getTradeNum(),
											"strategybasickey");
						}
					}
					totalPoint.setDealDetailKey(dealKey);
				}
				// All deal keys are resolved before the total points are written in one call.
				totalProfitPointDao.createTotalProfitPoints(conn, totalPoints,
						strategyKey);
			}

			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}

	/**
	 * 新增历史策略状态
	 */
	public void addStrategyStatus() {

		// Copies every status returned by findAbnormalStatusSty into a new profit/status row. An
		// empty result just commits with no writes.
		Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			List<HisProfitStatus> list = hisStrategyDao
					.findAbnormalStatusSty(conn);
			// 新增收益状态
			for (HisProfitStatus status : list) {
				// The copy's time is moved 1 ms later (for example, 1000 becomes 1001), so the new
				// row sorts just after the one it copies.
				status.setDate(new Date(status.getDate().getTime() + 1));
				hisStrategyDao.createProfitAndStatus(conn, status);

			}

			conn.commit();

		} catch (Throwable t) {
			throw new RuntimeException(t);
		} finally {
			close(conn);
		}
	}

	public StudioHisStrategyDao getHisStrategyDao() {
		return hisStrategyDao;
	}

	/**
	 * Callers can swap the DAO. The write methods read this field on each call, so the new DAO is
	 * used from the next call on.
	 */
	public void setHisStrategyDao(StudioHisStrategyDao hisStrategyDao) {
		this.hisStrategyDao = hisStrategyDao;
	}

	public StudioUserFundDao getUserFundDao() {
		return userFundDao;
	}

	public void setUserFundDao(StudioUserFundDao userFundDao) {
		this.userFundDao = userFundDao;
	}

	public StudioHisInitFundDao getInitFundDao() {
		return initFundDao;
	}

	public void setInitFundDao(StudioHisInitFundDao initFundDao) {
		this.initFundDao = initFundDao;
	}

	public StudioMarginDao getMarginDao() {
		return marginDao;
	}

	public void setMarginDao(StudioMarginDao marginDao) {
		this.marginDao = marginDao;
	}

	/**
	 * Replaces the order's average deal price with the value from Contract._roundSuitablePrice for
	 * its contract code. The passed order is changed in place, so the caller also sees the rounded
	 * price.
	 */
	private static void updateDealAvgPrice(HisOrder result) {
		result.setDealAvgPrice(Contract._roundSuitablePrice(
				result.getContractCode(), result.getDealAvgPrice()));
	}

}
