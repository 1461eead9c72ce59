/*
 * Inserts one his_initfund row holding a strategy's starting fund settings (initial fund, no-risk
 * rate and the two int references) under the given strategy key, on a caller-supplied connection;
 * errors become unchecked RuntimeExceptions.
 */
package com.lanlazo.studio.history.dao;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.studio.history.entity.Fund;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class StudioHisInitFundDao extends CommonDao {
	public void createInitFund(Connection con, Fund fund, String strategyBasicKey) {
		PreparedStatement ps = null;
		try {
			String sql = "insert into his_initfund(id,initfund,noriskrate,backRef,riseRef,strategybasickey)values(null,?,?,?,?,?)";
			ps = con.prepareStatement(sql);
			int i = 1;
			ps.setDouble(i++, fund.getInitFund());
			ps.setDouble(i++, fund.getNoRiskRate());
			ps.setInt(i++, fund.getBackRef());
			ps.setInt(i++, fund.getRiseRef());
			ps.setString(i++, strategyBasicKey);
			ps.executeUpdate();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(null, ps, null);
		}
	}
}
