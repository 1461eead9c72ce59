/*
 * Reads, updates and inserts rows of the quota_cache_config table on a connection the caller
 * supplies. Every failure is rethrown wrapped in DBException, and the statement is closed in a
 * finally block whether or not the call succeeded.
 */
package com.lanlazo.studio.qdm;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 行情数据缓存表 quota_cache_config(文件缓存配置) 的操作类
 *
 */
public class QuotaCacheConfigDao extends CommonDao {
	
	public QuotaCacheConfig findQuotaCacheConfig(Connection con) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		QuotaCacheConfig cfg;
		try {
			pstmt = con.prepareStatement("SELECT id,root FROM quota_cache_config");
			
			rs = pstmt.executeQuery(); // 执行查询
	        cfg = null;
	        // Only the first row is read; if the table is empty the method returns null.
	        if (rs.next()) {
	        	cfg = new QuotaCacheConfig();
	        	cfg.setId(rs.getString("id"));
	        	cfg.setRoot(rs.getString("root"));
	        }
		} catch (Throwable t) {
			throw new DBException(t);
		} finally {
		    // The caller's connection is not handed to close, so it stays open for further use.
		    close(null, pstmt, rs);
		}
		return cfg;
	}
	
	public int updateQuotaCacheConfig(Connection con, QuotaCacheConfig cfg) {
		PreparedStatement pstmt = null;
		int up = 0;
		try {
			pstmt = con.prepareStatement("UPDATE quota_cache_config SET root=? WHERE id=?");
			int idx = 1;
			pstmt.setString(idx++, cfg.getRoot());
			pstmt.setString(idx++, cfg.getId());
			
			// Returns the number of rows changed, 0 when no row has the given id.
			up = pstmt.executeUpdate();
		} catch (Throwable t) {
			throw new DBException(t);
		} finally {
		    close(null, pstmt, null);
		}
		return up;
	}
	
	public int addQuotaCacheConfig(Connection con, String root) {
		PreparedStatement pstmt = null;
		try {
			pstmt = con
					.prepareStatement("INSERT INTO quota_cache_config(id,root) VALUES(null,?)");

			pstmt.setString(1, root);
			return pstmt.executeUpdate();
		} catch (Throwable t) {
			throw new DBException(t);
		} finally {
			close(null, pstmt, null);
		}
	}
	
}
