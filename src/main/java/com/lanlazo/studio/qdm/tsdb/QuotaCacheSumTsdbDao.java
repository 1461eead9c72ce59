/*
 * Reads, writes and deletes summary rows in the quota_cache_sum_tsdb table, each tied to a level
 * and a contract, plus either a sampling period and number or a start and end date. Every method
 * takes a Connection owned by the caller, prepares one statement on it and rethrows any Throwable
 * as DBException. The statement and result set are closed in finally, and the connection is not
 * passed to that call. Rows written by saveQuotaCacheSums are found again by the finder and the
 * first remove overload through the same level, contract, samplingPeriod and samplingNo values.
 * The stored level text must be an MDLevel constant name for the finder to map it back.
 */
package com.lanlazo.studio.qdm.tsdb;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.studio.qdm.ContType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 按周期统计汇总
 */
public class QuotaCacheSumTsdbDao extends CommonDao{
	/**
	 * Returns one object per matching row, or an empty list when nothing matches. Contract, period
	 * and samplingNo are copied from the arguments, not read from the row, because the WHERE
	 * clause already fixes them.
	 */
	public List<TSDBQuotaCacheSum> findQuotaCacheSums(Connection conn,String level ,String contract, String period, int samplingNo){
		Connection connection = conn;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			pstmt = connection.prepareStatement(
					"SELECT id,level,type,exchange,category_org,category,contract,startYmd,endYmd,lastModifyTime FROM quota_cache_sum_tsdb " +
					" WHERE level=? AND contract=? AND samplingPeriod=? AND samplingNo=?");  

			int i=1;
			pstmt.setString(i++, level);
			pstmt.setString(i++, contract);
			pstmt.setString(i++, period);
			pstmt.setInt(i++, samplingNo);

			rs = pstmt.executeQuery();
			List<TSDBQuotaCacheSum> list = new ArrayList<TSDBQuotaCacheSum>();
			while(rs.next()){
				TSDBQuotaCacheSum quotaCacheSum = new TSDBQuotaCacheSum();
				quotaCacheSum.setId(rs.getString("id"));
				// MDLevel.valueOf runs once per row, so a level that is no constant name fails
				// only when a row exists, and it then reaches the caller as DBException through
				// the catch below.
				quotaCacheSum.setLevel(MDLevel.valueOf(level));
				// The type column must hold a ContType constant name; a null or unknown value
				// throws and is wrapped as DBException.
				quotaCacheSum.setType(ContType.valueOf(rs.getString("type")));
				quotaCacheSum.setExchange(rs.getString("exchange"));
				quotaCacheSum.setCategoryOrg(rs.getString("category_org"));
				quotaCacheSum.setCategory(rs.getString("category"));
				quotaCacheSum.setContract(contract);
				quotaCacheSum.setSamplingPeriod(period);
				quotaCacheSum.setSamplingNo(samplingNo);
				// getInt yields 0 when a date column is SQL NULL.
				quotaCacheSum.setStartYmd(rs.getInt("startYmd"));
				quotaCacheSum.setEndYmd(rs.getInt("endYmd"));
				quotaCacheSum.setLastModifyTime(rs.getTimestamp("lastModifyTime"));
				list.add(quotaCacheSum);
			}
			return list;
		}catch(Throwable e){
			throw new DBException(e);
		}finally{
			// null goes in place of the connection, so only the statement and the result set are
			// handed to close.
			close(null,pstmt,rs);
		}
	}

	/**
	 * Deletes the rows for one level, contract, sampling period and number, and returns the number
	 * of rows deleted, which is 0 when nothing matched.
	 */
	public int removeQuotaCacheSums(Connection conn,String level ,String contract, String period, int samplingNo){
		Connection connection = conn; 
		PreparedStatement pstmt = null;
		int result = 0;

		try{
			pstmt = connection.prepareStatement(
					"DELETE FROM quota_cache_sum_tsdb WHERE level=? " +
					"AND contract=? AND samplingPeriod=? AND samplingNo=?");

			int i=1;
			pstmt.setString(i++, level);
			pstmt.setString(i++, contract);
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
	 * Matches both dates by exact equality, not by overlap: startYmd 20140901 with endYmd 20140930
	 * removes only rows stored with that same pair.
	 */
	public int removeQuotaCacheSums(Connection conn,String level,String contract, int startYmd, int endYmd){
		Connection connection = conn; 
		PreparedStatement pstmt = null;
		int result = 0;

		try{
			pstmt = connection.prepareStatement(
					"DELETE FROM quota_cache_sum_tsdb WHERE level=? " +
					"AND contract=? AND startYmd=? AND endYmd=?");

			int i=1;
			pstmt.setString(i++, level);
			pstmt.setString(i++, contract);
			pstmt.setInt(i++, startYmd);
			pstmt.setInt(i++, endYmd);
			result = pstmt.executeUpdate();
		}catch(Throwable e){
			throw new DBException(e);
		}finally{
			close(null,pstmt,null);
		}
		return result;
	}

	public int saveQuotaCacheSums(Connection conn,List<TSDBQuotaCacheSum> list){
		Connection connection = conn; 
		PreparedStatement pstmt = null;

		try{
			// id is bound as SQL null inside the VALUES list, so the eleven placeholders start at
			// level.
			pstmt = connection.prepareStatement(
					"INSERT INTO quota_cache_sum_tsdb(id,level,type,exchange,category_org,category,contract,samplingPeriod," +
					"samplingNo,startYmd,endYmd,lastModifyTime)" +
					" VALUES(null,?,?,?,?,?,?,?,?,?,?,?)");  
		

			for(TSDBQuotaCacheSum quotaCacheSum:list){
				int i = 1;
				// Level and type are stored via toString and the finder maps them back with
				// valueOf, so these strings must be constant names.
				pstmt.setString(i++, quotaCacheSum.getLevel().toString());
				pstmt.setString(i++, quotaCacheSum.getType().toString());
				pstmt.setString(i++, quotaCacheSum.getExchange());
				pstmt.setString(i++, quotaCacheSum.getCategoryOrg());
				pstmt.setString(i++, quotaCacheSum.getCategory());
				pstmt.setString(i++, quotaCacheSum.getContract());
				pstmt.setString(i++, quotaCacheSum.getSamplingPeriod());
				pstmt.setInt(i++, quotaCacheSum.getSamplingNo());
				pstmt.setInt(i++, quotaCacheSum.getStartYmd());
				pstmt.setInt(i++, quotaCacheSum.getEndYmd());
				// A null lastModifyTime throws NullPointerException here, before executeBatch
				// runs, and it is rethrown as DBException.
				pstmt.setTimestamp(i++, new Timestamp(quotaCacheSum.getLastModifyTime().getTime()));

				pstmt.addBatch();
			}
			int[] n = pstmt.executeBatch();
			// The result is whatever the inherited count helper derives from the per-statement
			// counts of the batch.
			return count(n);
		}catch(Throwable e){
			throw new DBException(e);
		}finally{
			close(null,pstmt,null);
		}
	}

	/**
	 * Removes every summary row of one level, whatever its contract or period, and returns the
	 * deleted count.
	 */
	public int clearQuotaCacheSums(Connection conn,MDLevel level){
		Connection connection = conn; 
		PreparedStatement pstmt = null;

		try{
			pstmt = connection.prepareStatement("DELETE FROM quota_cache_sum_tsdb WHERE level=?");  
			int i=1;
			pstmt.setString(i++, level.toString());
			return pstmt.executeUpdate();
		}catch(Throwable e){
			throw new DBException(e);
		}finally{
			close(null,pstmt,null);
		}
	}
}
