// 本地替代品：代替厂商的TSDB客户端(stp-mds-client)，只含本程序用到的成员。
package com.lanlazo.mds.biz;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * TSDB服务器配置表 quota_cache_config_tsdb(id, name, host, port) 的DAO
 */
public class TSDBConfigDao extends CommonDao {

    private static final String SELECT = "SELECT id,name,host,port FROM quota_cache_config_tsdb";

    public List<TSDBConfig> findAllQuotaCacheConfig(Connection con) {
        return find(con, SELECT + " ORDER BY id");
    }

    /**
     * @return 没有时为null
     */
    public TSDBConfig findTsdbQuotaCacheConfigByName(Connection con, String name) {
        List<TSDBConfig> list = find(con, SELECT + " WHERE name=?", name);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return 没有时为null
     */
    public TSDBConfig findTsdbQuotaCacheConfigByHostAndPort(Connection con, String host, String port) {
        List<TSDBConfig> list = find(con, SELECT + " WHERE host=? AND port=?", host, port);
        return list.isEmpty() ? null : list.get(0);
    }

    public int saveTsdbQuotaCacheConfig(Connection con, TSDBConfig config) {
        return update(con, "INSERT INTO quota_cache_config_tsdb(id,name,host,port) VALUES(null,?,?,?)",
                config.getName(), config.getHost(), config.getPort());
    }

    public int updateTsdbQuotaCacheConfig(Connection con, TSDBConfig config) {
        return update(con, "UPDATE quota_cache_config_tsdb SET name=?,host=?,port=? WHERE id=?", config.getName(),
                config.getHost(), config.getPort(), config.getId());
    }

    public int removeTsdbQuotaCacheConfig(Connection con, TSDBConfig config) {
        return update(con, "DELETE FROM quota_cache_config_tsdb WHERE id=?", config.getId());
    }

    private List<TSDBConfig> find(Connection con, String sql, String... args) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                ps.setString(i + 1, args[i]);
            }
            rs = ps.executeQuery();
            List<TSDBConfig> list = new ArrayList<TSDBConfig>();
            while (rs.next()) {
                TSDBConfig c = new TSDBConfig();
                c.setId(rs.getString("id"));
                c.setName(rs.getString("name"));
                c.setHost(rs.getString("host"));
                c.setPort(rs.getString("port"));
                list.add(c);
            }
            return list;
        } catch (SQLException e) {
            throw new DBException(e);
        } finally {
            close(null, ps, rs);
        }
    }

    private int update(Connection con, String sql, String... args) {
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                ps.setString(i + 1, args[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new DBException(e);
        } finally {
            close(null, ps, null);
        }
    }
}
