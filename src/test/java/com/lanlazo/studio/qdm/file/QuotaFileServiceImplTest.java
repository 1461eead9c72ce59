/*
 * Runs ImportQuotaFiles.main twice on one Level1 and one Level2 raw file. It checks the import
 * history, the cache detail rows per level and the contents of the cache files. The second run
 * adds nothing, because both files are already recorded as imported.
 */
package com.lanlazo.studio.qdm.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlazo.studio.qdm.ImportQuotaFiles;
import com.lanlazo.studio.qdm.QDMLogic;
import com.lanlazo.studio.qdm.QuotaCacheDetail;
import com.lanlazo.studio.qdm.QuoteData;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QuotaFileServiceImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("jdbc.url");
    }

    /**
     * Level1 和 Level2 原始文件导入缓存表和缓存文件；同一文件再导入时跳过
     */
    @Test
    public void importsBothLevelsOnceEach() throws Exception {
        File root = new File(tmp.getRoot(), "cache");
        QuoteData.useDatabase(tmp.getRoot(), root.getPath());
        String l1 = QuoteData.write(new File(tmp.getRoot(), "l1.csv"), QuoteData.LEVEL1).getPath();
        String l2 = QuoteData.write(new File(tmp.getRoot(), "l2.csv"), QuoteData.LEVEL2).getPath();

        ImportQuotaFiles.main(new String[] { l1, l2 });
        // If the second identical run imported again, the counts below would double.
        ImportQuotaFiles.main(new String[] { l1, l2 });

        QDMLogic logic = new QDMLogic();
        // One history row per raw file.
        assertEquals(2, logic.findAllFileImportHistory().size());

        List<QuotaCacheDetail> level1 = logic.findFileQuotaCacheDetailsByLevel("LEVEL1");
        // The two Level1 contracts each get a detail row.
        assertEquals(2, level1.size());
        // Cache files are laid out as
        // root/file/yyyy/MM/dd/LEVEL/date_contract_tick_LEVEL_FILE.csv.
        File f = new File(root, "file/2014/09/16/LEVEL1/20140916_IF1409_tick_LEVEL1_FILE.csv");
        List<String> lines = Files.readAllLines(f.toPath());
        // IF1409 has three of the five raw lines.
        assertEquals(3, lines.size());
        // 时间换成毫秒值，时间字段去掉
        assertEquals("1410830100500,IF1409,2400.0,2398.0,0.0,2401.0,2395.0,100,150000,2399.8,3,2400.2,5", lines.get(0));

        List<QuotaCacheDetail> level2 = logic.findFileQuotaCacheDetailsByLevel("LEVEL2");
        assertEquals(1, level2.size());
        // All four Level2 records (b, c, h, b) go into one y1401 file.
        assertEquals(4, Files.readAllLines(new File(level2.get(0).getFilePath()).toPath()).size());
        assertTrue(level2.get(0).getFilePath().endsWith("20130416_y1401_tick_LEVEL2_FILE.csv"));
    }
}
