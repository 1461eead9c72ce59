/*
 * Reads and resets cache versions kept in quota_cache_version, which has one column per cache kind
 * (file, tsdb). A reset empties that kind's detail, sum, top and import-history tables, then
 * writes the new version into row id=1. A separate pair of methods clears the matching folder
 * under a given root on disk. Every JDBC failure is rethrown as DBException.
 */
package com.lanlazo.studio.qdm;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.stp.util.FileUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CacheVersionDao extends CommonDao {
	/**
	 * Returns the column named by type from the first row, or 0 when the table has no rows; type
	 * is spliced into the SQL text, so it must be an existing column name such as file or tsdb.
	 */
	public double findCacheVersion(Connection con, String type) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement("SELECT " + type + " FROM quota_cache_version");
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getDouble(type);
			}
			return 0;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, rs);
		}
	}
	
	/**
	 * The four deletes and the update run on the caller's connection, so whether they commit
	 * together depends on its auto-commit setting.
	 */
	public void updateFileCacheInfo(Connection con, double version) {
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement("DELETE FROM QUOTA_CACHE_DETAIL_FILE");
			ps.executeUpdate();
			ps = con.prepareStatement("DELETE FROM QUOTA_CACHE_SUM_FILE");
			ps.executeUpdate();
			ps = con.prepareStatement("DELETE FROM QUOTA_CACHE_TOP_FILE");
			ps.executeUpdate();
			ps = con.prepareStatement("DELETE FROM QUOTA_IMPORT_HISTORY_FILE");
			ps.executeUpdate();
			ps = con.prepareStatement("UPDATE quota_cache_version SET file=? WHERE id=1");
			ps.setDouble(1, version);
			ps.executeUpdate();
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, null);
		}
	}
	
	public void updateTSDBCacheInfo(Connection con, double version) {
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement("DELETE FROM QUOTA_CACHE_DETAIL_TSDB");
			ps.executeUpdate();
			ps = con.prepareStatement("DELETE FROM QUOTA_CACHE_SUM_TSDB");
			ps.executeUpdate();
			ps = con.prepareStatement("DELETE FROM QUOTA_CACHE_TOP_TSDB");
			ps.executeUpdate();
			ps = con.prepareStatement("DELETE FROM QUOTA_IMPORT_HISTORY_TSDB");
			ps.executeUpdate();
			ps = con.prepareStatement("UPDATE quota_cache_version SET tsdb=? WHERE id=1");
			ps.setDouble(1, version);
			ps.executeUpdate();
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, null);
		}
	}
	
	/**
	 * Empties filePath/file/ but keeps the folder itself; a missing folder makes listFiles return
	 * null, so nothing is deleted.
	 */
	public void delFileCacheInfo(String filePath) {
		File f = new File(filePath + "/file/");
		if(f != null) {
			if (f.listFiles() != null) {
				File[] fs = f.listFiles();
				for (File ff : fs) {
					FileUtil.deleteFiles(ff);
				}
			}
		}
	}
	
	/**
	 * Same as delFileCacheInfo, for the tsdb/ subfolder.
	 */
	public void delTSDBCacheInfo(String filePath) {
		File f = new File(filePath + "/tsdb/");
		if(f != null) {
			if (f.listFiles() != null) {
				File[] fs = f.listFiles();
				for (File ff : fs) {
					FileUtil.deleteFiles(ff);
				}
			}
		}
	}
}
