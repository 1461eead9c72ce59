/*
 * Checks that QDM.getQuotaCacheRoot takes the root from the database config written by
 * QuoteData.useDatabase. For CacheMode.FILE it returns the absolute path of that root's "file"
 * subfolder and creates the root directory.
 */
package com.lanlazo.studio.qdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QDMTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // useDatabase sets jdbc.url for the whole JVM, so it is cleared after the test.
        System.clearProperty("jdbc.url");
    }

    /**
     * 缓存根目录取自库中的配置，不存在时建出来
     */
    @Test
    public void quotaCacheRootIsTheConfiguredOne() throws Exception {
        File root = new File(tmp.getRoot(), "quotes");
        QuoteData.useDatabase(tmp.getRoot(), root.getPath());

        assertEquals(root.getAbsolutePath() + "/file", QDM.getQuotaCacheRoot(CacheMode.FILE));
        // Nothing in the test creates "quotes" beforehand, so the directory comes from the
        // getQuotaCacheRoot call.
        assertTrue(root.isDirectory());
    }
}
