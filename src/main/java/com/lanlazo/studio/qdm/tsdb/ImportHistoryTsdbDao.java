/*
 * Reads and writes TSDB import-history records in the quota_import_history_tsdb table over a
 * connection the caller supplies and keeps open. Each method prepares one statement, maps any
 * Throwable to DBException, and closes only the statement and result set. Level is stored as text,
 * and the find method turns it back into an MDLevel constant.
 */
package com.lanlazo.studio.qdm.tsdb;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.studio.qdm.TsdbImportHistory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImportHistoryTsdbDao extends CommonDao {

	// 保存TSDB导入历史
	public int saveTsdbImportHistory(Connection conn, TsdbImportHistory tsdbImportHistory) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		int result = 0;
		try {
			// The id is passed as null so the database generates it; RETURN_GENERATED_KEYS lets
			// the new id be read back.
			preparedStatement = conn
					.prepareStatement(
							"INSERT INTO quota_import_history_tsdb(id,level,qtype,contract,samplingPeriod,samplingNo,startTime,endTime,importTime) VALUES(null,?,?,?,?,?,?,?,?)",
							Statement.RETURN_GENERATED_KEYS);
			// Parameter order must match the column list: level, qtype, contract, samplingPeriod,
			// samplingNo, startTime, endTime, importTime.
			int index = 1;
			// Stored as toString text; findTsdbImportHistory reads it back with MDLevel.valueOf,
			// so the two must agree.
			preparedStatement.setString(index++, tsdbImportHistory
					.getQuotaLevel().toString());
			preparedStatement.setString(index++, tsdbImportHistory
					.getQueryType());
			preparedStatement.setString(index++, tsdbImportHistory.getContract());
			preparedStatement.setString(index++, tsdbImportHistory.getSamplingPeriod());
			preparedStatement.setInt(index++, tsdbImportHistory.getSamplingNo());
			// Start and end times may be null and are then stored as SQL NULL; import time has no
			// such null handling.
			preparedStatement.setTimestamp(index++, date2Timestamp(tsdbImportHistory.getStartTime()));
			preparedStatement.setTimestamp(index++, date2Timestamp(tsdbImportHistory.getEndTime()));
			preparedStatement.setTimestamp(index++, new Timestamp(tsdbImportHistory.getImportTime().getTime()));
			result = preparedStatement.executeUpdate();
			resultSet = preparedStatement.getGeneratedKeys();
			// The generated key is copied back into the caller's object as a string id.
			if (resultSet.next()) {
				tsdbImportHistory.setId(resultSet.getString(1));
			}
		} catch (Throwable t) {
			throw new DBException(t);
		} finally {
			// The null first argument leaves the connection open for the caller.
			close(null, preparedStatement, resultSet);
		}
		return result;
	}
	
	/**
	 * Null-preserving conversion: null in gives null out, otherwise the same millisecond instant.
	 */
	private Timestamp date2Timestamp(Date date){
		if(date!=null)
			return new Timestamp(date.getTime());
		return null;
	}

	public List<TsdbImportHistory> findTsdbImportHistory(Connection conn) {
		PreparedStatement preparedStatement = null;
		List<TsdbImportHistory> quotaImportHistoryTsdbs = null;
		ResultSet resultSet = null;
		try {
			preparedStatement = conn
					.prepareStatement("SELECT id,level,qtype,contract,samplingPeriod,samplingNo,startTime,endTime,importTime FROM quota_import_history_tsdb");
			resultSet = preparedStatement.executeQuery();
			// On success the result is never null; an empty table gives an empty list.
			quotaImportHistoryTsdbs = new ArrayList<TsdbImportHistory>();
			while (resultSet.next()) {
				TsdbImportHistory tsdbImportHistory = new TsdbImportHistory();
				tsdbImportHistory.setId(resultSet.getString("id"));
				// A level text that matches no MDLevel constant throws, and the whole read fails
				// as DBException.
				tsdbImportHistory.setQuotaLevel(MDLevel
						.valueOf(resultSet.getString("level")));
				tsdbImportHistory.setQueryType(resultSet.getString("qtype"));
				tsdbImportHistory.setContract(resultSet.getString("contract"));
				tsdbImportHistory.setSamplingPeriod(resultSet.getString("samplingPeriod"));
				// getInt returns 0 for a SQL NULL samplingNo.
				tsdbImportHistory.setSamplingNo(resultSet.getInt("samplingNo"));
				tsdbImportHistory.setStartTime(resultSet.getTimestamp("startTime"));
				tsdbImportHistory.setEndTime(resultSet.getTimestamp("endTime"));
				tsdbImportHistory.setImportTime(resultSet.getTimestamp("importTime"));
				quotaImportHistoryTsdbs.add(tsdbImportHistory);
			}
		} catch (Throwable t) {
			throw new DBException(t);
		} finally {
			close(null, preparedStatement, resultSet);
		}
		return quotaImportHistoryTsdbs;
	}
	
	/**
	 * Deletes every history row and returns how many were removed.
	 */
	public int clearTsdbImportHistory(Connection conn){
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = conn.prepareStatement("DELETE FROM quota_import_history_tsdb");
			return preparedStatement.executeUpdate();
		} catch (Throwable t) {
			throw new DBException(t);
		} finally {
			close(null, preparedStatement, null);
		}
	}
	
	public int deleteTsdbImportHistoryByLevel(Connection conn, String level){
		PreparedStatement preparedStatement = null;
		try {
			// The level must be given in the same text form the save method wrote.
			preparedStatement = conn.prepareStatement("DELETE FROM quota_import_history_tsdb WHERE level=?");
			preparedStatement.setString(1, level);
			return preparedStatement.executeUpdate();
		} catch (Throwable t) {
			throw new DBException(t);
		} finally {
			close(null, preparedStatement, null);
		}
	}
	
	/**
	 * Returns the number of rows deleted: 0 when the id is unknown.
	 */
	public int deleteTsdbImportHistoryById(Connection conn, String id){
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = conn.prepareStatement("DELETE FROM quota_import_history_tsdb WHERE id=?");
			preparedStatement.setString(1, id);
			return preparedStatement.executeUpdate();
		} catch (Throwable t) {
			throw new DBException(t);
		} finally {
			close(null, preparedStatement, null);
		}
	}
}
