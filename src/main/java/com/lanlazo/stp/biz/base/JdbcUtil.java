package com.lanlazo.stp.biz.base;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据库连接。
 * <p>
 * 连接配置来自classpath上的 jdbc.properties (jdbc.driver, jdbc.url, jdbc.username, jdbc.password)，
 * 每个键都可以用同名的系统属性覆盖(如 -Djdbc.url=jdbc:h2:/tmp/x/hedge-db)。
 * 每个url第一次取连接时安装/升级库结构(见 {@link JarDBInitializer})。
 */
public class JdbcUtil {

    private static Log log = LogFactory.getLog(JdbcUtil.class);

    /** classpath上的连接配置文件 */
    private static final String CONFIG_FILE = "jdbc.properties";

    private static Properties config;

    /** 已安装过库结构的url */
    private static final Set<String> installed = new HashSet<String>();

    /**
     * 打开一个新连接(调用方负责关闭)
     */
    public static Connection getConnection() throws SQLException {
        String url = getSetting("jdbc.url");
        try {
            Class.forName(getSetting("jdbc.driver"));
        } catch (ClassNotFoundException e) {
            throw new SQLException(e);
        }
        Connection con = DriverManager.getConnection(url, getSetting("jdbc.username"),
                getSetting("jdbc.password"));
        synchronized (installed) {
            if (!installed.contains(url)) {
                try {
                    new JarDBInitializer(null).installAndUpgrade(con);
                } catch (Exception e) {
                    con.close();
                    throw new SQLException("数据库初始化失败:" + url, e);
                }
                installed.add(url);
                log.info("数据库已就绪:" + url);
            }
        }
        return con;
    }

    private static String getSetting(String key) throws SQLException {
        String value = System.getProperty(key);
        if (value == null) {
            value = loadConfig().getProperty(key);
        }
        if (value == null) {
            throw new SQLException("缺少数据库配置:" + key);
        }
        return value;
    }

    private static synchronized Properties loadConfig() throws SQLException {
        if (config == null) {
            InputStream in = JdbcUtil.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
            if (in == null) {
                throw new SQLException("classpath上没有" + CONFIG_FILE);
            }
            Properties p = new Properties();
            try {
                p.load(in);
            } catch (IOException e) {
                throw new SQLException(e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    log.warn(null, e);
                }
            }
            config = p;
        }
        return config;
    }
}
