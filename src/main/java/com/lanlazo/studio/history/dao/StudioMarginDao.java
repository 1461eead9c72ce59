/*
 * Looks up the fee and margin settings for a category code in handchargemargin and maps the first
 * matching row onto a Margin, or returns null when none matches. The statement and result set are
 * released in finally, and failures surface as DBException.
 */
package com.lanlazo.studio.history.dao;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.studio.history.entity.Margin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class StudioMarginDao extends CommonDao {

	public Margin findMargin(Connection con, String categoryCode) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql="select id,todaycharge,chargemethod,handrate,handcharge,"
					+ "marginrate,closetodayhandrate,closetodayhandcharge,otherrate"
					+ " from handchargemargin where upper(categorycode)=upper(?)";
			ps = con.prepareStatement(sql);
			ps.setString(1, categoryCode);
			rs = ps.executeQuery();
			Margin m = null;
			if (rs.next()) {
				m = new Margin();
				m.setPrimaryKey(rs.getString("id"));
				// The code is copied from the argument, not from the row, so the Margin carries
				// the caller's casing.
				m.setCategoryCode(categoryCode);
				m.setTodayCharge(rs.getBoolean("todaycharge"));
				m.setChargeMethod(rs.getString("chargemethod"));
				m.setHandRate(rs.getDouble("handrate"));
				m.setHandCharge(rs.getDouble("handcharge"));
				m.setMarginRate(rs.getDouble("marginrate"));
				m.setCloseTodayHandrate(rs.getDouble("closetodayhandrate"));
				m.setCloseTodayHandcharge(rs.getDouble("closetodayhandcharge"));
				m.setOtherRate(rs.getDouble("otherrate"));
			}
			return m;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, rs);
		}

	}
}
