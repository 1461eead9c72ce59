/*
 * Batch-inserts monthly profit points into his_monthprofit, one row per list entry, all tagged
 * with the same strategy key, and sends them in a single executeBatch on the caller's connection.
 */
package com.lanlazo.studio.history.dao;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.studio.history.entity.MonthProfitPoint;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

public class StudioMonthProfitPointDao extends CommonDao {

	public void createMonthProfitPoints(Connection con,
			List<MonthProfitPoint> points, String strategyBasicKey) {
		PreparedStatement ps = null;
		try {
			String sql = "insert into his_monthprofit(id,year,month,profit,strategybasickey) values(null,?,?,?,?)";
			ps = con.prepareStatement(sql);
			for (MonthProfitPoint p : points) {
				// The index restarts at 1 for each point because the same statement's parameters
				// are rebound before every addBatch.
				int i = 1;
				ps.setInt(i++, p.getYear());
				ps.setInt(i++, p.getMonth());
				ps.setDouble(i++, p.getProfit());
				ps.setString(i++, strategyBasicKey);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, ps, null);
		}
	}

}
