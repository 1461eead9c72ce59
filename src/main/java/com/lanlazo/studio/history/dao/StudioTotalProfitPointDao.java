/*
 * Batch-inserts cumulative profit points into his_totalprofit, each with its sequence number,
 * market date and deal detail key under one strategy key; all rows go in a single executeBatch and
 * any failure is rethrown unchecked.
 */
package com.lanlazo.studio.history.dao;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.studio.history.entity.TotalProfitPoint;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;

public class StudioTotalProfitPointDao extends CommonDao {
	
	public void createTotalProfitPoints(Connection con,List<TotalProfitPoint> points,String strategyBasicKey){
		PreparedStatement ps=null;
		try {
			String sql="insert into his_totalprofit(id,no,profit,marketDate,strategybasickey,dealdetailkey) values(null,?,?,?,?,?)";
			ps=con.prepareStatement(sql);
			for(TotalProfitPoint p:points){
				int i=1;
				ps.setInt(i++, p.getNo());
				ps.setDouble(i++, p.getProfit());
				// A null market date is stored as null; otherwise the Date's milliseconds become a
				// Timestamp.
				ps.setTimestamp(i++, p.getMarketDate()==null?null:new Timestamp(p.getMarketDate().getTime()));
				ps.setString(i++, strategyBasicKey);
				ps.setString(i++, p.getDealDetailKey());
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
