/*
 * A time-series point built from an MDSimple snapshot, whose latest price becomes the point's
 * value. It also carries two extra numbers and a colour map keyed by PositionData. getDataSting
 * writes the snapshot's fields and partyaksa as one comma-separated line.
 */
package com.lanlazo.studio.chart.extend.series;

import com.lanlazo.studio.chart.dto.MDSimple;
import com.lanlazo.studio.chart.dto.PositionData;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeriesDataItem;

/**
 * 自定义分时数据
 */
public class SimpleTickDataItem extends TimeSeriesDataItem {

    private static final long serialVersionUID = 1L;

    private MDSimple md;// 分时数据
    /**
     * The constructor always replaces this empty map with its argument, so colorMap is null when
     * the caller passes null.
     */
    private Map<PositionData, Color> colorMap = new HashMap<PositionData, Color>();
    private long partyaksa;
    private int increase;

    public SimpleTickDataItem(RegularTimePeriod period, MDSimple md, long partyaksa, int increase, Map<PositionData, Color> colorMap) {
        // md must be non-null, because its latest price is read before the field is set.
        super(period, md.getLatestPrice());
        this.md = md;
        this.partyaksa = partyaksa;
        this.increase = increase;
        this.colorMap = colorMap;
    }

    public MDSimple getMd() {
        return md;
    }

    public long getPartyaksa() {
        return partyaksa;
    }

    public int getIncrease() {
        return increase;
    }

    public Map<PositionData, Color> getColorMap() {
        return colorMap;
    }

    /**
     * Fields are the period's middle millisecond, latest price, average latest price, latest vol,
     * open, openInt, high, low, upper and lower limit price, pre-settlement price, turnover, then
     * partyaksa. increase and the colour map are not written.
     */
    public String getDataSting() {
        StringBuffer buffer = new StringBuffer();
        long tam = getPeriod().getMiddleMillisecond();
        buffer.append(tam).append(",");
        buffer.append(md.getLatestPrice()).append(",");
        buffer.append(md.getAvgLatestPrice()).append(",");
        buffer.append(md.getLatestVol()).append(",");
        buffer.append(md.getOpen()).append(",");
        buffer.append(md.getOpenInt()).append(",");
        buffer.append(md.getHigh()).append(",");
        buffer.append(md.getLow()).append(",");
        buffer.append(md.getUpperLimitPrice()).append(",");
        buffer.append(md.getLowerLimitPrice()).append(",");
        buffer.append(md.getPreSettlementPrice()).append(",");
        buffer.append(md.getTurnover()).append(",");
        buffer.append(partyaksa);
        return buffer.toString();
    }
}
