/*
 * Writes the records of historical runs to the database: optimization runs with their parameters
 * and algorithm, portfolios, strategies with contracts, margins, initial funds and parameters,
 * status and profit snapshots, and orders with their deal, status, cancel and error results. Every
 * method takes a Connection from the caller and never commits or closes it. Each method prepares
 * one statement, binds entity fields in column order, and closes the statement in its finally
 * block. Keys the database generates are written back into the entities, and later inserts read
 * them as links. So createHisOptBasic must run before the opt configs, algorithm and strategy,
 * createProfitAndStatus before createOrder, and createOrder before the deal, status, cancel and
 * error inserts.
 */
package com.lanlazo.studio.history.dao;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.studio.history.entity.HisContract;
import com.lanlazo.studio.history.entity.HisOptBasic;
import com.lanlazo.studio.history.entity.HisOptParam;
import com.lanlazo.studio.history.entity.HisOrder;
import com.lanlazo.studio.history.entity.HisOrderCancelResult;
import com.lanlazo.studio.history.entity.HisOrderDealResult;
import com.lanlazo.studio.history.entity.HisOrderErrorResult;
import com.lanlazo.studio.history.entity.HisOrderStatusResult;
import com.lanlazo.studio.history.entity.HisParam;
import com.lanlazo.studio.history.entity.HisPortfolioBasic;
import com.lanlazo.studio.history.entity.HisProfitStatus;
import com.lanlazo.studio.history.entity.HisStrategy;
import com.lanlazo.studio.history.entity.Margin;
import com.lanlazo.studio.history.util.TimeConvertUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so all shared state travels through the entity objects and the Connection each
 * method receives. CommonDao supplies the close helper that every finally block calls.
 */
public class StudioHisStrategyDao extends CommonDao {

	/**
	 * Inserts one optimization-run header with a null id so the database assigns it, then stores
	 * that key with optBasic.setId. createHisOptParamConfigs, createHisOptAlg and
	 * createHisStrategy read this id as their link, so they must be called after this one.
	 */
	public void createHisOptBasic(Connection conn, HisOptBasic optBasic) {
		PreparedStatement pst = null;
		try {
			pst = conn
					.prepareStatement("insert into his_opt_basic(id,optName,optDesc,optTotalSize,"
							+ "optSuitSize,optRealSize,optStartTime,marketStartTime,marketEndTime,matcherFast,"
							+ "strategyId,strategyName,className)values(null,?,?,?,?,?,?,?,?,?,?,?,?)",
							Statement.RETURN_GENERATED_KEYS);
			// The index i moves forward once per setter, so the setter order must match the column
			// list exactly. A new column needs its setter added at the same position, or every
			// later value shifts into the wrong column.
			int i = 1;
			pst.setString(i++, optBasic.getOptName());
			pst.setString(i++, optBasic.getOptDesc());
			pst.setInt(i++, optBasic.getOptTotalSize());
			pst.setInt(i++, optBasic.getOptSuitSize());
			pst.setInt(i++, optBasic.getOptRealSize());
			// Each java.util date is wrapped in a java.sql.Timestamp through getTime(), which
			// keeps milliseconds. A null date binds SQL NULL instead of throwing.
			pst.setTimestamp(
					i++,
					optBasic.getOptStartTime() == null ? null : new Timestamp(
							optBasic.getOptStartTime().getTime()));
			pst.setTimestamp(
					i++,
					optBasic.getMarketStartTime() == null ? null
							: new Timestamp(optBasic.getMarketStartTime()
									.getTime()));
			pst.setTimestamp(i++,
					optBasic.getMarketEndTime() == null ? null
							: new Timestamp(optBasic.getMarketEndTime()
									.getTime()));
			pst.setBoolean(i++, optBasic.isMatcherFast());
			pst.setString(i++, optBasic.getStrategyId());
			pst.setString(i++, optBasic.getStrategyName());
			pst.setString(i++, optBasic.getClassName());

			pst.executeUpdate();
			// The key is read as a String to match the entity's id type. If the driver returns no
			// key row, the id keeps its previous value.
			ResultSet rs = pst.getGeneratedKeys();
			if (rs.next()) {
				optBasic.setId(rs.getString(1));
			}
		} catch (Throwable e) {
			// Catching Throwable also wraps NullPointerExceptions from null getters in an
			// unchecked RuntimeException, so callers need no throws clause. The finally block
			// still runs.
			throw new RuntimeException(e);
		} finally {
			// Null is passed for the connection, so only the statement goes to the helper and the
			// caller's connection stays usable for its next call.
			close(null, pst, null);
		}
	}

	/**
	 * Closes out a run by changing only optRealSize and optEndTime, matched by id. If the id is
	 * null, SQL's id=NULL is never true, so no row changes.
	 */
	public void updateHisOptBasic(Connection conn, HisOptBasic optBasic) {
		PreparedStatement pst = null;
		try {
			pst = conn
					.prepareStatement("update his_opt_basic set optRealSize=?,optEndTime=? where id=?");
			int i = 1;
			pst.setInt(i++, optBasic.getOptRealSize());
			pst.setTimestamp(
					i++,
					optBasic.getOptEndTime() == null ? null : new Timestamp(
							optBasic.getOptEndTime().getTime()));
			pst.setString(i++, optBasic.getId());

			pst.executeUpdate();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, pst, null);
		}
	}

	/**
	 * Adds one batch entry per optimization parameter, each linked to optBasic.getId(), and sends
	 * them all with one executeBatch. With an empty list, or when every key is skipped, nothing is
	 * inserted.
	 */
	public void createHisOptParamConfigs(Connection conn, HisOptBasic optBasic) {
		PreparedStatement pst = null;
		try {
			pst = conn
					.prepareStatement("insert into his_opt_param_config(id,pmKey,pmLabel,pmType,defaultValue,"
							+ "maxValue,step,sequence,opt,opt_basic_id)values(null,?,?,?,?,?,?,?,?,?)");
			for (HisOptParam p : optBasic.getParams()) {
				//合同相关的参数就不存储了
				if(p.getKey().equals("#contract"))continue;
				// The same statement is reused for every row, so the index restarts at 1 before
				// each parameter is bound.
				int i = 1;
				pst.setString(i++, p.getKey());
				pst.setString(i++, p.getLabel());
				pst.setString(i++, p.getType());
				pst.setString(i++, p.getValue());
				pst.setString(i++, p.getMaxValue());
				pst.setString(i++, p.getStep());
				pst.setInt(i++, p.getSequence());
				pst.setBoolean(i++, p.isOpt());
				pst.setString(i++, optBasic.getId());
				pst.addBatch();
			}
			pst.executeBatch();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, pst, null);
		}
	}

	/**
	 * Stores a single algorithm row for the run. getOptAlg() must be non-null; otherwise the
	 * NullPointerException comes out wrapped in RuntimeException.
	 */
	public void createHisOptAlg(Connection conn, HisOptBasic optBasic) {
		PreparedStatement pst = null;
		try {
			pst = conn
					.prepareStatement("insert into his_opt_alg(his_opt_basic_id,algCode,args)values(?,?,?)");
			int i = 1;
			pst.setString(i++, optBasic.getId());
			pst.setString(i++, optBasic.getOptAlg().getAlgCode());
			pst.setString(i++, optBasic.getOptAlg().getArgs());
			pst.executeUpdate();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, pst, null);
		}
	}

	/**
	 * Inserts the portfolio header and writes the generated key back with setId. createHisStrategy
	 * later stores that id as the strategy's portfoliokey.
	 */
	public void createHisPortfolioBasic(Connection conn,
			HisPortfolioBasic portfolioBasic) {
		PreparedStatement pst = null;
		try {
			pst = conn
					.prepareStatement("insert into his_portfolio_basic(id,portfolioId,portfolioName,portfolioDesc,strategyNums,"
							+ "startTime,endTime,marketStartTime,marketStopTime)"
							+ "values(null,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			pst.setString(i++, portfolioBasic.getPortfolioId());
			pst.setString(i++, portfolioBasic.getPortfolioName());
			pst.setString(i++, portfolioBasic.getPortfolioDesc());
			pst.setInt(i++, portfolioBasic.getStrategyNums());
			pst.setTimestamp(
					i++,
					portfolioBasic.getStartTime() == null ? null : new Timestamp(
							portfolioBasic.getStartTime().getTime()));
			pst.setTimestamp(
					i++,
					portfolioBasic.getEndTime() == null ? null : new Timestamp(
							portfolioBasic.getEndTime().getTime()));
			pst.setTimestamp(i++,
					portfolioBasic.getMarketStartTime() == null ? null
							: new Timestamp(portfolioBasic.getMarketStartTime()
									.getTime()));
			pst.setTimestamp(i++,
					portfolioBasic.getMarketStopTime() == null ? null
							: new Timestamp(portfolioBasic.getMarketStopTime()
									.getTime()));

			pst.executeUpdate();
			ResultSet rs = pst.getGeneratedKeys();
			if (rs.next()) {
				portfolioBasic.setId(rs.getString(1));
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, pst, null);
		}
	}

	/**
	 * Only endTime is rewritten, matched by the id createHisPortfolioBasic set; the other columns
	 * keep their inserted values.
	 */
	public void updateHisPortfolioBasic(Connection conn,
			HisPortfolioBasic portfolioBasic) {
		PreparedStatement pst = null;
		try {
			pst = conn
					.prepareStatement("update his_portfolio_basic set endTime=? where id=?");
			int i = 1;
			pst.setTimestamp(
					i++,
					portfolioBasic.getEndTime() == null ? null : new Timestamp(
							portfolioBasic.getEndTime().getTime()));
			pst.setString(i++, portfolioBasic.getId());

			pst.executeUpdate();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, pst, null);
		}
	}

	/**
	 * Unlike the opt and portfolio inserts, the key comes from strategy.getDbid(), so the caller
	 * must set it before this call. Dates are stored as the strings
	 * TimeConvertUtil.getStandardDate produces, not as Timestamps.
	 */
	public void createHisStrategy(Connection conn, HisStrategy strategy) {
		PreparedStatement pst = null;
		try {
			pst = conn
					.prepareStatement("insert into his_strategybasic(strategybasickey,strategytype,strategyid,name,"
							+ "owner,classname,createtime,starttime,stoptime,runType,opt_basic_id,portfoliokey)values(?,?,?,?,?,?,?,?,?,?,?,?)");
			int i = 1;
			pst.setString(i++, strategy.getDbid());
			// Concatenating with "" binds String.valueOf of the type, because the column is bound
			// as text.
			pst.setString(i++, strategy.getStrategyType() + "");
			pst.setString(i++, strategy.getStrategyId());
			pst.setString(i++, strategy.getStrategyName());
			pst.setString(i++, strategy.getOwner());
			pst.setString(i++, strategy.getClassName());
			pst.setString(i++,
					TimeConvertUtil.getStandardDate(strategy.getCreateTime()));
			pst.setString(i++,
					TimeConvertUtil.getStandardDate(strategy.getStartTime()));
			pst.setString(i++,
					TimeConvertUtil.getStandardDate(strategy.getStopTime()));
			pst.setString(i++, strategy.getRunType());
			// The opt and portfolio links are optional and bind NULL when absent. When present,
			// their ids come from the earlier create calls, so those calls must run first for
			// these ids to be filled in.
			pst.setString(
					i++,
					strategy.getOptBasic() == null ? null : strategy
							.getOptBasic().getId());
			pst.setString(
					i++,
					strategy.getPortfolioBasic() == null ? null : strategy
							.getPortfolioBasic().getId());
			pst.executeUpdate();

		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, pst, null);
		}
	}

	/**
	 * Writes one contract row for each comma-separated code in each HisContract. For example, a
	 * contract code "A,B" gives two rows that share the same accounts and strategy key.
	 */
	public void createStrategyContract(Connection conn, HisStrategy strategy) {
		PreparedStatement pst = null;
		try {
			pst = conn
					.prepareStatement("insert into his_strategycontract(strategycontractkey,contractcode,accountid,sourcename,"
							+ "strategybasickey,portfoliokey)values(null,?,?,?,?,?)");
			for (HisContract contract : strategy.getContracts()) {
				String[] codes = contract.getContractCode().split(",");// 支持组合合同的添加
				for (int i = 0; i < codes.length; i++) {
					int j = 1;
					pst.setString(j++, codes[i]);
					// tsAccountID is stored in the accountid column and msAccountID in the
					// sourcename column.
					pst.setString(j++, contract.getTsAccountID());
					pst.setString(j++, contract.getMsAccountID());
					// strategybasickey is the same dbid createHisStrategy inserted, which links
					// these rows to that strategy row.
					pst.setString(j++, strategy.getDbid());
					// portfoliokey here is the portfolio's virtual strategy key, not the generated
					// id that createHisStrategy stores.
					pst.setString(
							j++,
							strategy.getPortfolioBasic() == null ? null
									: strategy.getPortfolioBasic()
											.getVirtualStrategykey());
					pst.addBatch();
				}
			}
			pst.executeBatch();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, pst, null);
		}
	}

	/**
	 * Iterates the keys of the margins map and splits each key on commas. Each part is looked up
	 * again in the same map, so every part of a combined key must also be a key of its own. The
	 * fee and margin fields of that Margin go into one row per part.
	 */
	public void createContractChargeMargin(Connection conn, HisStrategy strategy) {
		PreparedStatement pst = null;
		try {
			pst = conn
					.prepareStatement("insert into his_contractchargemargin(id,todaycharge,chargemethod,"
							+ "handrate,handcharge,marginrate,closetodayhandrate,closetodayhandcharge,otherrate,contractcode,strategybasickey,portfoliokey)values(null,?,?,?,?,?,?,?,?,?,?,?)");
			for (String contractChargeMarginKey : strategy.getMargins()
					.keySet()) {
				String[] codes = contractChargeMarginKey.split(",");
				for (int i = 0; i < codes.length; i++) {
					int j = 1;
					// For a key "A,B" this reads the entries for "A" and "B" in turn, and each
					// row's contractcode is the single part, not the combined key.
					Margin cm = strategy.getMargins().get(codes[i]);
					pst.setBoolean(j++, cm.isTodayCharge());
					pst.setString(j++, cm.getChargeMethod());
					pst.setDouble(j++, cm.getHandRate());
					pst.setDouble(j++, cm.getHandCharge());
					pst.setDouble(j++, cm.getMarginRate());
					pst.setDouble(j++, cm.getCloseTodayHandrate());
					pst.setDouble(j++, cm.getCloseTodayHandcharge());
					pst.setDouble(j++, cm.getOtherRate());
					pst.setString(j++, codes[i]);
					pst.setString(j++, strategy.getDbid());
					pst.setString(
							j++,
							strategy.getPortfolioBasic() == null ? null
									: strategy.getPortfolioBasic()
											.getVirtualStrategykey());
					pst.addBatch();
				}
			}
			pst.executeBatch();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, pst, null);
		}
	}

	/**
	 * Inserts one row holding the initial fund and the risk-free rate; getFund() must be non-null.
	 */
	public void createInitFund(Connection conn, HisStrategy strategy) {
		PreparedStatement pst = null;
		try {
			pst = conn
					.prepareStatement("insert into his_initfund(id,initfund,noriskrate,strategybasickey)values(null,?,?,?)");
			int i = 1;
			pst.setDouble(i++, strategy.getFund().getInitFund());
			pst.setDouble(i++, strategy.getFund().getNoRiskRate());
			pst.setString(i++, strategy.getDbid());
			pst.executeUpdate();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, pst, null);
		}
	}

	/**
	 * Overwrites all five time columns of the strategy row matched by dbid. createHisStrategy's
	 * insert does not set marketstarttime or marketstoptime, so within this class they are written
	 * only here.
	 */
	public void updateHisStrategyTimes(Connection conn, HisStrategy strategy) {
		PreparedStatement pst = null;
		try {
			pst = conn
					.prepareStatement("update his_strategybasic set createtime=?,starttime=?,stoptime=?,marketstarttime=?,marketstoptime=?"
							+ " where strategybasickey=?");
			int i = 1;
			pst.setString(i++,
					TimeConvertUtil.getStandardDate(strategy.getCreateTime()));
			pst.setString(i++,
					TimeConvertUtil.getStandardDate(strategy.getStartTime()));
			pst.setString(i++,
					TimeConvertUtil.getStandardDate(strategy.getStopTime()));
			pst.setString(i++, TimeConvertUtil.getStandardDate(strategy.getMarketStartTime()));
			pst.setString(i++, TimeConvertUtil.getStandardDate(strategy.getMarketStopTime()));
			pst.setString(i++, strategy.getDbid());
			pst.executeUpdate();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, pst, null);
		}
	}

	/**
	 * Adds one batch entry per strategy parameter, all sharing the strategy's dbid, read once
	 * before the loop. paramkey is null so the database assigns each row's key.
	 */
	public void createHisStrategyParams(Connection conn, HisStrategy strategy) {
		PreparedStatement pst = null;
		try {
			String dbid = strategy.getDbid();
			pst = conn
					.prepareStatement("insert into his_strategyparam(paramkey,changeid,pmkey,label,value,type,sequence,class,strategybasickey)values(null,?,?,?,?,?,?,?,?)");
			for (HisParam param : strategy.getParams()) {
				int i = 1;
				pst.setString(i++, param.getChangeId());
				pst.setString(i++, param.getKey());
				pst.setString(i++, param.getLabel());
				pst.setString(i++, param.getValue());
				pst.setString(i++, param.getType());
				pst.setInt(i++, param.getSequence());
				pst.setString(i++, param.getPmclass());
				pst.setString(i++, dbid);
				pst.addBatch();
			}
			pst.executeBatch();

		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, pst, null);
		}
	}

	/**
	 * Inserts a status and profit snapshot and stores the generated key with ps.setDbid.
	 * createOrder and updateOrder copy that dbid into statusprofitkey, so this call must come
	 * first.
	 */
	public void createProfitAndStatus(Connection conn, HisProfitStatus ps) {
		PreparedStatement pst = null;
		try {
			pst = conn
					.prepareStatement("insert into his_statusprofit(statusprofitkey,changetime,marketchangetime,closeprofit,strategystatus,operator,remark,strategybasickey)"
							+ "values(null,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			pst.setString(i++, TimeConvertUtil.getStandardDate(ps.getDate()));
			pst.setString(i++, TimeConvertUtil.getStandardDate(ps.getMarketDate()));
			pst.setDouble(i++, ps.getCloseProfitMoney());
			// The status is bound as its text form through string concatenation, just as
			// createHisStrategy does with the type.
			pst.setString(i++, ps.getStrategyStatus() + "");
			pst.setString(i++, ps.getOperator());
			pst.setString(i++, ps.getRemark());
			pst.setString(i++, ps.getStrategy().getDbid());
			pst.executeUpdate();
			ResultSet rs = pst.getGeneratedKeys();
			if (rs.next()) {
				ps.setDbid(rs.getString(1));
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, pst, null);
		}
	}

	/**
	 * The subquery finds each strategy's latest changetime. The outer query returns every row
	 * whose changetime equals any of those values. Rows with status 5 are dropped, and each
	 * remaining row comes back with its status changed to 5. An empty table gives an empty list,
	 * and failures are wrapped in DBException rather than RuntimeException.
	 */
	public List<HisProfitStatus> findAbnormalStatusSty(Connection conn) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<HisProfitStatus> retn = new ArrayList<HisProfitStatus>();
		try {
			ps = conn
					.prepareStatement("select statusprofitkey,changetime,marketchangetime,closeprofit,strategystatus,"
							+ "operator,remark,strategybasickey from his_statusprofit where changetime  in (select max(changetime ) from his_statusprofit group by strategybasickey )");
			rs = ps.executeQuery();
			while (rs.next()) {
				// For example, if strategy S1's latest row has status 2 it is returned with status
				// 5. If S2's latest row already has status 5, it is left out.
				if (rs.getInt("strategystatus") == 5)
					continue;
				// The attached HisStrategy is a new object that carries only the dbid from
				// strategybasickey; its other fields stay unset.
				HisStrategy sty = new HisStrategy();
				HisProfitStatus s = new HisProfitStatus();
				// Times are read back as text and parsed with the yyyyMMddHHmmssSSS pattern
				// helper, matching how the inserts write them as strings.
				s.setDate(TimeConvertUtil.parseOfyyyyMMddHHmmssSSS(rs
						.getString("changetime")));
				s.setMarketDate(TimeConvertUtil.parseOfyyyyMMddHHmmssSSS(rs
						.getString("marketchangetime")));
				s.setCloseProfitMoney(rs.getDouble("closeprofit"));

				// The status is set to 5 no matter what the row held. The time, profit, operator
				// and remark are carried over unchanged.
				s.setStrategyStatus(5);
				s.setOperator(rs.getString("operator"));
				s.setRemark(rs.getString("remark"));
				sty.setDbid(rs.getString("strategybasickey"));
				s.setStrategy(sty);
				// 得到主键
				//已经保存的策略状态信息，不需要再重复保存
				s.setDbid(rs.getString("statusprofitkey"));
				retn.add(s);
			}
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, rs);
		}
		return retn;
	}

	/**
	 * Inserts one order with a database-generated key and stores it with setOrderKey. updateOrder
	 * and the deal, status, cancel and error inserts all read that key. getStrategy() must be
	 * non-null because its dbid is always read.
	 */
	public void createOrder(Connection conn, HisOrder order) {
		PreparedStatement ps = null;
		try {
			ps = conn
					.prepareStatement("insert into his_order(orderkey,localnum,cusacctid,declarationnum,contract,bidorask,openorclose,status,declarationhandnum,"
							+ "dealhandnum,undealhandnum,declarationprice,remark,declarationdate,marketdate,dealdate,dealavgprice,tradingpost,"
							+ "insureType,orderType,orderAttribute,stopPrice,declareFlag,orderCategory,"
							+ "strategybasickey,portfoliokey,statusprofitkey,groupName)values(null,?,?,?,?,?,?,?,?,?,?,?,"
							+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			// Field to column mapping: localID goes to localnum, orderCode to declarationnum,
			// direction to bidorask, ocType to openorclose, hedgeFlag to insureType, and
			// subStrategyID to groupName.
			ps.setString(i++, order.getLocalID());
			ps.setString(i++, order.getAccountID());
			ps.setString(i++, order.getOrderCode());
			ps.setString(i++, order.getContractCode());
			ps.setInt(i++, order.getDirection());
			ps.setInt(i++, order.getOcType());
			ps.setString(i++, order.getStatus());
			ps.setInt(i++,order.getInputVol());
			ps.setInt(i++, order.getDealVol());
			// The unfilled amount is worked out, not read: for example, inputVol 10 and dealVol 3
			// store undealhandnum 7.
			ps.setInt(i++, order.getInputVol() - order.getDealVol());
			ps.setDouble(i++, order.getPrice());
			ps.setString(i++, order.getRemark());

			ps.setString(i++, TimeConvertUtil.getStandardDate(order.getDate()));
			ps.setString(i++,
					TimeConvertUtil.getStandardDate(order.getMarketDate()));
			ps.setString(i++,
					TimeConvertUtil.getStandardDate(order.getLastDealDate()));// 成交时间

			ps.setDouble(i++, order.getDealAvgPrice());
			// tradingpost is always stored as NULL.
			ps.setString(i++, null);
			ps.setString(i++, order.getHedgeFlag());
			ps.setString(i++, order.getOrderType());
			ps.setString(i++, order.getOrderAttribute());
			ps.setDouble(i++, order.getStopPrice());
			ps.setString(i++, order.getDeclareFlag());
			ps.setString(i++, order.getOrderCategory());
			ps.setString(i++, order.getStrategy().getDbid());
			ps.setString(
					i++,
					order.getStrategy().getPortfolioBasic() == null ? null
							: order.getStrategy().getPortfolioBasic()
									.getVirtualStrategykey());
			// statusprofitkey links the order to a snapshot only if one is attached, and its dbid
			// must already be set by createProfitAndStatus.
			ps.setString(
					i++,
					order.getProfitStatus() == null ? null : order
							.getProfitStatus().getDbid());
			ps.setString(i++, order.getSubStrategyID());
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			if (rs.next()) {
				order.setOrderKey(rs.getString(1));
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, ps, null);
		}
	}

	/**
	 * Rewrites the order's changing fields, matched by the key createOrder set. undealhandnum is
	 * recomputed the same way, so inputVol 10 with dealVol 10 stores 0. marketdealdate is written
	 * only here, since createOrder's insert has no such column.
	 */
	public void updateOrder(Connection conn, HisOrder order) {
		PreparedStatement ps = null;
		try {
			ps = conn
					.prepareStatement("update his_order set declarationnum=?,status=?,dealhandnum=?,undealhandnum=?,"
							+ "dealdate=?,marketdealdate=?,dealavgprice=?,statusprofitkey=?,remark=? where orderkey=?");
			int i = 1;
			ps.setString(i++, order.getOrderCode());
			ps.setString(i++, order.getStatus());
			ps.setInt(i++, order.getDealVol());
			ps.setInt(i++, order.getInputVol() - order.getDealVol());
			ps.setString(i++, TimeConvertUtil.getStandardDate(order.getLastDealDate()));// 成交时间
			ps.setString(i++,
					TimeConvertUtil.getStandardDate(order.getLastDealMarketDate()));// 成交时间
			ps.setDouble(i++, order.getDealAvgPrice());
			// A null profit status sets statusprofitkey back to NULL rather than keeping the
			// earlier link.
			ps.setString(
					i++,
					order.getProfitStatus() == null ? null : order
							.getProfitStatus().getDbid());
			ps.setString(i++, order.getRemark());
			ps.setString(i++, order.getOrderKey());

			ps.executeUpdate();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, ps, null);
		}
	}

	/**
	 * Stores one fill. The order key, strategy dbid and portfolio key are all reached through
	 * orderDeal.getOrder(), so the order must already be inserted for its key to be non-null.
	 */
	public void createOrderDeal(Connection conn, HisOrderDealResult orderDeal) {
		PreparedStatement ps = null;
		try {
			ps = conn
					.prepareStatement("insert into his_orderdeal(dealdetailkey,accountid,dealcode,constract,bidorask,openorclose,dealprice,"
							+ "dealnum,dealtime,marketdealtime,dealtype,declarationnum,tradingpost,insure,orderkey,strategybasickey,portfoliokey)"
							+ "values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			int i = 1;
			ps.setString(i++, orderDeal.getAccountID());
			ps.setString(i++, orderDeal.getDealCode());
			ps.setString(i++, orderDeal.getContractCode());
			ps.setInt(i++, orderDeal.getDirection());
			ps.setInt(i++, orderDeal.getOcType());
			ps.setDouble(i++, orderDeal.getDealPrice());
			ps.setInt(i++, orderDeal.getDealVol());

			ps.setString(i++,
					TimeConvertUtil.getStandardDate(orderDeal.getDate()));
			ps.setString(i++,
					TimeConvertUtil.getStandardDate(orderDeal.getMarketDate()));
			ps.setString(i++, orderDeal.getDealType());
			ps.setString(i++, orderDeal.getOrderCode());
			// tradingpost is bound to NULL here, just as in createOrder.
			ps.setString(i++, null);
			ps.setString(i++, orderDeal.getInsure());
			// Rows written here can later be found by findDealKeyByStrategyKeyAndDealCode through
			// dealcode together with strategybasickey or portfoliokey.
			ps.setString(i++, orderDeal.getOrder().getOrderKey());
			ps.setString(i++, orderDeal.getOrder().getStrategy().getDbid());
			ps.setString(
					i++,
					orderDeal.getOrder().getStrategy().getPortfolioBasic() == null ? null
							: orderDeal.getOrder().getStrategy()
									.getPortfolioBasic().getVirtualStrategykey());
			ps.executeUpdate();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, ps, null);
		}
	}
	
	/**
	 * 根据dealCode和策略标识，查询是否有相同的成交信息
	 * @param conn
	 * @param strategyKey
	 * @param dealCode
	 * @param strategyKeyInColumn
	 * @return
	 */
	public String findDealKeyByStrategyKeyAndDealCode(Connection conn, String strategyKey,String dealCode,String strategyKeyInColumn){
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// the column name is put into the SQL text, so only plain identifiers are accepted
			if (!strategyKeyInColumn.matches("\\w+")) {
				throw new IllegalArgumentException("Invalid column name: " + strategyKeyInColumn);
			}
			// The caller's column, such as strategybasickey or portfoliokey in his_orderdeal,
			// decides whether the match is per strategy or per portfolio. Both values are bound as
			// parameters.
			ps = conn.prepareStatement("SELECT dealdetailkey FROM his_orderdeal WHERE "+strategyKeyInColumn+"=? AND dealcode=?");
			int i=1;
			ps.setString(i++, strategyKey);
			ps.setString(i++, dealCode);
			rs = ps.executeQuery();
			// Only the first match is returned, and with no ORDER BY the choice among duplicates
			// is up to the database. Null means no deal with that code exists for the key.
			if(rs.next()){
				return rs.getString("dealdetailkey");
			}
			return null;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, ps, rs);
		}
	}

	/**
	 * Records one status change for an order that has already been inserted, linked by
	 * getOrder().getOrderKey().
	 */
	public void createOrderStatus(Connection conn, HisOrderStatusResult orderSt) {
		PreparedStatement ps = null;
		try {
			ps = conn
					.prepareStatement("insert into his_orderstatus(orderreturnkey,declarationnum,declarationstatus,inserttime,orderkey)"
							+ "values(null,?,?,?,?)");
			int i = 1;
			ps.setString(i++, orderSt.getOrderCode());
			ps.setString(i++, orderSt.getStatus());
			ps.setString(i++,
					TimeConvertUtil.getStandardDate(orderSt.getDate()));
			ps.setString(i++, orderSt.getOrder().getOrderKey());
			ps.executeUpdate();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, ps, null);
		}
	}

	/**
	 * Records a cancellation: dealVol goes to dealnum and currVol to undealnum, linked to the
	 * existing order's key.
	 */
	public void createOrderCancel(Connection conn, HisOrderCancelResult orderCc) {
		PreparedStatement ps = null;
		try {
			ps = conn
					.prepareStatement("insert into his_ordercancel(orderwithdrawreturnkey,dealnum,undealnum,canceltime,orderkey)"
							+ "values(null,?,?,?,?)");
			int i = 1;
			ps.setInt(i++, orderCc.getDealVol());
			ps.setInt(i++, orderCc.getCurrVol());
			ps.setString(i++,TimeConvertUtil.getStandardDate(orderCc.getDate()));
			ps.setString(i++, orderCc.getOrder().getOrderKey());
			ps.executeUpdate();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, ps, null);
		}
	}

	/**
	 * Records one error id and message for an order. getOrder() must be non-null with its key
	 * already set by createOrder.
	 */
	public void createOrderError(Connection conn, HisOrderErrorResult orderEr) {
		PreparedStatement ps = null;
		try {
			ps = conn
					.prepareStatement("insert into his_ordererror(ordererrorkey,errorid,errormsg,inserttime,orderkey) values(null,?,?,?,?)");
			int i = 1;
			ps.setString(i++, orderEr.getErrorId());
			ps.setString(i++, orderEr.getErrorMsg());
			ps.setString(i++,
					TimeConvertUtil.getStandardDate(orderEr.getDate()));
			ps.setString(i++, orderEr.getOrder().getOrderKey());
			ps.executeUpdate();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, ps, null);
		}
	}
}
