package com.lanlazo.studio.qdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.biz.base.JdbcUtil;

import java.io.File;
import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QDMTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        System.setProperty("jdbc.url", "jdbc:h2:" + tmp.getRoot().getAbsolutePath() + "/db/hedge-db");
    }

    @After
    public void tearDown() {
        System.clearProperty("jdbc.url");
    }

    /**
     * 缓存根目录取自库中的配置，不存在时建出来
     */
    @Test
    public void quotaCacheRootIsTheConfiguredOne() throws Exception {
        File root = new File(tmp.getRoot(), "quotes");
        Connection con = JdbcUtil.getConnection();
        try {
            QuotaCacheConfigDao dao = new QuotaCacheConfigDao();
            QuotaCacheConfig cfg = dao.findQuotaCacheConfig(con);
            cfg.setRoot(root.getPath());
            dao.updateQuotaCacheConfig(con, cfg);
        } finally {
            con.close();
        }

        assertEquals(root.getAbsolutePath() + "/file", QDM.getQuotaCacheRoot(CacheMode.FILE));
        assertTrue(root.isDirectory());
    }
}
