/*
 * Reads and writes quota cache detail rows in the quota_cache_detail_file table, plus lookups and
 * deletes in quota_cache_detail_tsdb, over a JDBC Connection the caller supplies. Each method
 * prepares one statement, binds its parameters in placeholder order with a running index, and
 * either maps result rows onto QuotaCacheDetail objects or runs a batch or single update. Two
 * methods reduce close prices into maps keyed by year-month. Any Throwable is rethrown as
 * DBException, and the finally block hands only the statement and result set to the inherited
 * close, so committing and closing the Connection stays with the caller.
 */
package com.lanlazo.studio.qdm.file;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.studio.qdm.ContType;
import com.lanlazo.studio.qdm.QuotaCacheDetail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QuotaCacheDetailFileDao extends CommonDao {

	/**
	 * Returns every column of the file-table rows matching level, contract and dateYmd, or an
	 * empty list when none match. Any row whose level or type text is not an enum constant name
	 * makes the whole call fail with DBException.
	 */
	public List<QuotaCacheDetail> findFileQuotaCacheDetails(Connection con,
			String level, String contract, int dateYmd) {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = con
					.prepareStatement("SELECT id,level,type,exchange,category_org,category,contract,dateYmd,period,startTime,endTime,high,low,open,close,startPos,endPos,startVol,endVol,filePath,fileSize,fileModifyTime,contractType FROM quota_cache_detail_file WHERE level=? AND contract=? AND dateYmd=?");

			// JDBC parameters start at 1; the increments must follow the order of the placeholders
			// in the SQL.
			int i = 1;
			ps.setString(i++, level);
			ps.setString(i++, contract);
			ps.setInt(i++, dateYmd);

			rs = ps.executeQuery();

			List<QuotaCacheDetail> quotaCacheDetails = new ArrayList<QuotaCacheDetail>();
			while (rs.next()) {
				QuotaCacheDetail quotaCacheDetail = new QuotaCacheDetail();
				quotaCacheDetail.setId(rs.getString("id"));
				// Enum.valueOf throws for an unknown or null name, which the catch below turns
				// into DBException.
				quotaCacheDetail.setLevel(MDLevel.valueOf(rs
						.getString("level")));
				quotaCacheDetail.setType(ContType.valueOf(rs
						.getString("type")));
				quotaCacheDetail.setExchange(rs.getString("exchange"));
				quotaCacheDetail.setCategoryOrg(rs.getString("category_org"));
				quotaCacheDetail.setCategory(rs.getString("category"));
				quotaCacheDetail.setContract(rs.getString("contract"));
				quotaCacheDetail.setDateYmd(rs.getInt("dateYmd"));
				quotaCacheDetail.setPeriod(rs.getString("period"));
				quotaCacheDetail.setStartTime(rs.getTimestamp("startTime"));
				quotaCacheDetail.setEndTime(rs.getTimestamp("endTime"));
				quotaCacheDetail.setHigh(rs.getDouble("high"));
				quotaCacheDetail.setLow(rs.getDouble("low"));
				quotaCacheDetail.setOpen(rs.getDouble("open"));
				quotaCacheDetail.setClose(rs.getDouble("close"));
				// The startPos, endPos, startVol and endVol columns feed the position-volume and
				// deal-volume setters respectively.
				quotaCacheDetail.setStartPosVol(rs.getInt("startPos"));
				quotaCacheDetail.setEndPosVol(rs.getInt("endPos"));
				quotaCacheDetail.setStartDealVol(rs.getInt("startVol"));
				quotaCacheDetail.setEndDealVol(rs.getInt("endVol"));
				quotaCacheDetail.setFilePath(rs.getString("filePath"));
				quotaCacheDetail.setFileSize(rs.getLong("fileSize"));
				quotaCacheDetail.setFileModifyTime(rs.getTimestamp("fileModifyTime"));
				quotaCacheDetail.setContractType(rs.getInt("contractType"));

				quotaCacheDetails.add(quotaCacheDetail);
			}

			return quotaCacheDetails;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, rs);
		}
	}

	/**
	 * Same row mapping as findFileQuotaCacheDetails but filtered by level alone, so the result can
	 * hold every contract and date of that level.
	 */
	public List<QuotaCacheDetail> findFileQuotaCacheDetailsByLevel(
			Connection con, String level) {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = con
					.prepareStatement("SELECT id,level,type,exchange,category_org,category,contract,dateYmd,period,startTime,endTime,high,low,open,close,startPos,endPos,startVol,endVol,filePath,fileSize,fileModifyTime,contractType FROM quota_cache_detail_file WHERE level=?");

			int i = 1;
			ps.setString(i++, level);

			rs = ps.executeQuery();

			List<QuotaCacheDetail> quotaCacheDetails = new ArrayList<QuotaCacheDetail>();
			while (rs.next()) {
				QuotaCacheDetail quotaCacheDetail = new QuotaCacheDetail();
				quotaCacheDetail.setId(rs.getString("id"));
				quotaCacheDetail.setLevel(MDLevel.valueOf(rs
						.getString("level")));
				quotaCacheDetail.setType(ContType.valueOf(rs
						.getString("type")));
				quotaCacheDetail.setExchange(rs.getString("exchange"));
				quotaCacheDetail.setCategoryOrg(rs.getString("category_org"));
				quotaCacheDetail.setCategory(rs.getString("category"));
				quotaCacheDetail.setContract(rs.getString("contract"));
				quotaCacheDetail.setDateYmd(rs.getInt("dateYmd"));
				quotaCacheDetail.setPeriod(rs.getString("period"));
				quotaCacheDetail.setStartTime(rs.getTimestamp("startTime"));
				quotaCacheDetail.setEndTime(rs.getTimestamp("endTime"));
				quotaCacheDetail.setHigh(rs.getDouble("high"));
				quotaCacheDetail.setLow(rs.getDouble("low"));
				quotaCacheDetail.setOpen(rs.getDouble("open"));
				quotaCacheDetail.setClose(rs.getDouble("close"));
				quotaCacheDetail.setStartPosVol(rs.getInt("startPos"));
				quotaCacheDetail.setEndPosVol(rs.getInt("endPos"));
				quotaCacheDetail.setStartDealVol(rs.getInt("startVol"));
				quotaCacheDetail.setEndDealVol(rs.getInt("endVol"));
				quotaCacheDetail.setFilePath(rs.getString("filePath"));
				quotaCacheDetail.setFileSize(rs.getLong("fileSize"));
				quotaCacheDetail.setFileModifyTime(rs.getTimestamp("fileModifyTime"));
				quotaCacheDetail.setContractType(rs.getInt("contractType"));

				quotaCacheDetails.add(quotaCacheDetail);
			}

			return quotaCacheDetails;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, rs);
		}
	}
	
	/**
	 * Reads the tsdb table with two extra filters, samplingPeriod and samplingNo; samplingNo is
	 * used only in the WHERE clause and is not put on the returned objects.
	 */
	public List<QuotaCacheDetail> findTsdbQuotaCacheDetails(Connection con,
			String level, String contract, String samplingPeriod, int samplingNo, int dateYmd) {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = con
					.prepareStatement("SELECT id,level,type,exchange,category_org,category,contract,dateYmd,samplingPeriod,startTime,endTime,high,low,open,close,startPos,endPos,startVol,endVol,filePath,fileSize,fileModifyTime,contractType FROM quota_cache_detail_tsdb WHERE level=? AND contract=? AND samplingPeriod=? AND samplingNo=? AND dateYmd=?");

			int i = 1;
			ps.setString(i++, level);
			ps.setString(i++, contract);
			ps.setString(i++, samplingPeriod);
			ps.setInt(i++, samplingNo);
			ps.setInt(i++, dateYmd);

			rs = ps.executeQuery();

			List<QuotaCacheDetail> quotaCacheDetails = new ArrayList<QuotaCacheDetail>();
			while (rs.next()) {
				QuotaCacheDetail quotaCacheDetail = new QuotaCacheDetail();
				quotaCacheDetail.setId(rs.getString("id"));
				quotaCacheDetail.setLevel(MDLevel.valueOf(rs
						.getString("level")));
				quotaCacheDetail.setType(ContType.valueOf(rs
						.getString("type")));
				quotaCacheDetail.setExchange(rs.getString("exchange"));
				quotaCacheDetail.setCategoryOrg(rs.getString("category_org"));
				quotaCacheDetail.setCategory(rs.getString("category"));
				quotaCacheDetail.setContract(rs.getString("contract"));
				quotaCacheDetail.setDateYmd(rs.getInt("dateYmd"));
				// The tsdb samplingPeriod column goes into the period field, so callers read it
				// through getPeriod just as for file rows.
				quotaCacheDetail.setPeriod(rs.getString("samplingPeriod"));
				quotaCacheDetail.setStartTime(rs.getTimestamp("startTime"));
				quotaCacheDetail.setEndTime(rs.getTimestamp("endTime"));
				quotaCacheDetail.setHigh(rs.getDouble("high"));
				quotaCacheDetail.setLow(rs.getDouble("low"));
				quotaCacheDetail.setOpen(rs.getDouble("open"));
				quotaCacheDetail.setClose(rs.getDouble("close"));
				quotaCacheDetail.setStartPosVol(rs.getInt("startPos"));
				quotaCacheDetail.setEndPosVol(rs.getInt("endPos"));
				quotaCacheDetail.setStartDealVol(rs.getInt("startVol"));
				quotaCacheDetail.setEndDealVol(rs.getInt("endVol"));
				quotaCacheDetail.setFilePath(rs.getString("filePath"));
				quotaCacheDetail.setFileSize(rs.getLong("fileSize"));
				quotaCacheDetail.setFileModifyTime(rs.getTimestamp("fileModifyTime"));
				quotaCacheDetail.setContractType(rs.getInt("contractType"));

				quotaCacheDetails.add(quotaCacheDetail);
			}

			return quotaCacheDetails;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, rs);
		}
	}
	
	/**
	 * Builds a map from "yyyymm#contract" to one close price per month between startDate and
	 * endDate, each bound taken as a yyyymmdd value. Rows come newest endTime first, and a month
	 * gets the close of its first row in that order. Example: rows dated 20240329, 20240328,
	 * 20240229 give 202403 the close of 20240329 and 202402 the close of 20240229. A row whose
	 * month is not below the last recorded month adds nothing. An empty result gives an empty map.
	 */
	public Map<String,Double> findFileQuotaCacheDetailCloseByTime(Connection con, String contract, String level,
			int startDate, int endDate) {
		Map<String, Double> contMonCloseMap = new ConcurrentHashMap<String, Double>();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = con
					.prepareStatement("SELECT dateymd, close FROM quota_cache_detail_file WHERE contract =? AND level = ? AND dateymd BETWEEN ? AND ? ORDER BY endTime DESC;");
			int i = 1;
			ps.setString(i++, contract);
			ps.setString(i++, level);
			ps.setInt(i++, startDate);
			ps.setInt(i++, endDate);

			rs = ps.executeQuery();

			// flag is 1 only until the first row has been stored; that row always sets the first
			// month.
			int flag = 1;
			while (rs.next()) {
				// Integer division drops the day, e.g. 20240315 / 100 = 202403.
				int dateYm = rs.getInt("dateymd") / 100;
				if (flag == 1) {
					contMonCloseMap.put(dateYm + "#" + contract,
							rs.getDouble("close"));
					// startDate is already bound to the query, so from here on it is reused to
					// hold the last month put into the map.
					startDate = dateYm;
					flag = 0;
				} else {
					if (dateYm < startDate) {
						startDate = dateYm;
						contMonCloseMap.put(dateYm + "#" + contract,
									rs.getDouble("close"));
					}
				}
			}

		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, rs);
		}
		return contMonCloseMap;

	}
	
	/**
	 * For one category, records per month the close of the topN-th row of a single day, with rows
	 * ordered by endTime then endvol, both descending. The key is "yyyymm#" + category + "主力" +
	 * topN. topN must be at least 1: with 0, the first kept row calls get(-1), which throws and
	 * surfaces as DBException.
	 */
	public Map<String, Double> findFileTopQuotaCacheDetailCloseByTime(
			Connection con, String category, int topN, String level, int startDate,
			int endDate) {
		
		Map<String, Double> topCategoryMainMonCloseMap = new ConcurrentHashMap<String, Double>();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = con
					.prepareStatement("SELECT dateymd, close FROM quota_cache_detail_file WHERE category =? AND level = ? AND dateymd BETWEEN ? AND ? ORDER BY endTime DESC, endvol DESC;");
			int i = 1;
			ps.setString(i++, category);
			ps.setString(i++, level);
			ps.setInt(i++, startDate);
			ps.setInt(i++, endDate);

			rs = ps.executeQuery();
			// Last month already recorded; Integer.MAX_VALUE means none yet, so the first row's
			// month is always below it.
			int lastDate = Integer.MAX_VALUE;
			// Day of the closes currently held; Integer.MAX_VALUE until the first row is seen.
			int lastSamplingDate = Integer.MAX_VALUE;
			int rsDateYm = Integer.MAX_VALUE;
			int rsSamplingDate = Integer.MAX_VALUE;
			List<Double> closePrices = new ArrayList<Double>();
			while (rs.next()) {
				rsSamplingDate = rs.getInt("dateymd");
				rsDateYm = rsSamplingDate / 100;

				// 过滤相同月份
				if(rsDateYm < lastDate) {
					closePrices.add(rs.getDouble("close"));
					
					// A lower dateymd than lastSamplingDate means the rows have moved on to an
					// earlier day.
					if(rsSamplingDate < lastSamplingDate){
						// 换日时若上一日不足topN条，只保留刚加入的收盘价
						if(closePrices.size() - 1 < topN && lastSamplingDate != Integer.MAX_VALUE) {
							double lastPrice = closePrices.get(closePrices.size() - 1);
							closePrices.clear();
							closePrices.add(lastPrice);
						}
						lastSamplingDate = rsSamplingDate;
					}

					// 满足topN条件便记录该月第topN个收盘价，然后清空，wait for next loop
					if (closePrices.size() >= topN) {
						topCategoryMainMonCloseMap.put(rsDateYm + "#" + category + "主力" + topN,
										closePrices.get(topN - 1));

						// clear for wait for next loop
						closePrices.clear();
						lastDate = rsDateYm;
						lastSamplingDate = rsSamplingDate;
					}
				}
			}
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, rs);
		}
		return topCategoryMainMonCloseMap;
	}

	/**
	 * Queues one delete per detail, matching level, contract, period and dateYmd, and runs them as
	 * a single batch. A null level, or any other failure while queuing, ends the call with
	 * DBException before anything runs. The batch result array is passed to the inherited count.
	 */
	public int removeQuotaCacheDetails(Connection con,
			List<QuotaCacheDetail> quotaCacheDetails) {
		PreparedStatement ps = null;

		try {
			ps = con
					.prepareStatement("DELETE FROM quota_cache_detail_file WHERE level=? AND contract=? AND period=? AND dateYmd=?");

			for (QuotaCacheDetail quotaCacheDetail : quotaCacheDetails) {
				int i = 1;
				ps.setString(i++, quotaCacheDetail.getLevel().toString());
				ps.setString(i++, quotaCacheDetail.getContract());
				ps.setString(i++, quotaCacheDetail.getPeriod());
				ps.setInt(i++, quotaCacheDetail.getDateYmd());

				ps.addBatch();
			}

			int[] result = ps.executeBatch();
			return count(result);
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, null);
		}
	}
	
	/**
	 * Deletes file-table rows for one level and contract, one batch entry per listed dateYmd; a
	 * repeated date only queues the same delete again.
	 */
	public int removeQuotaCacheDetailOne(Connection con, String level, String contract, List<Integer> list) {
		PreparedStatement ps = null;

		try {
			ps = con
					.prepareStatement("DELETE FROM quota_cache_detail_file WHERE level=? AND contract=? AND dateYmd=?");

			for (int dateYmd : list) {
				int i = 1;
				ps.setString(i++, level);
				ps.setString(i++, contract);
				ps.setInt(i++, dateYmd);

				ps.addBatch();
			}

			int[] result = ps.executeBatch();
			return count(result);
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, null);
		}
	}
	
	/**
	 * Same batch delete as removeQuotaCacheDetailOne, but on the tsdb table and further narrowed
	 * by samplingPeriod and samplingNo.
	 */
	public int removeTsdbQuotaCacheDetailOne(Connection con, String level, String contract, String samplingPeriod, int samplingNo, List<Integer> list) {
		PreparedStatement ps = null;

		try {
			ps = con
					.prepareStatement("DELETE FROM quota_cache_detail_tsdb WHERE level=? AND contract=? AND samplingPeriod=? AND samplingNo=? AND dateYmd=?");

			for (int dateYmd : list) {
				int i = 1;
				ps.setString(i++, level);
				ps.setString(i++, contract);
				ps.setString(i++, samplingPeriod);
				ps.setInt(i++, samplingNo);
				ps.setInt(i++, dateYmd);

				ps.addBatch();
			}

			int[] result = ps.executeBatch();
			return count(result);
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, null);
		}
	}

	/**
	 * Deletes every file-table row of the given level in one statement and returns the
	 * affected-row count from executeUpdate.
	 */
	public int clearQuotaCacheDetails(Connection con, String level) {
		PreparedStatement ps = null;

		try {
			ps = con
					.prepareStatement("DELETE FROM quota_cache_detail_file WHERE level=?");

			int i = 1;
			ps.setString(i++, level);

			int result = ps.executeUpdate();
			return result;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, null);
		}
	}

	/**
	 * Inserts all details as one batch. The id column is written as SQL NULL, so any id already on
	 * the objects is not used. Start time, end time and file modify time must be non-null: each is
	 * rebuilt as a Timestamp from its epoch milliseconds, and a null one fails the call with
	 * DBException before the batch runs.
	 */
	public int saveQuotaCacheDetails(Connection con,
			List<QuotaCacheDetail> quotaCacheDetails) {
		PreparedStatement ps = null;

		try {
			ps = con
					.prepareStatement("INSERT INTO quota_cache_detail_file(id,level,type,exchange,category_org,category,contract,dateYmd,period,startTime,endTime,high,low,open,close,startPos,endPos,startVol,endVol,filePath,fileSize,fileModifyTime,contractType) VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			for (QuotaCacheDetail quotaCacheDetail : quotaCacheDetails) {
				int i = 1;
				// Level and type are stored by toString, the same text that the find methods read
				// back with valueOf.
				ps.setString(i++, quotaCacheDetail.getLevel().toString());
				ps.setString(i++, quotaCacheDetail.getType().toString());
				ps.setString(i++, quotaCacheDetail.getExchange());
				ps.setString(i++, quotaCacheDetail.getCategoryOrg());
				ps.setString(i++, quotaCacheDetail.getCategory());
				ps.setString(i++, quotaCacheDetail.getContract());
				ps.setInt(i++, quotaCacheDetail.getDateYmd());
				ps.setString(i++, quotaCacheDetail.getPeriod());
				// Copying through getTime gives JDBC a java.sql.Timestamp at millisecond
				// precision, whatever the getter's own Date type is.
				ps.setTimestamp(i++, new Timestamp(quotaCacheDetail
						.getStartTime().getTime()));
				ps.setTimestamp(i++, new Timestamp(quotaCacheDetail.getEndTime()
						.getTime()));
				ps.setDouble(i++, quotaCacheDetail.getHigh());
				ps.setDouble(i++, quotaCacheDetail.getLow());
				ps.setDouble(i++, quotaCacheDetail.getOpen());
				ps.setDouble(i++, quotaCacheDetail.getClose());
				ps.setInt(i++, quotaCacheDetail.getStartPosVol());
				ps.setInt(i++, quotaCacheDetail.getEndPosVol());
				ps.setInt(i++, quotaCacheDetail.getStartDealVol());
				ps.setInt(i++, quotaCacheDetail.getEndDealVol());
				ps.setString(i++, quotaCacheDetail.getFilePath());
				ps.setLong(i++, quotaCacheDetail.getFileSize());
				ps.setTimestamp(i++, new Timestamp(quotaCacheDetail
						.getFileModifyTime().getTime()));
				ps.setInt(i++, quotaCacheDetail.getContractType());

				ps.addBatch();
			}

			int[] result = ps.executeBatch();
			return count(result);
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, null);
		}
	}

	/**
	 * Loads only id, filePath and fileSize for every file-table row; the other fields of the
	 * returned objects are left unset. These objects carry what updateFilePath needs, an id and a
	 * path.
	 */
	public List<QuotaCacheDetail> findAllFileQuotaCacheDetails(Connection con) {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = con
					.prepareStatement("SELECT id,filePath,fileSize FROM quota_cache_detail_file");

			rs = ps.executeQuery();

			List<QuotaCacheDetail> quotaCacheDetails = new ArrayList<QuotaCacheDetail>();
			while (rs.next()) {
				QuotaCacheDetail quotaCacheDetail = new QuotaCacheDetail();
				quotaCacheDetail.setId(rs.getString("id"));
				quotaCacheDetail.setFilePath(rs.getString("filePath"));
				quotaCacheDetail.setFileSize(rs.getLong("fileSize"));

				quotaCacheDetails.add(quotaCacheDetail);
			}

			return quotaCacheDetails;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, rs);
		}
	}

	/**
	 * Rewrites filePath for the row with the given id and returns the affected-row count, which is
	 * 0 when no row has that id.
	 */
	public int updateFilePath(Connection con, QuotaCacheDetail quotaCacheDetail) {
		PreparedStatement ps = null;

		try {
			ps = con
					.prepareStatement("UPDATE quota_cache_detail_file SET filePath=? WHERE id=?");

			int i = 1;
			ps.setString(i++, quotaCacheDetail.getFilePath());
			ps.setString(i++, quotaCacheDetail.getId());

			int result = ps.executeUpdate();
			return result;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, null);
		}
	}
}
