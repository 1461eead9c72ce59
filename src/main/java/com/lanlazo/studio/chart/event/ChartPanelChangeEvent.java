/*
 * Describes a change in a chart panel in one of two shapes: a named single-value point with its
 * paint, or an OHLC bar. Both shapes carry the panel type and a digit value, and
 * ChartPanelChangeListener.chartChanged receives them.
 */
package com.lanlazo.studio.chart.event;

import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.extend.series.SimpleOHLCItem;

import java.awt.Paint;

import org.jfree.data.time.TimeSeriesDataItem;

/**
 * 价格栏面板变化事件
 */
public class ChartPanelChangeEvent {

    // K线面板类型
    private ChartPanelType chartPanelType;

    private TimeSeriesDataItem item;

    private SimpleOHLCItem ohlc;

    private Paint color;

    private int digit;

    private String name;

    /**
     * Starts false in both constructors; only setRealperiod changes it.
     */
    private boolean realperiod = false;

    /**
     * Single-value form, in which ohlc stays null.
     */
    public ChartPanelChangeEvent(ChartPanelType chartPanelType, String name, TimeSeriesDataItem item, Paint color, int digit) {
        this.chartPanelType = chartPanelType;
        this.name = name;
        this.item = item;
        this.color = color;
        this.digit = digit;
    }

    /**
     * OHLC form, in which name, item and color stay null, so readers must check which fields are
     * set before using them.
     */
    public ChartPanelChangeEvent(ChartPanelType chartPanelType, SimpleOHLCItem ohlc, int digit) {
        this.chartPanelType = chartPanelType;
        this.ohlc = ohlc;
        this.digit = digit;
    }

    public ChartPanelType getChartPanelType() {
        return chartPanelType;
    }

    public SimpleOHLCItem getOhlc() {
        return ohlc;
    }

    public TimeSeriesDataItem getItem() {
        return item;
    }

    public Paint getColor() {
        return color;
    }

    public int getDigit() {
        return digit;
    }

    public String getName() {
        return name;
    }

    public boolean isRealperiod() {
        return realperiod;
    }

    public void setRealperiod(boolean realperiod) {
        this.realperiod = realperiod;
    }
}
