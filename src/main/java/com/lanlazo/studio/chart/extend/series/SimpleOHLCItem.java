/*
 * An OHLC bar that keeps its source BarSimple and a colour map keyed by KPrice, alongside the
 * open, high, low and close prices copied from the bar.
 */
package com.lanlazo.studio.chart.extend.series;

import com.lanlazo.studio.chart.dto.BarSimple;
import com.lanlazo.studio.chart.dto.KPrice;

import java.awt.Color;
import java.util.Map;

import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.ohlc.OHLCItem;

/**
 * K线数据
 */
public class SimpleOHLCItem extends OHLCItem {

    private BarSimple bar;

    // 注：均线颜色绘制信息（ma1=xxx,color;ma2=xxx,color）
    private Map<KPrice, Color> colorMap = null;

    public SimpleOHLCItem(RegularTimePeriod period, BarSimple bar, Map<KPrice, Color> colorMap) {
        // bar must be non-null, because its prices are read before the field is set.
        super(period, bar.getOpen(), bar.getHigh(), bar.getLow(), bar.getClose());
        this.bar = bar;
        this.colorMap = colorMap;
    }

    /**
     * Zero prices with a null bar and a null colour map, which suits use as a search key by
     * period, as SimpleOHLCSeries does; getBar on such an item returns null.
     */
    public SimpleOHLCItem(RegularTimePeriod period) {
        super(period, 0, 0, 0, 0);
    }

    public BarSimple getBar() {
        return bar;
    }

    public Map<KPrice, Color> getColorMap() {
        return colorMap;
    }
}
