package com.lanlazo.stp.biz.base;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 业务逻辑的基类：取得和关闭数据库连接。
 * 未提交就关闭的连接，其中的修改被丢弃(H2关闭时回滚)。
 */
public class CommonLogic {

    protected Log log = LogFactory.getLog(getClass());

    protected Connection getConnection() throws SQLException {
        return JdbcUtil.getConnection();
    }

    protected void close(Connection con) {
        if (con != null) {
            try {
                con.close();
            } catch (SQLException e) {
                log.warn(null, e);
            }
        }
    }
}
