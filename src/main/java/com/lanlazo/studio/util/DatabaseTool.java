/*
 * Static database helpers: installing or upgrading the schema from scripts packed in a jar, and
 * checking the file and TSDB cache versions. A version check reads the stored version for the
 * cache type. When that is lower than required, it stores the new version in a committed
 * transaction and then calls the DAO's clearing method for that type with the cache root.
 */
package com.lanlazo.studio.util;

import com.lanlazo.stp.biz.base.JarDBInitializer;
import com.lanlazo.stp.biz.base.JdbcUtil;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.studio.qdm.CacheVersionDao;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据库工具：安装/升级库结构，检查行情缓存的版本。
 */
public class DatabaseTool {

    private static Log log = LogFactory.getLog(DatabaseTool.class);

    /**
     * One DAO shared by all calls. find and update receive the caller's connection on each call;
     * the clearing methods take only the root.
     */
    private static final CacheVersionDao cacheVersionDao = new CacheVersionDao();

    /**
     * Private constructor: only the static methods are used.
     */
    private DatabaseTool() {
    }

    /**
     * 用jar中打包的脚本在给定的连接上安装或升级库结构(连接不关闭)
     */
    public static void installAndUpgrade(File jar, Connection con) throws SQLException, IOException {
        // The jar path is made absolute before it is handed on; the caller owns con and must close
        // it.
        new JarDBInitializer(jar.getAbsolutePath()).installAndUpgrade(con);
    }

    /**
     * TSDB缓存的版本低于version时，清空TSDB缓存的记录和 cacheRoot/tsdb 下的文件，并记下新版本
     */
    public static void verifyTSDBCacheVersion(String cacheRoot, double version) {
        verifyCacheVersion("tsdb", cacheRoot, version);
    }

    /**
     * 文件缓存的版本低于version时，清空文件缓存的记录和 cacheRoot/file 下的文件，并记下新版本
     */
    public static void verifyFileCacheVersion(String cacheRoot, double version) {
        verifyCacheVersion("file", cacheRoot, version);
    }

    /**
     * Only "tsdb" is special-cased; any other type string takes the file branch.
     */
    private static void verifyCacheVersion(String type, String cacheRoot, double version) {
        Connection con = null;
        try {
            con = JdbcUtil.getConnection();
            double current = cacheVersionDao.findCacheVersion(con, type);
            // Versions compare as doubles: a stored 1.2 against a required 1.3 triggers clearing,
            // while an equal or higher version returns at once and touches nothing.
            if (current >= version) {
                return;
            }
            log.info(type + "缓存版本" + current + "低于" + version + "，清空缓存:" + cacheRoot);
            // Auto-commit is switched off so the version update is committed explicitly.
            con.setAutoCommit(false);
            if ("tsdb".equals(type)) {
                cacheVersionDao.updateTSDBCacheInfo(con, version);
            } else {
                cacheVersionDao.updateFileCacheInfo(con, version);
            }
            // The commit happens first, so the clearing step runs after the new version is already
            // stored and outside the transaction.
            con.commit();
            if ("tsdb".equals(type)) {
                cacheVersionDao.delTSDBCacheInfo(cacheRoot);
            } else {
                cacheVersionDao.delFileCacheInfo(cacheRoot);
            }
        } catch (SQLException e) {
            // Rethrown wrapped in DBException; the method declares no checked exception, so
            // callers need not catch SQLException.
            throw new DBException(e);
        } finally {
            // The connection is closed on every path. A failure on close is only logged, so it
            // cannot replace an exception already in flight.
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    log.warn(null, e);
                }
            }
        }
    }
}
