/*
 * Batch-inserts yearly profit points into his_yearprofit under one strategy key with a single
 * executeBatch; an empty list adds nothing to the batch, and the connection is supplied by the
 * caller.
 */
package com.lanlazo.studio.history.dao;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.studio.history.entity.YearProfitPoint;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

public class StudioYearProfitPointDao extends CommonDao{
	
	public void createYearProfitPoints(Connection con,List<YearProfitPoint> points,String strategyBasicKey){
		PreparedStatement ps=null;
		try {
			String sql="insert into his_yearprofit(id,year,profit,strategybasickey) values(null,?,?,?)";
			ps=con.prepareStatement(sql);
			for(YearProfitPoint p:points){
				// Parameters are rebound for each point before addBatch, restarting at index 1.
				int i=1;
				ps.setInt(i++, p.getYear());
				ps.setDouble(i++, p.getProfit());
				ps.setString(i++, strategyBasicKey);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}finally{
			close(null, ps, null);
		}
	}

}
