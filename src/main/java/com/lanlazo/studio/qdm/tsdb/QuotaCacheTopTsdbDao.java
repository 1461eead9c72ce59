/*
 * Stores and queries ranked per-contract volume rows in quota_cache_top_tsdb, keyed by level,
 * category, trading date, sampling period and sampling number. Each method prepares one statement
 * on a caller-owned Connection, rethrows any Throwable as DBException, and closes the statement
 * and result set in finally. The two finders differ in scope and in result type. The keyed finder
 * returns TSDBQuotaCacheTop objects ordered by topNum descending. The level-wide finder returns
 * QuotaCacheTop objects ordered by date descending, then topNum ascending. saveQuotaCacheTops
 * writes the columns both finders read back, and removeQuotaCacheTops deletes by the same five
 * keys as the keyed finder.
 */
package com.lanlazo.studio.qdm.tsdb;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.studio.qdm.ContType;
import com.lanlazo.studio.qdm.QuotaCacheTop;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class QuotaCacheTopTsdbDao extends CommonDao{
	/**
	 * Level, category, dateYmd, period and samplingNo come from the arguments, not the row; only
	 * type, exchange, the categories, contract, rank and volume vary per row. No match gives an
	 * empty list.
	 */
	public List<TSDBQuotaCacheTop> findQuotaCacheTops(Connection conn,String level, String category, int dateYmd, String period, int samplingNo){
		Connection connection = conn;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			// topNum DESC puts the largest rank number first: ranks 1, 2 and 3 come back as 3, 2,
			// 1.
			pstmt = connection.prepareStatement(
					"SELECT id,level,type,exchange,category_org,category,contract,dateYmd," +
					"topNum,vol FROM quota_cache_top_tsdb " +
					" WHERE level=? AND category=? AND dateYmd=? AND samplingPeriod=? AND samplingNo=? " +
					"ORDER BY topNum DESC");  

			int i=1;
			pstmt.setString(i++, level);
			pstmt.setString(i++, category);
			pstmt.setInt(i++, dateYmd);
			pstmt.setString(i++, period);
			pstmt.setInt(i++, samplingNo);

			rs = pstmt.executeQuery();
			List<TSDBQuotaCacheTop> list = new ArrayList<TSDBQuotaCacheTop>();
			while(rs.next()){
				TSDBQuotaCacheTop quotaCacheTop = new TSDBQuotaCacheTop();
				quotaCacheTop.setId(rs.getString("id"));
				quotaCacheTop.setLevel(MDLevel.valueOf(level));
				quotaCacheTop.setType(ContType.valueOf(rs.getString("type")));
				quotaCacheTop.setExchange(rs.getString("exchange"));
				quotaCacheTop.setCategoryOrg(rs.getString("category_org"));
				quotaCacheTop.setCategory(category);
				quotaCacheTop.setContract(rs.getString("contract"));
				quotaCacheTop.setDateYmd(dateYmd);
				quotaCacheTop.setSamplingPeriod(period);
				quotaCacheTop.setSamplingNo(samplingNo);
				quotaCacheTop.setTopNum(rs.getInt("topNum"));
				// The vol column is read with getInt, so a SQL NULL becomes a deal volume of 0.
				quotaCacheTop.setDealVol(rs.getInt("vol"));

				list.add(quotaCacheTop);
			}
			return list;
		}catch(Throwable e){
			throw new DBException(e);
		}finally{
			close(null,pstmt,rs);
		}
	}

	/**
	 * Deletes the rows that share all five keys used by the keyed finder, and returns the number
	 * removed.
	 */
	public int removeQuotaCacheTops(Connection conn,String level, String category, int dateYmd, String period, int samplingNo){
		Connection connection = conn; 
		PreparedStatement pstmt = null;
		int result = 0;

		try{
			pstmt = connection.prepareStatement("DELETE FROM quota_cache_top_tsdb WHERE " +
					"level=? AND category=? AND dateYmd=? AND samplingPeriod=? AND samplingNo=?"); 

			int i=1;
			pstmt.setString(i++, level);
			pstmt.setString(i++, category);
			pstmt.setInt(i++, dateYmd);
			pstmt.setString(i++, period);
			pstmt.setInt(i++, samplingNo);

			result = pstmt.executeUpdate();
		}catch(Throwable e){
			throw new DBException(e);
		}finally{
			close(null,pstmt,null);
		}
		return result;
	}

	/**
	 * Removes every top row stored under one level, whatever its date or category.
	 */
	public int clearQuotaCacheTops(Connection conn,MDLevel level){
		Connection connection = conn; 
		PreparedStatement pstmt = null;

		try{
			pstmt = connection.prepareStatement("DELETE FROM quota_cache_top_tsdb WHERE level=?");  
			int i=1;
			pstmt.setString(i++, level.toString());
			return pstmt.executeUpdate();
		}catch(Throwable e){
			throw new DBException(e);
		}finally{
			close(null,pstmt,null);
		}
	}

	/**
	 * Queues one insert per item, with id bound as SQL null, and runs them as a single batch. The
	 * result comes from the inherited count helper applied to the batch counts.
	 */
	public int saveQuotaCacheTops(Connection conn, List<TSDBQuotaCacheTop> list){
		Connection connection = conn; 
		PreparedStatement pstmt = null;

		try{
			pstmt = connection.prepareStatement(
					"INSERT INTO quota_cache_top_tsdb(id,level,type,exchange,category_org,category,contract,dateYmd," +
					"samplingPeriod,samplingNo,topNum,vol)" +
					" VALUES(null,?,?,?,?,?,?,?,?,?,?,?)");  

			for(TSDBQuotaCacheTop quotaCacheTop:list){
				int i = 1;
				// A null level or type throws here, so the batch is never executed and the failure
				// surfaces as DBException.
				pstmt.setString(i++, quotaCacheTop.getLevel().toString());
				pstmt.setString(i++, quotaCacheTop.getType().toString());
				pstmt.setString(i++, quotaCacheTop.getExchange());
				pstmt.setString(i++, quotaCacheTop.getCategoryOrg());
				pstmt.setString(i++, quotaCacheTop.getCategory());
				pstmt.setString(i++, quotaCacheTop.getContract());
				pstmt.setInt(i++, quotaCacheTop.getDateYmd());
				pstmt.setString(i++, quotaCacheTop.getSamplingPeriod());
				pstmt.setInt(i++, quotaCacheTop.getSamplingNo());
				pstmt.setInt(i++, quotaCacheTop.getTopNum());
				pstmt.setInt(i++, quotaCacheTop.getDealVol());

				pstmt.addBatch();
			}
			int[] n = pstmt.executeBatch();
			return count(n);
		}catch(Throwable e){
			throw new DBException(e);
		}finally{
			close(null,pstmt,null);
		}
	}

	/**
	 * Loads every top row of one level. Level, period and sampling number are read from each row
	 * instead of from arguments.
	 */
	public List<QuotaCacheTop> findQuotaCacheTops(Connection conn, MDLevel level){
		Connection connection = conn; 
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			// Dates run newest first and, within a date, topNum runs ascending, the reverse of the
			// keyed finder's rank order.
			pstmt = connection.prepareStatement(
					"SELECT id,level,type,exchange,category_org,category,contract,dateYmd," +
					"samplingPeriod,samplingNo,topNum,vol FROM quota_cache_top_tsdb " +
					" WHERE level=? ORDER BY dateYmd DESC,topNum ASC");  
			pstmt.setString(1, level.toString());
			rs = pstmt.executeQuery();
			List<QuotaCacheTop> list = new ArrayList<QuotaCacheTop>();
			while(rs.next()){
				QuotaCacheTop quotaCacheTop = new QuotaCacheTop();
				quotaCacheTop.setId(rs.getString("id"));
				quotaCacheTop.setLevel(MDLevel.valueOf(rs.getString("level")));
				quotaCacheTop.setType(ContType.valueOf(rs.getString("type")));
				quotaCacheTop.setExchange(rs.getString("exchange"));
				quotaCacheTop.setCategoryOrg(rs.getString("category_org"));
				quotaCacheTop.setCategory(rs.getString("category"));
				quotaCacheTop.setContract(rs.getString("contract"));
				// dateYmd is read as text and parsed; a NULL or non-numeric value throws
				// NumberFormatException, which is reported as DBException.
				quotaCacheTop.setDateYmd(Integer.parseInt(rs.getString("dateYmd")));
				quotaCacheTop.setTopNum(rs.getInt("topNum"));
				quotaCacheTop.setPeriod(rs.getString("samplingPeriod"));
				quotaCacheTop.setSamplingNo(rs.getInt("samplingNo"));
				quotaCacheTop.setDealVol(rs.getInt("vol"));

				list.add(quotaCacheTop);
			}
			return list;
		}catch(Throwable e){
			throw new DBException(e);
		}finally{
			close(null,pstmt,rs);
		}
	}
}
