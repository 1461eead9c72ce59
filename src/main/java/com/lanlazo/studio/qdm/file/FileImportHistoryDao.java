/*
 * Stores and reads file-import history rows in the quota_import_history_file table, one row per
 * imported source file. Each row holds the market-data level, the covered time range, the file's
 * path, size and modification time, and the import time. Every method takes a Connection from the
 * caller, prepares one statement, turns any failure into a DBException and hands the statement and
 * result set to the inherited close in a finally block. Rows are looked up by path plus size, and
 * can be removed by id, by level or all at once.
 */
package com.lanlazo.studio.qdm.file;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.studio.qdm.FileImportHistory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class FileImportHistoryDao extends CommonDao {

	/**
	 * Inserts one row and returns the update count; the generated key is then copied into
	 * importHistory as its id, so the same object can later be deleted by id.
	 */
	public int saveFileImportHistory(Connection conn, FileImportHistory importHistory) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// The id column gets null so the database assigns it, and RETURN_GENERATED_KEYS lets
			// the key be read back below.
			pstmt = conn.prepareStatement(
					"INSERT INTO quota_import_history_file(id,level,startTime,endTime,filePath,fileSize,fileModifyTime,importTime) VALUES(null,?,?,?,?,?,?,?)",
					Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			// The level is stored as its toString text, and the readers parse it back with
			// MDLevel.valueOf, so the two must agree.
			pstmt.setString(i++, importHistory.getQuotaLevel().toString());
			// The level and all four times must be non-null, or the resulting NullPointerException
			// surfaces as DBException.
			pstmt.setTimestamp(i++, new Timestamp(importHistory.getStartTime().getTime()));
			pstmt.setTimestamp(i++, new Timestamp(importHistory.getEndTime().getTime()));
			pstmt.setString(i++, importHistory.getFilePath());
			pstmt.setLong(i++, importHistory.getFileSize());
			pstmt.setTimestamp(i++, new Timestamp(importHistory.getFileModifyTime().getTime()));
			pstmt.setTimestamp(i++, new Timestamp(importHistory.getImportTime().getTime()));

			int r = pstmt.executeUpdate();
			rs = pstmt.getGeneratedKeys();
			if (rs.next()) {
				importHistory.setId(rs.getString(1));
			}
			return r;
		}
		catch (Throwable t) {
			throw new DBException(t);
		}
		finally {
			close(null, pstmt, rs);
		}
	}
	
	/**
	 * Returns the row whose path and size both match, or null when none does; with several matches
	 * only the first row the query returns is used, since no ORDER BY is given.
	 */
	public FileImportHistory findFileImportHistory(Connection conn, String filePath, long fileSize) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement(
					"SELECT id,level,startTime,endTime,filePath,fileSize,fileModifyTime,importTime FROM quota_import_history_file WHERE filePath=? AND fileSize=?"
					);
			pstmt.setString(1, filePath);
			pstmt.setLong(2, fileSize);

			rs = pstmt.executeQuery();
			FileImportHistory i = null;
			if (rs.next()) {
				i = new FileImportHistory();
				i.setId(rs.getString("id"));
				// valueOf throws for stored level text that is not an MDLevel constant name, which
				// reaches the caller as DBException.
				i.setQuotaLevel(MDLevel.valueOf(rs.getString("level")));
				i.setStartTime(rs.getTimestamp("startTime"));
				i.setEndTime(rs.getTimestamp("endTime"));
				i.setFilePath(rs.getString("filePath"));
				i.setFileSize(rs.getLong("fileSize"));
				i.setFileModifyTime(rs.getTimestamp("fileModifyTime"));
				i.setImportTime(rs.getTimestamp("importTime"));
			}
			return i;
		}
		catch (Throwable t) {
			throw new DBException(t);
		}
		finally {
			close(null, pstmt, rs);
		}
	}
	
	/**
	 * Loads every row in whatever order the database returns them; an empty table gives an empty
	 * list, not null.
	 */
	public List<FileImportHistory> findAllFileImportHistory(Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn
					.prepareStatement("SELECT id,level,startTime,endTime,filePath,fileSize,fileModifyTime,importTime FROM quota_import_history_file");

			rs = pstmt.executeQuery();
			FileImportHistory i = null;
			List<FileImportHistory> list = new ArrayList<FileImportHistory>();
			while (rs.next()) {
				i = new FileImportHistory();
				i.setId(rs.getString("id"));
				i.setQuotaLevel(MDLevel.valueOf(rs.getString("level")));
				i.setStartTime(rs.getTimestamp("startTime"));
				i.setEndTime(rs.getTimestamp("endTime"));
				i.setFilePath(rs.getString("filePath"));
				i.setFileSize(rs.getLong("fileSize"));
				i.setFileModifyTime(rs.getTimestamp("fileModifyTime"));
				i.setImportTime(rs.getTimestamp("importTime"));
				list.add(i);
			}
			return list;
		}
		catch (Throwable t) {
			throw new DBException(t);
		}
		finally {
			close(null, pstmt, rs);
		}
	}
	
	/**
	 * Deletes all rows and returns how many were removed, 0 for an empty table.
	 */
	public int clearFileImportHistory(Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("DELETE FROM quota_import_history_file");

			int r = pstmt.executeUpdate();
			return r;
		}
		catch (Throwable t) {
			throw new DBException(t);
		}
		finally {
			close(null, pstmt, null);
		}
	}
	
	/**
	 * Matches the stored level text exactly, so the argument must be in the form
	 * saveFileImportHistory writes; returns the number deleted.
	 */
	public int deleteFileImportHistoryByLevel(Connection conn, String level) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("DELETE FROM quota_import_history_file WHERE level=?");
			pstmt.setString(1, level);

			int r = pstmt.executeUpdate();
			return r;
		}
		catch (Throwable t) {
			throw new DBException(t);
		}
		finally {
			close(null, pstmt, null);
		}
	}
	
	/**
	 * Returns 0 when no row has the given id.
	 */
	public int deleteFileImportHistoryById(Connection conn, String id) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("DELETE FROM quota_import_history_file WHERE id=?");
			pstmt.setString(1, id);

			int r = pstmt.executeUpdate();
			return r;
		}
		catch (Throwable t) {
			throw new DBException(t);
		}
		finally {
			close(null, pstmt, null);
		}
	}

}
