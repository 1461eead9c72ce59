/*
 * Builds one JFreeChart from the chart data model. The constructor fills ChartPlot's label lists,
 * then draw reads the layout file and stacks a subplot for each visible K-line cycle, tick
 * contract, indicator, and profit and position series on ChartPlot's combined plot with its shared
 * time axis. Every subplot is recorded in builtPlots, and the shown ones also go into ChartPlot's
 * per-kind registries. chartRedraw tears this down, runs draw again and replays the current range.
 * Dataset slots follow a fixed order, so an indicator line has the same index on every plot.
 */
package com.lanlazo.studio.chart;

import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.studio.chart.SeriesData.IndicatorSeriesData;
import com.lanlazo.studio.chart.SeriesData.TimeSeriesData;
import com.lanlazo.studio.chart.dto.DateRange;
import com.lanlazo.studio.chart.dto.SeriesDataDto;
import com.lanlazo.studio.chart.event.ChartRedrawEvent;
import com.lanlazo.studio.chart.extend.series.SimpleOHLCSeries;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;
import com.lanlazo.studio.chart.manager.ChartManager;
import com.lanlazo.studio.chart.util.ChartCommonUtil;
import com.lanlazo.studio.chart.util.ChartConstant;
import com.lanlazo.studio.chart.util.ColorConfig;
import com.lanlazo.studio.chart.util.MyNumberAxis;
import com.lanlazo.studio.chart.util.MySampleXYBarRenderer;
import com.lanlazo.studio.chart.util.MyXYItemLabelGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.SampleXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.ohlc.OHLCSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * 结果图: 把图表数据模型中的序列画成共用时间轴的一组子图.
 * <ul>
 * <li>每个合约的每个K线周期一张K线图(坐标轴名 "合约_周期"), 叠加成交量柱(右轴), 可叠加分时线和指标;</li>
 * <li>没有K线周期的合约一张分时图(最新价、买一价、卖一价, 右轴为最新成交量和买卖一量);</li>
 * <li>每个指标一张指标图, 可叠加其它指标;</li>
 * <li>策略测试时在K线图、分时图上画委托和成交点, 另有盈亏图和多空总持仓图.</li>
 * </ul>
 * 哪些基础图显示、叠加什么由布局文件 (数据模型的 configFile) 决定, 每行一张基础图:
 * {@code 名称<0|1>[,叠加指标...][,STICK|DTICK]}, 1 显示 0 隐藏, STICK/DTICK 为K线图是否叠加分时线.
 * 没有出现在布局文件中的基础图显示且不叠加.
 * <p>
 * K线图中各数据集的下标: 策略测试时 0 委托成交, 1 分时, 2 成交量, 3 起每条指标线一个, 最后是K线
 * (下标 = 指标线数 + 3, 与 SimpleOHLCSeries.setkStyle 的调用者一致, K线最先画、压在最底层);
 * 指标测试时 K线为 0, 其后同样是分时、成交量和指标线.
 */
public class ResultChart {

    private static Log log = LogFactory.getLog(ResultChart.class);

    private static final String SHOW_TICK = "STICK";
    private static final String HIDE_TICK = "DTICK";
    // K线图、分时图所占高度份数(指标、盈亏、持仓图各一份)
    private static final int MAIN_WEIGHT = 3;

    private ChartManager manager;
    private ChartDataModel model;
    private ChartPlot chartPlot;
    private JFreeChart chart;
    // 本次绘制建立的全部子图(含隐藏的K线图), 重绘时从数据序列上解除
    private List<XYPlot> builtPlots = new ArrayList<XYPlot>();

    /**
     * chartPlot must exist before initLabels and draw fill it, and draw must finish before the
     * combined plot is wrapped. The final false leaves out the legend.
     */
    public ResultChart(ChartManager manager) {
        this.manager = manager;
        this.model = manager.getDataModel();
        this.chartPlot = new ChartPlot(manager.getDateUtil());
        initLabels();
        draw();
        CombinedDomainXYPlot combined = chartPlot.getCombinedDomainXYPlot();
        combined.setBackgroundPaint(ColorConfig.backgroundPaint);
        chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, combined, false);
        chart.setBackgroundPaint(ColorConfig.backgroundPaint);
    }

    public JFreeChart getChart() {
        return chart;
    }

    public ChartManager getManager() {
        return manager;
    }

    public ChartPlot getChartPlot() {
        return chartPlot;
    }

    /**
     * 布局文件改变后重新组装子图, 并按当前时间范围重画
     */
    public void chartRedraw() {
        CombinedDomainXYPlot combined = chartPlot.getCombinedDomainXYPlot();
        // The list is copied because remove changes the subplot list being iterated.
        for (Object subplot : new ArrayList<Object>(combined.getSubplots())) {
            combined.remove((XYPlot) subplot);
        }
        // The series objects belong to the data model, and draw adds them to new datasets.
        // Emptying the old datasets detaches those series from the discarded plots.
        for (XYPlot plot : builtPlots) {
            for (int i = 0; i < plot.getDatasetCount(); i++) {
                XYDataset dataset = plot.getDataset(i);
                if (dataset instanceof TimeSeriesCollection) {
                    ((TimeSeriesCollection) dataset).removeAllSeries();
                } else if (dataset instanceof OHLCSeriesCollection) {
                    ((OHLCSeriesCollection) dataset).removeAllSeries();
                }
            }
        }
        // The registries are cleared so draw does not append duplicates. The labels are not
        // rebuilt, so they keep the contracts and indicators seen at construction.
        builtPlots.clear();
        chartPlot.getCandlePlots().clear();
        chartPlot.getTickPlots().clear();
        chartPlot.getIndPlots().clear();
        chartPlot.setProfitPlot(null);
        chartPlot.setPositionPlot(null);
        draw();
        // New subplots start with their default ranges. Replaying the current window restores the
        // same view, and without a range nothing is replayed.
        DateRange range = manager.getCurrentChartRange();
        if (range != null) {
            chartPlot.redrawListener(new ChartRedrawEvent(range.getDoubleStart(), range.getDoubleEnd()));
        }
    }

    /**
     * 合约及其K线周期, 按合约代码排序; 没有周期的合约值为 null 或空
     */
    private Map<String, Map<BarCycle, Integer>> contracts() {
        // The TreeMap orders the contracts by code, which sets the top-to-bottom order of their
        // subplots in draw. Copying leaves the model's map untouched.
        Map<String, Map<BarCycle, Integer>> contracts = new TreeMap<String, Map<BarCycle, Integer>>();
        if (model.getData().getMarketArgs() != null) {
            contracts.putAll(model.getData().getMarketArgs());
        }
        return contracts;
    }

    /**
     * 可选的基础图: k K线图, t 分时图, i 指标图, NetProfit 盈亏图, NetPosition 持仓图
     */
    private void initLabels() {
        Map<String, List<String>> labels = chartPlot.getAllLabelMap();
        for (Map.Entry<String, Map<BarCycle, Integer>> entry : contracts().entrySet()) {
            SeriesDataDto dto = model.getDataDto().get(entry.getKey());
            // Contracts without a DTO get neither a label nor a plot, matching the same skip in
            // draw.
            if (dto == null) {
                continue;
            }
            if (dto.getkData() != null) {
                for (BarCycle cycle : entry.getValue().keySet()) {
                    // These names match the layout keys that draw looks up: contract, "_", then
                    // the cycle name.
                    labels.get("k").add(entry.getKey() + "_" + cycle.getName());
                }
            } else {
                labels.get("t").add(entry.getKey());
            }
        }
        labels.get("i").addAll(model.getIndicatorNames());
        if (model.getProfitData() != null) {
            labels.get("NetProfit").add(ChartConstant.CN_CHART_PROFITLOSS);
            labels.get("NetPosition").add(ChartConstant.CHART_SUMPOSITION);
        }
    }

    /**
     * 读布局文件, 以基础图名称为键
     */
    private Map<String, String[]> readLayout() {
        Map<String, String[]> layout = new HashMap<String, String[]>();
        File file = model.getConfigFile();
        if (file == null || !file.exists()) {
            return layout;
        }
        BufferedReader reader = null;
        try {
            // No charset is given, so the file is decoded with the platform default.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // A line shorter than two characters cannot hold a name plus its flag.
                if (line.length() < 2) {
                    continue;
                }
                String[] items = line.split(",");
                // The key drops the flag character: "X_5m1,MA,STICK" is stored under "X_5m" with
                // items ["X_5m1", "MA", "STICK"]. A later line with the same key replaces an
                // earlier one.
                layout.put(items[0].substring(0, items[0].length() - 1), items);
            }
        } catch (IOException e) {
            // The lines read before the failure stay in the map, so drawing goes on with a partial
            // layout.
            log.error("读取图表布局文件失败:" + file, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.error("关闭图表布局文件失败:" + file, e);
                }
            }
        }
        return layout;
    }

    private static boolean isVisible(String[] items) {
        // A plot missing from the layout is shown. Otherwise only a trailing "1" shows it, and any
        // other flag hides it.
        return items == null || items[0].endsWith("1");
    }

    private static boolean isTickShown(String[] items) {
        // Only the last item counts: "X_5m1,STICK" shows ticks, "X_5m1,STICK,MA" does not.
        return items != null && items.length > 1 && SHOW_TICK.equals(items[items.length - 1]);
    }

    /**
     * 叠加的指标名称
     */
    private static List<String> overlays(String[] items) {
        List<String> names = new ArrayList<String>();
        if (items != null) {
            // The first item is skipped because it is the name plus the flag.
            for (String item : Arrays.asList(items).subList(1, items.length)) {
                if (!SHOW_TICK.equals(item) && !HIDE_TICK.equals(item)) {
                    names.add(item);
                }
            }
        }
        return names;
    }

    /**
     * 按布局建立全部子图, 加入主图
     */
    private void draw() {
        Map<String, String[]> layout = readLayout();
        CombinedDomainXYPlot combined = chartPlot.getCombinedDomainXYPlot();
        for (Map.Entry<String, Map<BarCycle, Integer>> entry : contracts().entrySet()) {
            String contract = entry.getKey();
            SeriesDataDto dto = model.getDataDto().get(contract);
            if (dto == null) {
                continue;
            }
            if (dto.getkData() != null) {
                for (BarCycle cycle : entry.getValue().keySet()) {
                    String name = contract + "_" + cycle.getName();
                    // 隐藏的K线图也要建立: 风格设置会改K线序列所在图的渲染器
                    SampleXYPlot plot = createKPlot(dto, cycle.getName(), name, layout.get(name));
                    if (isVisible(layout.get(name))) {
                        combined.add(plot, MAIN_WEIGHT);
                        // Plots are grouped by cycle name, so plots of different contracts with
                        // the same cycle share one list.
                        List<SampleXYPlot> plots = chartPlot.getCandlePlots().get(cycle.getName());
                        if (plots == null) {
                            plots = new ArrayList<SampleXYPlot>();
                            chartPlot.getCandlePlots().put(cycle.getName(), plots);
                        }
                        plots.add(plot);
                    }
                }
            } else if (isVisible(layout.get(contract))) {
                // Unlike a K-line plot, a tick plot is built only when visible.
                SampleXYPlot plot = createTickPlot(dto, contract, layout.get(contract));
                combined.add(plot, MAIN_WEIGHT);
                chartPlot.getTickPlots().add(plot);
            }
        }
        for (IndicatorSeriesData indicator : model.getIndicatorDataList()) {
            // An indicator's getContract value serves as its layout key and as its key in the
            // indicator registry.
            String name = indicator.getContract();
            if (isVisible(layout.get(name))) {
                SampleXYPlot plot = createIndicatorPlot(indicator, layout.get(name));
                // Weight 1 against MAIN_WEIGHT 3: one K-line plot and two indicator plots split
                // the height 3/5, 1/5, 1/5.
                combined.add(plot, 1);
                chartPlot.getIndPlots().put(name, plot);
            }
        }
        if (model.getProfitData() != null) {
            if (isVisible(layout.get(ChartConstant.CHART_PROFITLOSS))) {
                SampleXYPlot plot = createPlot(ChartConstant.CN_CHART_PROFITLOSS);
                TimeSeriesCollection dataset = new TimeSeriesCollection();
                XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
                ChartCommonUtil.timeLinePlotConfig(dataset, renderer, model.getProfitData().getTimeSeries(), 0, ColorConfig.upColor);
                plot.setDataset(0, dataset);
                plot.setRenderer(0, renderer);
                combined.add(plot, 1);
                chartPlot.setProfitPlot(plot);
            }
            // The position plot needs both sides. Buy is series 0 in upColor and sell is series 1
            // in downColor, in one step dataset.
            if (model.getBuySumPosition() != null && model.getSellSumPosition() != null
                    && isVisible(layout.get(ChartConstant.CHART_SUMPOSITION))) {
                SampleXYPlot plot = createPlot(ChartConstant.CHART_SUMPOSITION);
                TimeSeriesCollection dataset = new TimeSeriesCollection();
                XYStepRenderer renderer = new XYStepRenderer();
                ChartCommonUtil.XYStepPlotConfig(dataset, renderer, model.getBuySumPosition().getTimeSeries(), 0, ColorConfig.upColor);
                ChartCommonUtil.XYStepPlotConfig(dataset, renderer, model.getSellSumPosition().getTimeSeries(), 1, ColorConfig.downColor);
                plot.setDataset(0, dataset);
                plot.setRenderer(0, renderer);
                combined.add(plot, 1);
                chartPlot.setPositionPlot(plot);
            }
        }
    }

    /**
     * 建立一张子图, 坐标轴名即子图名; 数据是否取样随数据模型
     */
    private SampleXYPlot createPlot(String label) {
        MyNumberAxis axis = new MyNumberAxis(label);
        ChartCommonUtil.numberAxisConfig(axis);
        // isSample asks the model on each call, so changing the model's sampling flag affects
        // plots already built.
        SampleXYPlot plot = new SampleXYPlot(null, null, axis, null) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isSample() {
                return model.isSample();
            }
        };
        ChartCommonUtil.plotConfig(plot);
        // Every plot is recorded, hidden K-line plots included, so chartRedraw can empty its
        // datasets.
        builtPlots.add(plot);
        return plot;
    }

    /**
     * K线图
     */
    private SampleXYPlot createKPlot(SeriesDataDto dto, String cycle, String name, String[] items) {
        SampleXYPlot plot = createPlot(name);
        SimpleOHLCSeries kSeries = dto.getkData().getkSeries().get(cycle);
        // This runs for hidden plots too, so the series points to the last plot built for it.
        kSeries.setPlot(plot);
        int index = 0;
        // Strategy slots: 0 orders and deals, then tick, volume and indicators, with the K-line
        // last. Otherwise the K-line takes slot 0.
        if (model.isStrategy()) {
            addOrderDeals(plot, index++, dto);
        } else {
            addKSeries(plot, index++, kSeries);
        }
        // 分时线
        TimeSeriesCollection tick = new TimeSeriesCollection();
        XYLineAndShapeRenderer tickRenderer = new XYLineAndShapeRenderer(true, false);
        if (isTickShown(items)) {
            ChartCommonUtil.timeLinePlotConfig(tick, tickRenderer, dto.getTickData().getTimeSeries(), 0, ColorConfig.labelPaint);
        }
        // The tick dataset is set even when empty, so the volume and indicator slots keep their
        // indexes.
        plot.setDataset(index, tick);
        plot.setRenderer(index++, tickRenderer);
        // 成交量柱: 平、涨、跌
        TimeSeriesCollection volume = new TimeSeriesCollection();
        MySampleXYBarRenderer volumeRenderer = new MySampleXYBarRenderer();
        // vols holds flat, up and down volume at 0, 1 and 2. A cycle without volume still gets an
        // empty dataset in its slot.
        if (dto.getLatestData() != null && dto.getLatestData().getTimeSeries().get(cycle) != null) {
            SimpleTimeSeries[] vols = dto.getLatestData().getTimeSeries().get(cycle);
            ChartCommonUtil.volumePlotConfig(volume, volumeRenderer, vols[0], 0, ColorConfig.labelPaint);
            ChartCommonUtil.volumePlotConfig(volume, volumeRenderer, vols[1], 1, ColorConfig.upColor);
            ChartCommonUtil.volumePlotConfig(volume, volumeRenderer, vols[2], 2, ColorConfig.downColor);
        }
        // Range axis 1 must exist before the volume dataset is mapped to it below.
        addRightAxis(plot, ChartConstant.CN_DEALVOLUMN);
        plot.setDataset(index, volume);
        plot.setRenderer(index, volumeRenderer);
        plot.mapDatasetToRangeAxis(index++, 1);
        // With strategy data and indicators A (2 lines) and B (3 lines): A takes slots 3–4 and B
        // slots 5–7, so the K-line lands at 8, which is 5 + 3.
        index = addIndicators(plot, index, overlays(items));
        if (model.isStrategy()) {
            addKSeries(plot, index, kSeries);
        }
        return plot;
    }

    private void addKSeries(XYPlot plot, int index, SimpleOHLCSeries kSeries) {
        OHLCSeriesCollection dataset = new OHLCSeriesCollection();
        dataset.addSeries(kSeries);
        plot.setDataset(index, dataset);
        plot.setRenderer(index, kSeries.getRenderer());
    }

    /**
     * 分时图: 最新价、买一价、卖一价; 右轴为最新成交量柱和买一量、卖一量
     */
    private SampleXYPlot createTickPlot(SeriesDataDto dto, String contract, String[] items) {
        SampleXYPlot plot = createPlot(contract);
        int index = 0;
        if (model.isStrategy()) {
            addOrderDeals(plot, index++, dto);
        }
        TimeSeriesCollection prices = new TimeSeriesCollection();
        XYLineAndShapeRenderer priceRenderer = new XYLineAndShapeRenderer(true, false);
        int n = 0;
        // n numbers the series in the price dataset: last price 0, then buy 1 and sell 2, added
        // only as a pair.
        ChartCommonUtil.timeLinePlotConfig(prices, priceRenderer, dto.getTickData().getTimeSeries(), n++, ColorConfig.labelPaint);
        if (dto.getBuyPriceData() != null && dto.getSellPriceData() != null) {
            ChartCommonUtil.timeLinePlotConfig(prices, priceRenderer, dto.getBuyPriceData().getTimeSeries(), n++, ColorConfig.upColor);
            ChartCommonUtil.timeLinePlotConfig(prices, priceRenderer, dto.getSellPriceData().getTimeSeries(), n++, ColorConfig.sellVolumAndPriceColor);
        }
        plot.setDataset(index, prices);
        plot.setRenderer(index++, priceRenderer);
        addRightAxis(plot, ChartConstant.CN_NEWDEALVOLUMN);
        TimeSeriesCollection volume = new TimeSeriesCollection();
        MySampleXYBarRenderer volumeRenderer = new MySampleXYBarRenderer();
        if (dto.getNewLatestData() != null) {
            ChartCommonUtil.volumePlotConfig(volume, volumeRenderer, dto.getNewLatestData().getTimeSeries(), 0, ColorConfig.YELLOW_HALF_ALPHA);
        }
        plot.setDataset(index, volume);
        plot.setRenderer(index, volumeRenderer);
        plot.mapDatasetToRangeAxis(index++, 1);
        // The bid and ask volume lines share right axis 1 with the volume bars.
        TimeSeriesCollection depth = new TimeSeriesCollection();
        XYLineAndShapeRenderer depthRenderer = new XYLineAndShapeRenderer(true, false);
        if (dto.getBuyVolData() != null && dto.getSellVolData() != null) {
            ChartCommonUtil.timeLinePlotConfig(depth, depthRenderer, dto.getBuyVolData().getTimeSeries(), 0, ColorConfig.upColor);
            ChartCommonUtil.timeLinePlotConfig(depth, depthRenderer, dto.getSellVolData().getTimeSeries(), 1, ColorConfig.sellVolumAndPriceColor);
        }
        plot.setDataset(index, depth);
        plot.setRenderer(index, depthRenderer);
        plot.mapDatasetToRangeAxis(index++, 1);
        // Indicators are the last slots here, so the next free index is not needed.
        addIndicators(plot, index, overlays(items));
        return plot;
    }

    /**
     * 指标图: 本指标的各条线, 再叠加其它指标
     */
    private SampleXYPlot createIndicatorPlot(IndicatorSeriesData indicator, String[] items) {
        SampleXYPlot plot = createPlot(indicator.getContract());
        TimeSeriesCollection lines = new TimeSeriesCollection();
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
        List<SimpleTimeSeries> seriesList = indicator.getSeriesList();
        for (int i = 0; i < seriesList.size(); i++) {
            // Colors come from the line index, the same rule addIndicators uses, so an indicator's
            // lines look alike on every plot.
            ChartCommonUtil.timeLinePlotConfig(lines, renderer, seriesList.get(i), i, ColorConfig.getColor(i));
        }
        plot.setDataset(0, lines);
        plot.setRenderer(0, renderer);
        List<String> others = overlays(items);
        // Removing the plot's own name keeps its lines from being drawn twice. addIndicators still
        // reserves empty slots for them: with A (2 lines) and B (1 line), A's plot has A at 0,
        // empty slots 1–2 and B at 3.
        others.remove(indicator.getContract());
        addIndicators(plot, 1, others);
        return plot;
    }

    /**
     * 从 index 起为每条指标线占一个数据集(未叠加的为空), 叠加 names 中的指标; 返回下一个空闲下标
     */
    private int addIndicators(XYPlot plot, int index, List<String> names) {
        // Every line of every indicator gets a slot whether overlaid or not, so the indexes agree
        // across all plots.
        for (IndicatorSeriesData indicator : model.getIndicatorDataList()) {
            List<SimpleTimeSeries> seriesList = indicator.getSeriesList();
            for (int i = 0; i < seriesList.size(); i++) {
                TimeSeriesCollection dataset = new TimeSeriesCollection();
                XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
                if (names.contains(indicator.getContract())) {
                    ChartCommonUtil.timeLinePlotConfig(dataset, renderer, seriesList.get(i), 0, ColorConfig.getColor(i));
                }
                plot.setDataset(index, dataset);
                plot.setRenderer(index++, renderer);
            }
        }
        return index;
    }

    /**
     * 委托点和成交点
     */
    private void addOrderDeals(XYPlot plot, int index, SeriesDataDto dto) {
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        // Shapes only, no connecting lines: each order or deal is drawn as a separate point.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        MyXYItemLabelGenerator generator = new MyXYItemLabelGenerator("[", "]");
        // Twelve series: deals for buy and sell open and close, then orders, then partial orders,
        // each in the same side order.
        TimeSeriesData[] orderDeals = new TimeSeriesData[]{dto.getBuyOpenData(), dto.getBuyCloseData(),
                dto.getSellOpenData(), dto.getSellCloseData(), dto.getBuyOpenOrderData(), dto.getBuyCloseOrderData(),
                dto.getSellOpenOrderData(), dto.getSellCloseOrderData(), dto.getBuyOpenPartOrderData(),
                dto.getBuyClosePartOrderData(), dto.getSellOpenPartOrderData(), dto.getSellClosePartOrderData()};
        int n = 0;
        for (TimeSeriesData data : orderDeals) {
            // Missing series are skipped and n counts only present ones, so if only two exist they
            // become series 0 and 1.
            if (data != null) {
                data.plotConfig(dataset, renderer, n++, generator);
            }
        }
        plot.setDataset(index, dataset);
        plot.setRenderer(index, renderer);
    }

    /**
     * 右侧第二坐标轴(成交量)
     */
    private void addRightAxis(XYPlot plot, String label) {
        MyNumberAxis axis = new MyNumberAxis(label);
        axis.setTickLabelPaint(ColorConfig.labelPaint);
        axis.setLabelPaint(ColorConfig.labelPaint);
        // Datasets reach this axis through mapDatasetToRangeAxis(index, 1). Axis 0 stays on the
        // default side.
        plot.setRangeAxis(1, axis);
        plot.setRangeAxisLocation(1, AxisLocation.TOP_OR_RIGHT);
    }
}
