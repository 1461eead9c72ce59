/*
 * Exports a chart model built by ChartTestData and reads the exported file back through
 * StrImportFile.main. It then compares the reopened model's bars, ticks, orders, indicator and
 * profit series with the original. The test needs a display and is skipped when headless. A daemon
 * thread disposes the dialogs the export shows, and the after-hook disposes every window and
 * removes the layout file the import writes. kRows and rows turn series items into their string
 * form so whole series compare as lists.
 */
package com.lanlazo.studio.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeFalse;

import com.lanlazo.studio.chart.dto.SeriesDataDto;
import com.lanlazo.studio.chart.extend.series.SimpleOHLCSeries;
import com.lanlazo.studio.chart.extend.series.SimpleOrderDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTickDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;
import com.lanlazo.studio.chart.pannel.SeriesChartFrame;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 结果图导出文件(ChartExportFile)由 StrImportFile 的启动入口读回, 得到同样的K线、行情、指标和成交序列.
 * 读回后打开结果图窗口, 需要图形环境(CI 在 Xvfb 下运行).
 */
public class ChartExportFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeWindows() {
        // Disposing every window keeps later frame searches from finding a stale chart.
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
        // StrImportFile 把布局文件放在工作目录下的 resultConfig 中
        new File("resultConfig", "rt.config").delete();
        new File("resultConfig").delete();
    }

    /** 导出结束时弹出的提示框由此关闭 */
    private static void closeDialogsInBackground() {
        Thread closer = new Thread(new Runnable() {
            @Override
            public void run() {
                // 200 rounds of 100 ms give the dialogs about 20 seconds to appear.
                for (int i = 0; i < 200; i++) {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof Dialog && window.isShowing()) {
                            window.dispose();
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop early.
                        return;
                    }
                }
            }
        });
        // As a daemon, the thread does not keep the JVM alive.
        closer.setDaemon(true);
        closer.start();
    }

    private static List<String> kRows(ChartDataModel model) {
        // Reads the 1m OHLC series of the test contract and takes one string per bar.
        SimpleOHLCSeries series = model.getDataDto().get(ChartTestData.CONTRACT).getkData().getkSeries().get("1m");
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < series.getItemCount(); i++) {
            rows.add(series.getDataSting(i));
        }
        return rows;
    }

    private static List<String> rows(SimpleTimeSeries series) {
        List<String> rows = new ArrayList<String>();
        // Tick and order items are checked first; any other item is cast to SimpleTimeDataItem.
        for (Object item : series.getItems()) {
            if (item instanceof SimpleTickDataItem) {
                rows.add(((SimpleTickDataItem) item).getDataSting());
            } else if (item instanceof SimpleOrderDataItem) {
                rows.add(((SimpleOrderDataItem) item).getDataSting());
            } else {
                rows.add(((SimpleTimeDataItem) item).getDataSting());
            }
        }
        return rows;
    }

    @Test
    public void exportReadsBackIntoTheSameSeries() throws Exception {
        // assumeFalse marks the test as skipped, not failed, when no display is available.
        assumeFalse("需要图形环境", GraphicsEnvironment.isHeadless());
        ChartDataModel model = ChartTestData.model(folder.getRoot());
        // Started before the export so that the dialog shown at its end gets closed.
        closeDialogsInBackground();
        new ChartExportFile().exportFile(model);
        // The export is expected at rt.txt under the temporary folder given to
        // ChartTestData.model.
        File exported = new File(folder.getRoot(), "rt.txt");

        // Arguments are the exported file and a path for the style config.
        StrImportFile.main(new String[]{exported.getPath(), new File(folder.getRoot(), "style.config").getPath()});

        SeriesChartFrame frame = null;
        // Keeps the last displayable chart frame found.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof SeriesChartFrame && f.isDisplayable()) {
                frame = (SeriesChartFrame) f;
            }
        }
        assertNotNull("读回后应打开结果图窗口", frame);
        ChartDataModel read = frame.getManager().getDataModel();
        assertEquals(true, read.isStrategy());
        assertEquals(model.getData().getFileEndTime(), read.getData().getFileEndTime());
        // The size check stops two empty lists from passing the equality check that follows.
        assertEquals(2, kRows(read).size());
        assertEquals(kRows(model), kRows(read));

        SeriesDataDto dto = model.getDataDto().get(ChartTestData.CONTRACT);
        SeriesDataDto readDto = read.getDataDto().get(ChartTestData.CONTRACT);
        assertEquals(rows(dto.getTickData().getTimeSeries()), rows(readDto.getTickData().getTimeSeries()));
        // One buy-open item ensures the comparison below is not between two empty series.
        assertEquals(1, readDto.getBuyOpenData().getTimeSeries().getItemCount());
        assertEquals(rows(dto.getBuyOpenData().getTimeSeries()), rows(readDto.getBuyOpenData().getTimeSeries()));
        assertEquals(rows(dto.getSellCloseData().getTimeSeries()), rows(readDto.getSellCloseData().getTimeSeries()));
        assertEquals(rows(model.getIndecatorSeries("MA(5)").getSeriesList().get(0)),
                rows(read.getIndecatorSeries("MA(5)").getSeriesList().get(0)));
        assertEquals(rows(model.getProfitData().getTimeSeries()), rows(read.getProfitData().getTimeSeries()));
    }
}
