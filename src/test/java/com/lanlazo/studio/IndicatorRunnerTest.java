/*
 * Runs IndicatorRunner.start over quotes written by the test and checks the indicator series that
 * reach the chart model. A class-level setup creates a temporary directory, points QuoteData at
 * it, writes 30 tick rows and loads them. Each test names a config and the indicator chart it
 * should produce. run polls the open frames for a visible chart with that name, hides it and
 * returns its model.
 */
package com.lanlazo.studio;

import static org.junit.Assert.assertEquals;

import com.lanlazo.studio.chart.ChartDataModel;
import com.lanlazo.studio.chart.extend.series.SimpleOHLCSeries;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;
import com.lanlazo.studio.chart.pannel.SeriesChartFrame;
import com.lanlazo.studio.qdm.QuoteData;
import com.lanlazo.studio.qdm.file.QuotaFileServiceFactory;

import java.awt.Frame;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * IndicatorRunner.start 的两种指标(tick 与 K线)在测试中生成的行情上回放, 检查进入图表模型的指标值。
 * 配置: src/test/resources/indicator_test_tick.properties, indicator_test_k.properties;
 * 指标: examples 中的 TickMA、BarMA。
 */
public class IndicatorRunnerTest {

    /**
     * Set once in importQuotes and passed to every start call.
     */
    private static File dir;

    /** IF1401 2014-01-02 09:15:00 起每10秒一笔, 最新价 2300 + 0.2*i, 共30笔 */
    @BeforeClass
    public static void importQuotes() throws Exception {
        dir = Files.createTempDirectory("indicator-runner").toFile();
        QuoteData.useDatabase(dir, new File(dir, "cache").getAbsolutePath());
        File quotes = new File(dir, "IF1401_20140102.csv");
        // The quote file is written in GBK.
        PrintWriter pw = new PrintWriter(quotes, "GBK");
        for (int i = 0; i < 30; i++) {
            double p = 2300 + 0.2 * i;
            // Row i is at minute 15 + i/6 and second (i % 6) × 10, so six rows per minute from
            // 09:15:00.500 to 09:19:50.500. Cumulative volume is 10 × (i + 1), and the last price
            // is 2300 + 0.2 × 29 = 2305.8.
            pw.printf("20140102,IF1401,09:%02d:%02d.500,%.1f,2300.0,0.0,%.1f,2300.0,%d,1000,%.1f,1,%.1f,1%n",
                    15 + i / 6, i % 6 * 10, p, p, 10 * (i + 1), p - 0.2, p);
        }
        pw.close();
        QuotaFileServiceFactory.getQuotaFileService().load(quotes.getAbsolutePath());
    }

    @Test
    public void tickIndicatorValuesReachTheChart() throws Exception {
        ChartDataModel model = run("indicator_test_tick", "TickMA");
        SimpleTimeSeries ma = model.getIndecatorSeries("TickMA(3)").getSeriesList().get(0);
        // MA(3) 从第3笔起有值, 等于中间一笔的价格
        assertEquals(28, ma.getItemCount());
        for (int i = 0; i < 28; i++) {
            // i = 0 averages 2300.0, 2300.2 and 2300.4, which gives 2300.2.
            assertEquals(2300.2 + 0.2 * i, ma.getValue(i).doubleValue(), 1e-6);
        }
    }

    @Test
    public void barIndicatorValuesReachTheChart() throws Exception {
        ChartDataModel model = run("indicator_test_k", "BarMA");
        // The 1m OHLC series of IF1401 in the chart's data.
        SimpleOHLCSeries bars = model.getDataDto().get("IF1401").getkData().getkSeries().get("1m");
        SimpleTimeSeries ma = model.getIndecatorSeries("BarMA(2)").getSeriesList().get(0);
        // 5根1分钟K线, 收盘价 2301.0 起每根 +1.2; MA(2) 从第2根起有值
        assertEquals(5, bars.getItemCount());
        assertEquals(4, ma.getItemCount());
        for (int i = 0; i < 4; i++) {
            // Each bar closes on the last row of its minute: 2301.0 at i = 5 and 2302.2 at i = 11,
            // so the first MA(2) is (2301.0 + 2302.2) / 2 = 2301.6.
            assertEquals(2301.6 + 1.2 * i, ma.getValue(i).doubleValue(), 1e-6);
        }
    }

    @Test
    public void windowWithoutQuotesStillOpensTheChart() throws Exception {
        // 窗口内没有行情: 回放结束时记录的结束时间为 null, 仍应走到完成路径、打开空图表
        ChartDataModel model = run("indicator_test_empty", "TickMA");
        // The config's window holds no quotes, so the indicator series exists but has no items.
        assertEquals(0, model.getIndecatorSeries("TickMA(3)").getSeriesList().get(0).getItemCount());
    }

    /** 运行一个配置, 等回放结束后弹出的图表窗口, 取其图表模型 */
    private ChartDataModel run(String config, String chartName) throws Exception {
        new IndicatorRunner().start(new String[]{config}, dir);
        // Waits up to 60 seconds, polling every 200 ms.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof SeriesChartFrame && f.isVisible()) {
                    ChartDataModel model = ((SeriesChartFrame) f).getManager().getDataModel();
                    // Earlier runs' charts were hidden, so isVisible together with the chart name
                    // picks only this run's frame.
                    if (chartName.equals(model.getData().getChartName())) {
                        // 只隐藏: 关闭(dispose)会触发 System.exit
                        f.setVisible(false);
                        return model;
                    }
                }
            }
            Thread.sleep(200);
        }
        // Reached only if no matching chart appeared within 60 seconds.
        throw new AssertionError("no chart for " + config);
    }
}
