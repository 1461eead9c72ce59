package com.lanlazo.stp.biz.base;

import com.lanlazo.stp.exception.DBException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.h2.tools.RunScript;

/**
 * 安装或升级数据库结构。
 * <p>
 * 脚本 {@value #SCRIPT} 打包在程序的jar中(源码在 src/main/resources)。
 * 脚本只用 CREATE TABLE IF NOT EXISTS 和带 NOT EXISTS 条件的初始数据，
 * 所以重复执行不改变已有的表和数据，新版本增加的表会被补上。
 */
public class JarDBInitializer {

    private static Log log = LogFactory.getLog(JarDBInitializer.class);

    /** 库结构脚本在jar(或classpath)中的位置 */
    public static final String SCRIPT = "db/stp-studio.sql";

    /** 含脚本的jar文件，为null时从classpath读取 */
    private String jarFilePath;

    public JarDBInitializer(String jarFilePath) {
        this.jarFilePath = jarFilePath;
    }

    /**
     * 在 {@link JdbcUtil} 配置的数据库上执行脚本
     */
    public void installAndUpgrade() {
        Connection con = null;
        try {
            con = JdbcUtil.getConnection();
            installAndUpgrade(con);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    log.warn(null, e);
                }
            }
        }
    }

    /**
     * 在给定的连接上执行脚本(连接不关闭)
     */
    public void installAndUpgrade(Connection con) throws SQLException, IOException {
        String sql = readScript();
        RunScript.execute(con, new StringReader(sql));
        if (!con.getAutoCommit()) {
            con.commit();
        }
        log.info("数据库结构已安装/升级:" + (jarFilePath == null ? "classpath" : jarFilePath) + "!/" + SCRIPT);
    }

    private String readScript() throws IOException {
        if (jarFilePath == null) {
            InputStream in = JarDBInitializer.class.getClassLoader().getResourceAsStream(SCRIPT);
            if (in == null) {
                throw new IOException("classpath上没有" + SCRIPT);
            }
            return read(in);
        }
        ZipFile jar = new ZipFile(jarFilePath);
        try {
            ZipEntry entry = jar.getEntry(SCRIPT);
            if (entry == null) {
                throw new IOException(jarFilePath + "中没有" + SCRIPT);
            }
            return read(jar.getInputStream(entry));
        } finally {
            jar.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
