/*
 * Holds the chart series for one conCode and routes incoming data into them. The constructor only
 * records the axis helper, the code and the chart settings. Every series stays null until
 * addTickSeries, addSimpleSeries or addOrderSeries builds it, or until setkData or setLatestData
 * supplies it. addKData then feeds the K and latest-volume series, and addTickData feeds the tick
 * series plus the six series built by addSimpleSeries. All series built here share the same
 * dateUtil and conCode.
 */
package com.lanlazo.studio.chart.dto;

import com.lanlazo.studio.chart.SeriesData.BuyCloseOrderSeriesData;
import com.lanlazo.studio.chart.SeriesData.BuyCloseSeriesData;
import com.lanlazo.studio.chart.SeriesData.BuyOpenOrderSeriesData;
import com.lanlazo.studio.chart.SeriesData.BuyOpenSeriesData;
import com.lanlazo.studio.chart.SeriesData.BuyPriceSeriesData;
import com.lanlazo.studio.chart.SeriesData.BuyVolSeriesData;
import com.lanlazo.studio.chart.SeriesData.HoldVolSeriesData;
import com.lanlazo.studio.chart.SeriesData.KSeriesData;
import com.lanlazo.studio.chart.SeriesData.LatestVolSeriesData;
import com.lanlazo.studio.chart.SeriesData.NewLatestVolSeriesData;
import com.lanlazo.studio.chart.SeriesData.SellCloseOrderSeriesData;
import com.lanlazo.studio.chart.SeriesData.SellCloseSeriesData;
import com.lanlazo.studio.chart.SeriesData.SellOpenOrderSeriesData;
import com.lanlazo.studio.chart.SeriesData.SellOpenSeriesData;
import com.lanlazo.studio.chart.SeriesData.SellPriceSeriesData;
import com.lanlazo.studio.chart.SeriesData.SellVolSeriesData;
import com.lanlazo.studio.chart.SeriesData.TickSeriesData;
import com.lanlazo.studio.chart.SeriesData.TimeSeriesData;

/**
 * 系列数据传输类
 *
 */
public class SeriesDataDto {

    /**
     * Passed unchanged, together with conCode, to every series constructor below.
     */
    private DateRoundAxis dateUtil;

    private String conCode;

    /**
     * Never created here; it must be supplied through setkData before addKData runs, or that call
     * throws NullPointerException.
     */
    private KSeriesData kData;
    private TickSeriesData tickData;

    /**
     * The six fields from buyPriceData to sellVolData are created together by addSimpleSeries and
     * fed together by addTickData.
     */
    private TimeSeriesData buyPriceData;
    private TimeSeriesData buyVolData;
    private TimeSeriesData holdVolData;
    private TimeSeriesData newLatestData;
    private TimeSeriesData sellPriceData;
    private TimeSeriesData sellVolData;
    /**
     * Set only through setLatestData, and fed by addKData rather than by addTickData.
     */
    private LatestVolSeriesData latestData;

    /**
     * Deal series, built by addOrderSeries from the deal sign styles.
     */
    private TimeSeriesData buyCloseData;
    private TimeSeriesData buyOpenData;
    private TimeSeriesData sellCloseData;
    private TimeSeriesData sellOpenData;

    /**
     * Order series, built by addOrderSeries from the order sign styles. The Part fields below use
     * the same classes and styles but are separate instances, so what is added to one never lands
     * in the other.
     */
    private TimeSeriesData buyOpenOrderData;
    private TimeSeriesData sellOpenOrderData;
    private TimeSeriesData sellCloseOrderData;
    private TimeSeriesData buyCloseOrderData;
    private TimeSeriesData buyOpenPartOrderData;
    private TimeSeriesData sellOpenPartOrderData;
    private TimeSeriesData sellClosePartOrderData;
    private TimeSeriesData buyClosePartOrderData;

    /**
     * Only read by addOrderSeries; inside addKData and addTickData the name data means the
     * parameter instead.
     */
    private ChartData data;

    public SeriesDataDto(DateRoundAxis dateUtil,
                         String conCode, ChartData data) {
        super();
        this.dateUtil = dateUtil;
        this.conCode = conCode;
        this.data = data;
    }

    public String getConCode() {
        return conCode;
    }

    public KSeriesData getkData() {
        return kData;
    }

    public void setkData(KSeriesData kData) {
        this.kData = kData;
    }

    public TimeSeriesData getTickData() {
        return tickData;
    }

    public TimeSeriesData getBuyPriceData() {
        return buyPriceData;
    }

    public TimeSeriesData getBuyVolData() {
        return buyVolData;
    }

    public TimeSeriesData getHoldVolData() {
        return holdVolData;
    }

    public TimeSeriesData getNewLatestData() {
        return newLatestData;
    }

    public TimeSeriesData getSellPriceData() {
        return sellPriceData;
    }

    public TimeSeriesData getSellVolData() {
        return sellVolData;
    }

    public void setLatestData(LatestVolSeriesData latestData) {
        this.latestData = latestData;
    }

    public LatestVolSeriesData getLatestData() {
        return latestData;
    }

    public TimeSeriesData getBuyCloseData() {
        return buyCloseData;
    }

    public TimeSeriesData getBuyOpenData() {
        return buyOpenData;
    }

    public TimeSeriesData getBuyOpenOrderData() {
        return buyOpenOrderData;
    }

    public TimeSeriesData getSellOpenOrderData() {
        return sellOpenOrderData;
    }

    public TimeSeriesData getSellCloseOrderData() {
        return sellCloseOrderData;
    }

    public TimeSeriesData getBuyCloseOrderData() {
        return buyCloseOrderData;
    }

    public TimeSeriesData getBuyOpenPartOrderData() {
        return buyOpenPartOrderData;
    }

    public TimeSeriesData getSellOpenPartOrderData() {
        return sellOpenPartOrderData;
    }

    public TimeSeriesData getSellClosePartOrderData() {
        return sellClosePartOrderData;
    }

    public TimeSeriesData getBuyClosePartOrderData() {
        return buyClosePartOrderData;
    }

    public TimeSeriesData getSellCloseData() {
        return sellCloseData;
    }

    public TimeSeriesData getSellOpenData() {
        return sellOpenData;
    }

    /**
     * Each call replaces tickData with a new series object. It must run before addTickData, which
     * does not null-check tickData.
     */
    public void addTickSeries() {
        tickData = new TickSeriesData(dateUtil, conCode);
    }

    /**
     * Builds all six series in one call, which is what lets the all-non-null check in addTickData
     * pass.
     */
    public void addSimpleSeries() {
        sellVolData = new SellVolSeriesData(dateUtil, conCode);
        buyVolData = new BuyVolSeriesData(dateUtil, conCode);
        sellPriceData = new SellPriceSeriesData(dateUtil, conCode);
        buyPriceData = new BuyPriceSeriesData(dateUtil, conCode);
        holdVolData = new HoldVolSeriesData(dateUtil, conCode);
        newLatestData = new NewLatestVolSeriesData(dateUtil, conCode);
    }

    public void addOrderSeries() {

        // Each style is looked up by key in the deal sign collection and cast to SignStyle; a
        // value of another type throws ClassCastException. The data field must be non-null here.
        buyOpenData = new BuyOpenSeriesData(dateUtil, conCode, (SignStyle) data.getDealSign().get("买开"));
        buyCloseData = new BuyCloseSeriesData(dateUtil, conCode, (SignStyle) data.getDealSign().get("买平"));
        sellOpenData = new SellOpenSeriesData(dateUtil, conCode, (SignStyle) data.getDealSign().get("卖开"));
        sellCloseData = new SellCloseSeriesData(dateUtil, conCode, (SignStyle) data.getDealSign().get("卖平"));

        // Order series take their styles from the order sign collection under the same four keys
        // the deal series use.
        buyOpenOrderData = new BuyOpenOrderSeriesData(dateUtil, conCode, (SignStyle) data.getOrderSign().get("买开"));
        sellOpenOrderData = new SellOpenOrderSeriesData(dateUtil, conCode, (SignStyle) data.getOrderSign().get("卖开"));
        buyCloseOrderData = new BuyCloseOrderSeriesData(dateUtil, conCode, (SignStyle) data.getOrderSign().get("买平"));
        sellCloseOrderData = new SellCloseOrderSeriesData(dateUtil, conCode, (SignStyle) data.getOrderSign().get("卖平"));

        // The Part series look up the same four order styles again but get their own new series
        // instances.
        buyOpenPartOrderData = new BuyOpenOrderSeriesData(dateUtil, conCode, (SignStyle) data.getOrderSign().get("买开"));
        sellOpenPartOrderData = new SellOpenOrderSeriesData(dateUtil, conCode, (SignStyle) data.getOrderSign().get("卖开"));
        buyClosePartOrderData = new BuyCloseOrderSeriesData(dateUtil, conCode, (SignStyle) data.getOrderSign().get("买平"));
        sellClosePartOrderData = new SellCloseOrderSeriesData(dateUtil, conCode, (SignStyle) data.getOrderSign().get("卖平"));
    }

    /**
     * 增量更新K数据
     *
     * @param data
     */
    public void addKData(SeriesData data) {
        // kData is updated before latestData, so if kData's update throws, latestData misses this
        // point.
        kData.addKData(data);
        latestData.addData(data);
    }

    /**
     * 增量更新TICK及指标数据
     *
     * @param data
     */
    public void addTickData(SeriesData data) {
        // Fails with NullPointerException unless addTickSeries has run; unlike the series below,
        // tickData is not checked.
        tickData.addData(data);
        // Until addSimpleSeries has run, these series are skipped rather than failing. The check
        // covers all six, so none is updated without the others.
        if (sellVolData != null && buyVolData != null
                && sellPriceData != null && buyPriceData != null
                && holdVolData != null && newLatestData != null) {

            sellVolData.addData(data);
            buyVolData.addData(data);
            sellPriceData.addData(data);
            buyPriceData.addData(data);
            holdVolData.addData(data);
            newLatestData.addData(data);
        }
    }

}
