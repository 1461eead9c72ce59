/*
 * A time-series point for market-depth statistics: a base value plus four extra doubles, a
 * MarketDepthDataType and a list of colours. All of these are fixed at construction because the
 * class has no setters. getDataSting flattens the numbers into one comma-separated line.
 */
package com.lanlazo.studio.chart.extend.series;

import com.lanlazo.studio.chart.dto.MarketDepthDataType;

import java.awt.Color;
import java.util.List;

import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeriesDataItem;

/**
 * 档位统计
 */
public class SimpleMarketDepthDataItem extends TimeSeriesDataItem {

    private static final long serialVersionUID = 1L;

    private double value1;
    private double value2;
    private double value3;
    private double value4;
    private MarketDepthDataType type;//多空
    private List<Color> colorList;//n天平均数颜色

    /**
     * colorList is stored by reference, so later changes to the caller's list show through
     * getColorList.
     */
    public SimpleMarketDepthDataItem(RegularTimePeriod period, MarketDepthDataType type, double value, double value1, double value2, double value3, double value4, List<Color> colorList) {
        super(period, value);
        this.type = type;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.colorList = colorList;
    }

    public double getValue1() {
        return value1;
    }

    public double getValue2() {
        return value2;
    }

    public double getValue3() {
        return value3;
    }

    public double getValue4() {
        return value4;
    }

    public MarketDepthDataType getType() {
        return type;
    }

    public List<Color> getColorList() {
        return colorList;
    }

    /**
     * Output order is the period's middle millisecond, the base value, then value1 to value4; type
     * and colours are left out. For example, values 5, 1, 2, 3 and 4 give
     * "mid,5.0,1.0,2.0,3.0,4.0". The local names only label positions in the text.
     */
    public String getDataSting() {
        StringBuffer buffer = new StringBuffer();
        long tam = getPeriod().getMiddleMillisecond();
        Number vol = getValue();
        Double open = getValue1();
        Double high = getValue2();
        Double low = getValue3();
        Double today = getValue4();
        buffer.append(tam).append(",");
        buffer.append(vol).append(",");
        buffer.append(open).append(",");
        buffer.append(high).append(",");
        buffer.append(low).append(",");
        buffer.append(today);
        return buffer.toString();
    }
}
