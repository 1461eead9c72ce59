/*
 * Loads a user's initial fund settings: the subquery turns the user name into its userkey, and the
 * first userinitfund row for that key becomes a Fund. Returns null when either the user or the
 * fund row is missing.
 */
package com.lanlazo.studio.history.dao;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.studio.history.entity.Fund;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class StudioUserFundDao extends CommonDao{
	public Fund findFund(Connection con,String userName){
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			String sql="select id,initfund,noriskrate,backRef,riseRef from userinitfund where userkey=(select userkey from userinfo where username=?)";
			ps=con.prepareStatement(sql);
			ps.setString(1, userName);
			rs=ps.executeQuery();
			Fund fund=null;
			if(rs.next()){
				fund=new Fund();
				fund.setPrimaryKey(rs.getString("id"));
				fund.setInitFund(rs.getDouble("initfund"));
				fund.setNoRiskRate(rs.getDouble("noriskrate"));
				// getInt yields 0 for a SQL NULL, so an unset backRef or riseRef reads as 0.
				fund.setBackRef(rs.getInt("backRef"));
				fund.setRiseRef(rs.getInt("riseRef"));
			}
			return fund;
		} catch (Throwable e) {
			throw new DBException(e);
		}finally{
			close(null, ps, rs);
		}
		
	}
}
