/*
 * A subclass of SimpleTimeDataItem that adds no state or behaviour, so its values and text output
 * match the parent class.
 */
package com.lanlazo.studio.chart.extend.series;

import org.jfree.data.time.RegularTimePeriod;

public class SimpleTimePositionDataItem extends SimpleTimeDataItem {

    private static final long serialVersionUID = 1L;

    public SimpleTimePositionDataItem(RegularTimePeriod period, double value) {
        super(period, value);
    }

}
