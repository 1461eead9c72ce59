package com.lanlazo.studio.sim.hadoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanlazo.studio.StrategyRunner;
import com.lanlazo.studio.qdm.QuoteData;
import com.lanlazo.studio.qdm.file.QuotaFileServiceFactory;
import com.lanlazo.studio.sim.SortableTable;

import java.awt.Frame;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 分布式参数优化(strategy.opt.dfs=true)：从 StrategyRunner.start 起，Hadoop本机运行器跑 StrategyMapper/StrategyReducer，
 * 结果表 SortableTable 打开并保持打开。需要显示环境(xvfb-run)。
 */
public class DFSRunnerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 300000)
    public void optimisationJobOpensTableWithEveryCombination() throws Exception {
        File root = tmp.getRoot();
        System.setProperty("dfs.root", root.getAbsolutePath() + "/dfs");
        QuoteData.useDatabase(root, new File(root, "cache").getPath());
        // 2014-01-02 IF1401 09:15 起每15秒一笔共200笔，价格按正弦波动
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            int s = 9 * 3600 + 15 * 60 + i * 15;
            double p = Math.round((2300 + 8 * Math.sin(i / 8.0) + i * 0.02) * 5) / 5.0;
            b.append(String.format(Locale.US, "20140102,IF1401,%02d:%02d:%02d.500,%.1f,2300.0,0.0,2320.0,2280.0,%d,"
                    + "100000,%.1f,50,%.1f,50\r\n", s / 3600, s / 60 % 60, s % 60, p, 100 + i * 10, p - 0.2, p));
        }
        QuotaFileServiceFactory.getQuotaFileService().load(QuoteData.write(new File(root, "IF1401.csv"), b.toString()).getPath());

        List<Frame> before = Arrays.asList(Frame.getFrames());
        new StrategyRunner().start(new String[] { "dfs_opt_test", "opt" }, root);

        SortableTable report = null;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof SortableTable && f.isShowing() && !before.contains(f)) {
                report = (SortableTable) f;
            }
        }
        assertNotNull("参数优化报告未打开", report);
        JTable table = (JTable) ((JScrollPane) report.getContentPane().getComponent(0)).getViewport().getView();
        List<String> cols = Arrays.asList(columns(table));
        int fast = cols.indexOf("快线周期");
        int slow = cols.indexOf("慢线周期");
        assertEquals(4, table.getRowCount());
        Set<String> combinations = new HashSet<String>();
        for (int r = 0; r < table.getRowCount(); r++) {
            combinations.add(table.getValueAt(r, fast) + "," + table.getValueAt(r, slow));
            for (int c = 0; c < table.getColumnCount(); c++) {
                assertNotNull(cols.get(c), table.getValueAt(r, c));
            }
        }
        assertEquals(new HashSet<String>(Arrays.asList("2,8", "2,10", "3,8", "3,10")), combinations);
        // 输出在 dfs.root 下，不在文件系统的根上
        assertTrue(new File(root, "dfs/" + System.getProperty("user.name") + "/data").isDirectory());
        Thread.sleep(1000);
        assertTrue("结果表应保持打开", report.isShowing());
    }

    private static String[] columns(JTable table) {
        String[] cols = new String[table.getColumnCount()];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = table.getColumnName(i);
        }
        return cols;
    }
}
