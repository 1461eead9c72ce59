/*
 * Opens a connection on a fresh H2 database from QuoteData.tempDatabase, with no other setup. It
 * checks that the config DAO reads the root "data/cache", which is seeded with the schema.
 */
package com.lanlazo.studio.qdm;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.biz.base.JdbcUtil;

import java.sql.Connection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QuotaCacheConfigDaoTest {

    @Rule
    public TemporaryFolder tmp = QuoteData.tempDatabase();

    /**
     * 第一次取连接时装好库结构，带着随库发布的缓存根目录
     */
    @Test
    public void firstConnectionGivesTheShippedCacheRoot() throws Exception {
        Connection con = JdbcUtil.getConnection();
        try {
            assertEquals("data/cache", new QuotaCacheConfigDao().findQuotaCacheConfig(con).getRoot());
        } finally {
            con.close();
        }
    }
}
