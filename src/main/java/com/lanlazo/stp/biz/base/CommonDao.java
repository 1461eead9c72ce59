package com.lanlazo.stp.biz.base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DAO的基类。DAO的方法都从参数得到连接，连接由调用方(Logic)负责关闭。
 */
public class CommonDao {

    protected Log log = LogFactory.getLog(getClass());

    /**
     * 安静地关闭结果集、语句和连接(为null的跳过)
     */
    protected void close(Connection con, Statement stmt, ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                log.warn(null, e);
            }
        }
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                log.warn(null, e);
            }
        }
        if (con != null) {
            try {
                con.close();
            } catch (SQLException e) {
                log.warn(null, e);
            }
        }
    }

    /**
     * 批量执行结果的影响行数合计
     *
     * @param results executeBatch()的返回值
     */
    protected int count(int[] results) {
        int n = 0;
        for (int r : results) {
            if (r > 0) {
                n += r;
            } else if (r == Statement.SUCCESS_NO_INFO) {
                n++;
            }
        }
        return n;
    }
}
