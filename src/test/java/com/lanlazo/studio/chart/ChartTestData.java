/*
 * Builds a chart data model for contract IF1406 with one one-minute bar cycle and one MA(5)
 * indicator. It then feeds the model two bars, two ticks, one indicator value, one buy-open deal
 * and one sell-close deal. The entry point is model; bar and tick wrap a bar or a tick in
 * SeriesData, with a timestamp that at builds from a time of day. Every ChartData setting is made
 * before the ChartDataModel is constructed from it, and all data is added only after construction.
 */
package com.lanlazo.studio.chart;

import com.lanlazo.stp.indicator.Indicator;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.chart.SeriesData.BuyOpenSeriesData;
import com.lanlazo.studio.chart.SeriesData.SellCloseSeriesData;
import com.lanlazo.studio.chart.dto.BarSimple;
import com.lanlazo.studio.chart.dto.ChartData;
import com.lanlazo.studio.chart.dto.MDSimple;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.SeriesDataDto;
import com.lanlazo.studio.chart.extend.series.SimpleOrderDataItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.Minute;

/**
 * 一次策略测试的图表数据: IF1406 的两根 1 分钟 K 线、两笔行情、一个指标值、一笔买开和一笔卖平成交.
 */
class ChartTestData {

    static final String CONTRACT = "IF1406";

    /**
     * Puts one fixed day in front of a time of day in HH:mm:ss.SSS form, so every timestamp in the
     * fixture falls on the same day.
     */
    private static Date at(String hms) {
        return StringUtil.yyyyMMddHHmmssSSS2date("20140521 " + hms);
    }

    static ChartDataModel model(File dir) {
        ChartData data = new ChartData();
        data.setTitle("策略测试");
        data.setChartName("rt");
        data.setDataFileDir(dir);
        data.setExportPath(new File(dir, "rt").getPath());
        data.setkMul(300L);
        data.setFileStartTime(at("09:15:00.000"));
        data.setFileEndTime(at("09:20:00.000"));
        Map<BarCycle, Integer> cycles = new LinkedHashMap<BarCycle, Integer>();
        cycles.put(new BarCycle(CONTRACT, Cycle.valueOf("1m")), 0);
        Map<String, Map<BarCycle, Integer>> marketArgs = new LinkedHashMap<String, Map<BarCycle, Integer>>();
        marketArgs.put(CONTRACT, cycles);
        data.setMarketArgs(marketArgs);
        // A single indicator named MA(5); the model later returns its series under this name
        // through getIndecatorSeries.
        data.setIndValues(new ArrayList<String[]>(Collections.singletonList(new String[]{"MA(5)"})));
        ChartDataModel model = new ChartDataModel(data, true);

        // The first bar rises from 2100 to 2104 and the second falls from 2104 to 2102;
        // ResultChartTest relies on these closes, lows and up/down volumes.
        model.addKData(bar("09:15:00.000", 2100, 2105, 2098, 2104, 10));
        model.addKData(bar("09:16:00.000", 2104, 2106, 2101, 2102, 8));
        model.addData(tick("09:15:00.500", 2100.2, 3, 99900));
        model.addData(tick("09:15:01.000", 2100.4, 5, 100100));
        // The indicator value is stamped on the minute of the second bar.
        model.getIndecatorSeries("MA(5)").addIndicatorData(2101.5, new Minute(at("09:16:00.000")), 0);
        // These are the per-contract series; the casts below throw ClassCastException unless the
        // buy-open and sell-close entries are those nested types.
        SeriesDataDto dto = model.getDataDto().get(CONTRACT);
        ((BuyOpenSeriesData) dto.getBuyOpenData()).addData(new SimpleOrderDataItem(new Millisecond(at("09:15:30.000")), 2101, 1, "7"));
        ((SellCloseSeriesData) dto.getSellCloseData()).addData(new SimpleOrderDataItem(new Millisecond(at("09:16:30.000")), 2102, 1, "8"));
        return model;
    }

    /**
     * The prices reach BarSimple in the order high, low, open, close, not in this method's
     * parameter order; the price change is close minus open, e.g. 2104 - 2100 = 4.
     */
    private static SeriesData bar(String hms, double open, double high, double low, double close, int vol) {
        BarSimple bar = new BarSimple(high, low, open, close);
        bar.setBarCycle(new BarCycle(CONTRACT, Cycle.valueOf("1m")));
        bar.setVol(vol);
        bar.setOpenInt(100);
        bar.setPriceChange(close - open);
        return new SeriesData(bar, new Minute(at(hms)), new ArrayList<Indicator>());
    }

    /**
     * The average price is set equal to the latest price, and equity is stored on the SeriesData
     * rather than on the tick itself.
     */
    static SeriesData tick(String hms, double price, int vol, double equity) {
        MDSimple md = new MDSimple();
        md.setContractCode(CONTRACT);
        md.setLatestPrice(price);
        md.setAvgLatestPrice(price);
        md.setLatestVol(vol);
        md.setOpenInt(100);
        SeriesData data = new SeriesData(new Millisecond(at(hms)), md, new ArrayList<Indicator>());
        data.setEquity(equity);
        return data;
    }
}
