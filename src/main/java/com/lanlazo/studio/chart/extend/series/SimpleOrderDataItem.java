/*
 * A time-series point for a filled deal: a base value plus a deal volume and an optional local
 * order string. getDataSting flattens these into one comma-separated line.
 */
package com.lanlazo.studio.chart.extend.series;

import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeriesDataItem;

/**
 * 自定义成交数据
 */
public class SimpleOrderDataItem extends TimeSeriesDataItem {

    private static final long serialVersionUID = 1L;

    private int dealVol;// 成交量
    private String localOrder;// 本地成交单

    /**
     * Leaves localOrder null, which getDataSting prints as the text null.
     */
    public SimpleOrderDataItem(RegularTimePeriod period, double value, int dealVol) {
        super(period, value);
        this.dealVol = dealVol;
    }

    public SimpleOrderDataItem(RegularTimePeriod period, double value, int dealVol, String localOrder) {
        super(period, value);
        this.dealVol = dealVol;
        // The order string is parsed as an int and printed again, so it must be numeric or
        // NumberFormatException is thrown. Leading zeros or a plus sign are dropped, so "007"
        // becomes "7".
        this.localOrder = Integer.valueOf(localOrder).toString();
    }

    public int getDealVol() {
        return dealVol;
    }

    public void setDealVol(int dealVol) {
        this.dealVol = dealVol;
    }

    public String getLocalOrder() {
        return localOrder;
    }

    public void setLocalOrder(String localOrder) {
        this.localOrder = Integer.valueOf(localOrder).toString();
    }

    public String getDataSting() {
        StringBuffer buffer = new StringBuffer();
        long tam = getPeriod().getMiddleMillisecond();
        Number vol = getValue();
        // Order is the period's middle millisecond, the value, the deal volume and the local
        // order.
        buffer.append(tam).append(",");
        buffer.append(vol).append(",");
        buffer.append(dealVol).append(",");
        buffer.append(localOrder);
        return buffer.toString();
    }
}
