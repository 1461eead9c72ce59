/*
 * Writes one row of backtest statistics per call into his_strategyanalysisresult, tagged with a
 * strategy key, from either of two result types. Both overloads follow the same path: build a
 * fixed insert, bind every statistic by a running parameter index in column order, execute, then
 * release the statement in finally. The Connection comes from the caller, so several DAO writes
 * can share it. The TradeResult overload also fills customExp, while the SimAnalysisResult
 * overload leaves that column out and reads the generated id back into the result. Any failure is
 * rethrown unchecked.
 */
package com.lanlazo.studio.history.dao;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.studio.history.entity.SimAnalysisResult;
import com.lanlazo.trading.hedge.result.entity.TradeResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

public class StudioAnalysisResultDao extends CommonDao {

	public void createHisAnalysisResult(Connection con, TradeResult res,
			String strategyBasicKey) {
		PreparedStatement ps = null;
		try {
			// 35 placeholders follow the literal null id, in exactly the order of the column list;
			// adding a column means inserting both a name and a ? at the same position and a
			// setter at the matching spot below.
			String sql = "insert into his_strategyanalysisresult"
					+ "(id,countLoss,profitLossStandardDeviation,countProfit,maxBack"
					+ ",maxBackBalance,countTradeFee,maxBackTime"
					+ ",earningRateIntercept,countTurnOver,earningRateSlope,countTradeOrders"
					+ ",lastLossOrders,lastProfitOrders,maxHoldNum,maxProfit"
					+ ",maxLoss,maxUsedFund,maxEquity,initFund,minEquity,profitTimes,lossTimes,"
					+ "maxShortPositionCycle,countAirHoldTime,sumProfitRate"
					+ ",maxRise,maxRiseTime,maxRiseBalance,fairTimes,backNum"
					+ ",countBackMoney,sharpeRatio,annualizedSharpeRatio,customExp,strategybasickey)"
					+ "values" + "(null,?,?,?,?" + ",?,?,?" + ",?,?,?,?"
					+ ",?,?,?,?" + ",?,?,?,?,"
					+ "?,?,?,?" + ",?,?,?,?" + ",?,?,?,?" + ",?,?,"
					+ "?,?)";
			ps = con
					.prepareStatement(sql);
			// The running index ties each setter to its placeholder, so setters must stay in
			// column order; for example countLoss binds to 1, maxBackTime to 7 and
			// strategyBasicKey to 35.
			int i = 1;
			ps.setDouble(i++, res.getCountLoss());
			ps.setDouble(i++, res.getProfitLossStandardDeviation());
			ps.setDouble(i++, res.getCountProfit());
			ps.setDouble(i++, res.getMaxBack());
			ps.setDouble(i++, res.getMaxBackBalance());
			ps.setDouble(i++, res.getCountTradeFee());
			// Converts the Date to a SQL Timestamp by its millisecond value; a missing date is
			// bound as null instead of being dereferenced.
			ps.setTimestamp(i++, res.getMaxBackTime() == null ? null
					: new Timestamp(res.getMaxBackTime().getTime()));
			ps.setDouble(i++, res.getEarningRateIntercept());
			ps.setDouble(i++, res.getCountTurnOver());
			ps.setDouble(i++, res.getEarningRateSlope());
			ps.setInt(i++, res.getCountTradeOrders());
			// The TradeResult loss and profit streak counts are stored in the lastLossOrders and
			// lastProfitOrders columns.
			ps.setInt(i++, res.getLastLossTimes());
			ps.setInt(i++, res.getLastProfitTimes());
			ps.setInt(i++, res.getMaxHoldNum());
			ps.setDouble(i++, res.getMaxProfit());
			ps.setDouble(i++, res.getMaxLoss());
			ps.setDouble(i++, res.getMaxUsedFund());
			ps.setDouble(i++, res.getMaxEquity());
			ps.setDouble(i++, res.getInitFund());
			ps.setDouble(i++, res.getMinEquity());
			ps.setInt(i++, res.getProfitTimes());
			ps.setInt(i++, res.getLossTimes());
			ps.setLong(i++, res.getMaxShortPositionCycle());
			ps.setLong(i++, res.getCountAirHoldTime());
			ps.setDouble(i++, res.getSumProfitRate());
			ps.setDouble(i++, res.getMaxRise());
			ps.setTimestamp(i++, res.getMaxRiseTime() == null ? null
					: new Timestamp(res.getMaxRiseTime().getTime()));
			ps.setDouble(i++, res.getMaxRiseBalance());
			ps.setInt(i++, res.getFairTimes());
			ps.setInt(i++, res.getBackNum());
			ps.setDouble(i++, res.getCountBackMoney());
			// getSharpRatio and getAnnualizedSharpRatio feed the sharpeRatio and
			// annualizedSharpeRatio columns.
			ps.setDouble(i++, res.getSharpRatio());
			ps.setDouble(i++, res.getAnnualizedSharpRatio());
			ps.setDouble(i++, res.getCustomExp());
			ps.setString(i++, strategyBasicKey);
			ps.executeUpdate();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			// Only the statement is handed to the inherited close helper; the Connection belongs
			// to the caller.
			close(null, ps, null);
		}
	}

	/**
	 * Same insert as the TradeResult overload minus customExp, so it has 34 placeholders; it asks
	 * for generated keys so the new row id can be reported.
	 */
	@Deprecated
	public void createHisAnalysisResult(Connection con, SimAnalysisResult res,
			String strategyBasicKey) {
		PreparedStatement ps = null;
		try {
			String sql = "insert into his_strategyanalysisresult"
					+ "(id,countLoss,profitLossStandardDeviation,countProfit,maxBack"
					+ ",maxBackBalance,countTradeFee,maxBackTime"
					+ ",earningRateIntercept,countTurnOver,earningRateSlope,countTradeOrders"
					+ ",lastLossOrders,lastProfitOrders,maxHoldNum,maxProfit"
					+ ",maxLoss,maxUsedFund,maxEquity,initFund,minEquity,profitTimes,lossTimes,"
					+ "maxShortPositionCycle,countAirHoldTime,sumProfitRate"
					+ ",maxRise,maxRiseTime,maxRiseBalance,fairTimes,backNum"
					+ ",countBackMoney,sharpeRatio,annualizedSharpeRatio,strategybasickey)"
					+ "values" + "(null,?,?,?,?" + ",?,?,?" + ",?,?,?,?"
					+ ",?,?,?,?" + ",?,?,?,?,"
					+ "?,?,?,?" + ",?,?,?,?" + ",?,?,?,?" + ",?,?,"
					+ "?)";
			ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			ps.setDouble(i++, res.getCountLoss());
			ps.setDouble(i++, res.getProfitLossStandardDeviation());
			ps.setDouble(i++, res.getCountProfit());
			ps.setDouble(i++, res.getMaxBack());
			ps.setDouble(i++, res.getMaxBackBalance());
			ps.setDouble(i++, res.getCountTradeFee());
			ps.setTimestamp(i++, res.getMaxBackTime() == null ? null
					: new Timestamp(res.getMaxBackTime().getTime()));
			ps.setDouble(i++, res.getEarningRateIntercept());
			ps.setDouble(i++, res.getCountTurnOver());
			ps.setDouble(i++, res.getEarningRateSlope());
			ps.setInt(i++, res.getCountTradeOrders());
			ps.setInt(i++, res.getLastLossOrders());
			ps.setInt(i++, res.getLastProfitOrders());
			ps.setInt(i++, res.getMaxHoldNum());
			ps.setDouble(i++, res.getMaxProfit());
			ps.setDouble(i++, res.getMaxLoss());
			ps.setDouble(i++, res.getMaxUsedFund());
			ps.setDouble(i++, res.getMaxEquity());
			ps.setDouble(i++, res.getInitFund());
			ps.setDouble(i++, res.getMinEquity());
			ps.setInt(i++, res.getProfitTimes());
			ps.setInt(i++, res.getLossTimes());
			ps.setLong(i++, res.getMaxShortPositionCycle());
			ps.setLong(i++, res.getCountAirHoldTime());
			ps.setDouble(i++, res.getSumProfitRate());
			ps.setDouble(i++, res.getMaxRise());
			ps.setTimestamp(i++, res.getMaxRiseTime() == null ? null
					: new Timestamp(res.getMaxRiseTime().getTime()));
			ps.setDouble(i++, res.getMaxRiseBalance());
			ps.setInt(i++, res.getFairTimes());
			ps.setInt(i++, res.getBackNum());
			ps.setDouble(i++, res.getCountBackMoney());
			ps.setDouble(i++, res.getSharpeRatio());
			ps.setDouble(i++, res.getAnnualizedSharpeRatio());
			ps.setString(i++, strategyBasicKey);
			ps.executeUpdate();
			// Reads the database-assigned id back and stores it on res as a string; if the driver
			// returns no key row, res keeps its previous id.
			ResultSet rs = ps.getGeneratedKeys();
			if (rs.next()) {
				res.setId(rs.getString(1));
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, ps, null);
		}
	}

}
