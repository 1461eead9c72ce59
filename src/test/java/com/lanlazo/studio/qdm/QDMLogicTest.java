/*
 * Tests QDMLogic.changeCacheRootPath end to end. A temporary H2 database is set up with an old
 * cache root, and one Level1 file is imported so that cache files and detail rows exist. The root
 * is then moved to a new directory, and the test checks the stored config, each detail path and
 * the files on disk. The JVM-wide jdbc.url property is the state shared by QuoteData.useDatabase,
 * the file service and QDMLogic, so tearDown clears it.
 */
package com.lanlazo.studio.qdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.util.FileUtil;
import com.lanlazo.studio.qdm.file.QuotaFileServiceFactory;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QDMLogicTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /*
     * changeCacheRootPath 把路径里的'/'换成'\'(按Windows写的)，所以两个根目录用不含'/'的相对名，
     * 建在工作目录下，测试后删除
     */
    private final File oldRoot = new File("h9-cache-old-" + System.nanoTime());
    /**
     * nanoTime is read separately for each field, so the two directory names differ. Both names
     * are relative, so they resolve against the working directory.
     */
    private final File newRoot = new File("h9-cache-new-" + System.nanoTime());

    @After
    public void tearDown() {
        // Clearing jdbc.url keeps later tests in the same JVM off this test's database.
        System.clearProperty("jdbc.url");
        // Both roots lie outside the TemporaryFolder, so they are deleted by hand.
        FileUtil.deleteFiles(oldRoot);
        FileUtil.deleteFiles(newRoot);
    }

    /**
     * 迁移缓存根目录：文件移到新根目录，明细的路径和配置的根目录随之更新
     */
    @Test
    public void changeCacheRootPathMovesTheCachedFiles() throws Exception {
        QuoteData.useDatabase(tmp.getRoot(), oldRoot.getPath());
        // LEVEL1 holds two contracts on one day, which gives the two detail rows asserted below.
        QuotaFileServiceFactory.getQuotaFileService().load(
                QuoteData.write(new File(tmp.getRoot(), "l1.csv"), QuoteData.LEVEL1).getPath());
        // The new root is created before the move. The assertion fails if a directory of that name
        // was left behind.
        assertTrue(newRoot.mkdir());

        QDMLogic logic = new QDMLogic();
        logic.changeCacheRootPath(oldRoot.getPath(), newRoot.getPath(), new QDMFHandler() {
            public void onBegin() {
            }

            public void onEnd() {
            }

            // The handler's callbacks do nothing, and pgsChange answers true to every progress
            // report.
            public boolean pgsChange(int second, int totalSecond, String message) {
                return true;
            }
        });

        assertEquals(newRoot.getPath(), logic.findQuotaCacheConfig().getRoot());
        List<QuotaCacheDetail> details = logic.findFileQuotaCacheDetailsByLevel("LEVEL1");
        assertEquals(2, details.size());
        for (QuotaCacheDetail d : details) {
            // Detail paths are stored as absolute paths under the new root's "file" folder.
            assertTrue(d.getFilePath().startsWith(newRoot.getAbsolutePath() + "/file/"));
            assertTrue(new File(d.getFilePath()).isFile());
            // The same path under the old root no longer exists, so the files were moved rather
            // than copied.
            assertFalse(new File(d.getFilePath().replace(newRoot.getPath(), oldRoot.getPath())).exists());
        }
    }
}
