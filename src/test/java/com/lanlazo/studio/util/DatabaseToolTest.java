/*
 * Checks DatabaseTool against an H2 database whose URL is put in the jdbc.url property before each
 * test. The install test packs the classpath schema script into a jar, installs twice, and asserts
 * that the second run keeps the table count, a changed config row and the seeded rows. The cache
 * test puts an empty file in a cache folder and shows that it survives the version check on a
 * fresh database but is deleted once the stored versions are set to 0.
 */
package com.lanlazo.studio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.biz.base.JarDBInitializer;
import com.lanlazo.studio.qdm.CacheVersionDao;
import com.lanlazo.studio.qdm.QuotaCacheConfig;
import com.lanlazo.studio.qdm.QuotaCacheConfigDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseToolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String url;

    @Before
    public void setUp() {
        url = "jdbc:h2:" + tmp.getRoot().getAbsolutePath() + "/db/hedge-db";
        // Cleared in tearDown so this URL does not reach tests that run later in the same JVM.
        System.setProperty("jdbc.url", url);
    }

    @After
    public void tearDown() {
        System.clearProperty("jdbc.url");
    }

    /**
     * 从jar安装到空库；再装一次，已有的表和数据不变
     */
    @Test
    public void installsFromJarOnEmptyDatabaseAndSecondInstallKeepsIt() throws Exception {
        File jar = packScript();
        Connection con = DriverManager.getConnection(url, "root", "");
        try {
            // The connection above creates an empty H2 database at the file URL, so there are no
            // tables before the first install.
            assertEquals(0, tableCount(con));
            DatabaseTool.installAndUpgrade(jar, con);
            int tables = tableCount(con);
            assertTrue(tables > 0);

            QuotaCacheConfigDao configDao = new QuotaCacheConfigDao();
            QuotaCacheConfig cfg = configDao.findQuotaCacheConfig(con);
            // Changes a value stored by the first install, so the second install is seen to leave
            // existing data alone.
            cfg.setRoot("moved/cache");
            configDao.updateQuotaCacheConfig(con, cfg);

            DatabaseTool.installAndUpgrade(jar, con);

            assertEquals(tables, tableCount(con));
            // Still one config row and still 4 handchargemargin rows, so the second install
            // inserted no duplicates.
            assertEquals(1, rowCount(con, "quota_cache_config"));
            assertEquals("moved/cache", configDao.findQuotaCacheConfig(con).getRoot());
            assertEquals(4, rowCount(con, "handchargemargin"));
        } finally {
            con.close();
        }
    }

    /**
     * 新库的(空)缓存已是当前版本，不清；旧库版本低于要求时清空文件缓存(记录和文件)并记下新版本
     */
    @Test
    public void onlyAnOlderFileCacheVersionClearsTheFileCache() throws Exception {
        File root = tmp.newFolder("cache");
        File cached = new File(root, "file/2014/01/02/LEVEL1/20140102_IF1401_tick_LEVEL1_FILE.csv");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        // Both calls require version 1.0; only the stored versions change between them.
        DatabaseTool.verifyFileCacheVersion(root.getPath(), 1.0);
        assertTrue(cached.exists());

        Connection con = DriverManager.getConnection(url, "root", "");
        try {
            // Setting both stored versions to 0 puts file below the required 1.0; tsdb stays 0
            // afterwards, so the check updates only the file version.
            con.createStatement().executeUpdate("UPDATE quota_cache_version SET file=0, tsdb=0");// 旧库
            DatabaseTool.verifyFileCacheVersion(root.getPath(), 1.0);
            assertFalse(cached.exists());
            assertEquals(1.0, new CacheVersionDao().findCacheVersion(con, "file"), 0);
            assertEquals(0.0, new CacheVersionDao().findCacheVersion(con, "tsdb"), 0);
        } finally {
            con.close();
        }
    }

    /** 把classpath上的库结构脚本打成jar，如同程序的jar */
    private File packScript() throws Exception {
        File jar = new File(tmp.getRoot(), "stp-studio-sim.jar");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
        InputStream in = getClass().getClassLoader().getResourceAsStream(JarDBInitializer.SCRIPT);
        try {
            out.putNextEntry(new ZipEntry(JarDBInitializer.SCRIPT));
            // The script is written under the same entry name it was read from,
            // JarDBInitializer.SCRIPT, so the jar has the same layout as the classpath.
            out.write(in.readAllBytes());
            out.closeEntry();
        } finally {
            in.close();
            out.close();
        }
        return jar;
    }

    private static int tableCount(Connection con) throws Exception {
        // Only tables in the PUBLIC schema are counted, so H2's own metadata tables do not enter
        // the before and after comparison.
        return count(con, "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='PUBLIC'");
    }

    private static int rowCount(Connection con, String table) throws Exception {
        return count(con, "SELECT COUNT(*) FROM " + table);
    }

    private static int count(Connection con, String sql) throws Exception {
        // Reads the first column of the first row; closing the Statement in finally also closes
        // its ResultSet.
        Statement st = con.createStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        } finally {
            st.close();
        }
    }
}
