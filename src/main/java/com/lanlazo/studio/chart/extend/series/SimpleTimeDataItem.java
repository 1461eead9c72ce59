/*
 * A plain time-series point whose getDataSting gives "middle millisecond,value"; for example, a
 * value of 3 prints as 3.0 after the timestamp.
 */
package com.lanlazo.studio.chart.extend.series;

import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeriesDataItem;

/**
 * 自定义点数据
 */
public class SimpleTimeDataItem extends TimeSeriesDataItem {

    private static final long serialVersionUID = 1L;

    public SimpleTimeDataItem(RegularTimePeriod period, double value) {
        super(period, value);
    }

    public String getDataSting() {
        StringBuffer buffer = new StringBuffer();
        long tam = getPeriod().getMiddleMillisecond();
        Number vol = getValue();
        buffer.append(tam).append(",");
        buffer.append(vol);
        return buffer.toString();
    }
}
