/*
 * Checks that ResultChart, built over a ChartManager for the fixture model, draws the model's
 * bars, deals, volume, tick and indicator series on the expected subplots. It also checks that
 * writing a layout to the model's config file and then calling chartRedraw hides subplots and
 * overlays series. setUp rebuilds the model in a fresh temporary folder before each test, so a
 * layout written by one test never reaches another. The last test builds its own model with two
 * indicators of the same name to see how their values are keyed.
 */
package com.lanlazo.studio.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lanlazo.stp.indicator.Indicator;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.studio.chart.dto.ChartData;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.SeriesDataDto;
import com.lanlazo.studio.chart.extend.series.SimpleOHLCSeries;
import com.lanlazo.studio.chart.manager.ChartManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.SampleXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.ohlc.OHLCSeriesCollection;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ChartDataModel 收到的K线和成交成为 ResultChart 所画的序列, 布局文件决定显示哪些子图、叠加什么.
 */
public class ResultChartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ChartDataModel model;
    private SeriesDataDto dto;

    @Before
    public void setUp() {
        model = ChartTestData.model(folder.getRoot());
        dto = model.getDataDto().get(ChartTestData.CONTRACT);
    }

    /**
     * Assumes the chart's plot is a CombinedDomainXYPlot; the list keeps the order in which the
     * combined plot holds its subplots.
     */
    private static List<?> subplots(ResultChart chart) {
        return ((CombinedDomainXYPlot) chart.getChart().getPlot()).getSubplots();
    }

    /**
     * Replaces the whole config file with text; the tests call chartRedraw right after, because
     * the change only shows once the chart is redrawn.
     */
    private void layout(String text) throws Exception {
        FileWriter writer = new FileWriter(model.getConfigFile());
        writer.write(text);
        writer.close();
    }

    @Test
    public void barsAndDealsAreDrawnOnTheKPlot() {
        ResultChart chart = new ResultChart(new ChartManager(model));
        // Label map key k holds the bar plot labels, named contract_cycle, and key i holds the
        // indicator names.
        assertEquals(Collections.singletonList("IF1406_1m"), chart.getChartPlot().getAllLabelMap().get("k"));
        assertEquals(Collections.singletonList("MA(5)"), chart.getChartPlot().getAllLabelMap().get("i"));
        // K线图, 指标图, 盈亏图, 持仓图
        assertEquals(4, subplots(chart).size());

        SampleXYPlot k = (SampleXYPlot) subplots(chart).get(0);
        assertEquals("IF1406_1m", k.getRangeAxis().getLabel());
        SimpleOHLCSeries kSeries = dto.getkData().getkSeries().get("1m");
        // The candle dataset index is the indicator count plus 3, which is 4 here with one
        // indicator; the deals, tick, volume and indicator overlay sit at 0 to 3.
        OHLCSeriesCollection candles = (OHLCSeriesCollection) k.getDataset(model.getIndicatorSize() + 3);
        assertSame(kSeries, candles.getSeries(0));
        assertSame(k, kSeries.getPlot());
        assertEquals(2, candles.getItemCount(0));
        // 2104 and 2098 are the close and the low of the 09:15 bar.
        assertEquals(2104, candles.getCloseValue(0, 0), 0);
        assertEquals(2098, candles.getLowValue(0, 0), 0);

        TimeSeriesCollection deals = (TimeSeriesCollection) k.getDataset(0);
        assertEquals(2101, deals.getSeries("买开").getValue(0).doubleValue(), 0);
        assertEquals(2102, deals.getSeries("卖平").getValue(0).doubleValue(), 0);
        // 成交量柱: 涨的K线在第2个序列, 跌的在第3个
        TimeSeriesCollection volume = (TimeSeriesCollection) k.getDataset(2);
        // The first bar rises, so its volume of 10 lands in series 1; the falling bar's 8 lands in
        // series 2, and series 0 stays empty.
        assertEquals(Arrays.asList(0, 1, 1), Arrays.asList(volume.getItemCount(0), volume.getItemCount(1), volume.getItemCount(2)));
        assertEquals(10, volume.getSeries(1).getValue(0).intValue());
    }

    @Test
    public void layoutFileHidesPlotsAndOverlaysTickAndIndicator() throws Exception {
        ResultChart chart = new ResultChart(new ChartManager(model));
        // Each line is a name followed by a 0/1 flag; IF1406_1m1 keeps the bar plot with MA(5) and
        // the tick overlaid, while MA(5)0 and NetProfit0 hide those plots.
        layout("IF1406_1m1,MA(5),STICK\nMA(5)0\nNetProfit0\n");
        chart.chartRedraw();
        // 只剩K线图和持仓图
        assertEquals(2, subplots(chart).size());
        XYPlot k = (XYPlot) subplots(chart).get(0);
        // The overlaid tick is the same series object the model holds, at dataset 1.
        assertSame(dto.getTickData().getTimeSeries(), ((TimeSeriesCollection) k.getDataset(1)).getSeries(0));
        assertSame(model.getIndecatorSeries("MA(5)").getSeriesList().get(0), ((TimeSeriesCollection) k.getDataset(3)).getSeries(0));

        // The file is rewritten whole, so the earlier hides no longer apply; only the bar plot is
        // hidden, leaving the MA(5), 盈亏 and NetPosition plots.
        layout("IF1406_1m0\n");
        chart.chartRedraw();
        assertEquals(Arrays.asList("MA(5)", "盈亏", "NetPosition"), Arrays.asList(
                ((XYPlot) subplots(chart).get(0)).getRangeAxis().getLabel(),
                ((XYPlot) subplots(chart).get(1)).getRangeAxis().getLabel(),
                ((XYPlot) subplots(chart).get(2)).getRangeAxis().getLabel()));
    }

    /** 两个同名指标: 第一个尚未算出时, 第二个的值仍进带下标的 MA(5)_1 */
    @Test
    public void sameNamedIndicatorKeepsItsOwnSeriesWhileTheFirstIsNotCalculated() {
        ChartData data = new ChartData();
        data.setDataFileDir(folder.getRoot());
        data.setMarketArgs(Collections.singletonMap(ChartTestData.CONTRACT,
                Collections.singletonMap(new BarCycle(ChartTestData.CONTRACT, Cycle.valueOf("1m")), 0)));
        data.setIndValues(Arrays.asList(new String[]{"MA(5)"}, new String[]{"MA(5)"}));
        // Passing false here, where the fixture passes true, and setting no times or title keeps
        // this model minimal.
        ChartDataModel twice = new ChartDataModel(data, false);
        SeriesData tick = ChartTestData.tick("09:15:00.500", 2100.2, 3, 0);
        // The first MA has no results and the second has 2101.5; the first series stays empty and
        // the value goes to MA(5)_1, so results are matched to series by position.
        tick.getIndValuesResult().add(new MA());
        tick.getIndValuesResult().add(new MA(2101.5));
        twice.addData(tick);
        assertEquals(0, twice.getIndecatorSeries("MA(5)").getSeriesList().get(0).getItemCount());
        assertEquals(2101.5, twice.getIndecatorSeries("MA(5)_1").getSeriesList().get(0).getValue(0).doubleValue(), 0);
    }

    /**
     * An indicator with parameter "5"; called with no arguments it skips setResults, which stands
     * for an indicator that has not been calculated yet.
     */
    private static class MA extends Indicator {
        MA(double... results) {
            super("5");
            if (results.length > 0) {
                setResults(results);
            }
        }
    }
}
