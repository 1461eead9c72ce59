/*
 * Runs StrategyRunner in "opt" mode against sine ticks imported into a database under the
 * temporary folder, then finds the SortableTable window that appeared during the run and checks
 * its contents. The window list is captured before the run, so only a table shown by this run is
 * accepted. The JTable is reached through the frame's first content component, a scroll pane. The
 * test expects four rows covering each pairing of two fast and two slow period values with no null
 * cells, output beneath the dfs.root directory, and the table still showing a second later.
 */
package com.lanlazo.studio.sim.hadoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanlazo.studio.StrategyRunner;
import com.lanlazo.studio.qdm.QuoteData;
import com.lanlazo.studio.sim.SortableTable;

import java.awt.Frame;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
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
        // Set before start so the job's output lands under the temporary folder; the directory
        // assertion near the end expects it beneath this path.
        System.setProperty("dfs.root", root.getAbsolutePath() + "/dfs");
        QuoteData.useDatabase(root, new File(root, "cache").getPath());
        QuoteData.importSineTicks(root);

        // Frames that already exist are excluded below, so a table left open by another test
        // cannot satisfy the check.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        new StrategyRunner().start(new String[] { "dfs_opt_test", "opt" }, root);

        SortableTable report = null;
        for (Frame f : Frame.getFrames()) {
            // If several new tables are showing, the last one in getFrames order is kept.
            if (f instanceof SortableTable && f.isShowing() && !before.contains(f)) {
                report = (SortableTable) f;
            }
        }
        assertNotNull("参数优化报告未打开", report);
        JTable table = (JTable) ((JScrollPane) report.getContentPane().getComponent(0)).getViewport().getView();
        List<String> cols = Arrays.asList(columns(table));
        int fast = cols.indexOf("快线周期");
        int slow = cols.indexOf("慢线周期");
        // Four rows are two fast values times two slow values, the same four pairs asserted below.
        assertEquals(4, table.getRowCount());
        Set<String> combinations = new HashSet<String>();
        for (int r = 0; r < table.getRowCount(); r++) {
            // Each key joins the two period cells with a comma, so a repeated combination would
            // leave fewer than four entries in the set.
            combinations.add(table.getValueAt(r, fast) + "," + table.getValueAt(r, slow));
            for (int c = 0; c < table.getColumnCount(); c++) {
                assertNotNull(cols.get(c), table.getValueAt(r, c));
            }
        }
        assertEquals(new HashSet<String>(Arrays.asList("2,8", "2,10", "3,8", "3,10")), combinations);
        // 输出在 dfs.root 下，不在文件系统的根上
        assertTrue(new File(root, "dfs/" + System.getProperty("user.name") + "/data").isDirectory());
        // Waits one second so the open-state check reflects the window after the run has settled,
        // not only at the moment it was found.
        Thread.sleep(1000);
        assertTrue("结果表应保持打开", report.isShowing());
    }

    /**
     * Header names are collected by view column index, so indexOf on this list gives indices that
     * getValueAt accepts directly.
     */
    private static String[] columns(JTable table) {
        String[] cols = new String[table.getColumnCount()];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = table.getColumnName(i);
        }
        return cols;
    }
}
