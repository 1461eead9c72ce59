/*
 * Keeps one candlestick series per bar-cycle name for a contract and adds bars to it, each with
 * colors for close, open and open interest. addSeries must create the series for a cycle before
 * addKData receives a bar of that cycle, or the map lookup returns null.
 */
package com.lanlazo.studio.chart.SeriesData;

import com.lanlazo.studio.chart.dto.BarSimple;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.KPrice;
import com.lanlazo.studio.chart.dto.KStyle;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.extend.series.SimpleOHLCItem;
import com.lanlazo.studio.chart.extend.series.SimpleOHLCSeries;
import com.lanlazo.studio.chart.util.ColorConfig;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class KSeriesData{
	private DateRoundAxis dateUtil;
	private Map<KPrice, Color> colorMap = null;
	/**
	 * Last bar added across all cycles; when several cycles are fed, the previous bar used for
	 * comparison can belong to another cycle.
	 */
	private BarSimple barCache;
	private String contract;
	
	public KSeriesData(DateRoundAxis dateUtil,String contract){
		this.dateUtil = dateUtil;
		this.contract = contract;
	}
	
	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	private Map<String,SimpleOHLCSeries> kSeries = new HashMap<String,SimpleOHLCSeries>();

	public Map<String,SimpleOHLCSeries> getkSeries() {
		return kSeries;
	}
	
	public void addSeries(String cycle,KStyle style){
		kSeries.put(cycle,new SimpleOHLCSeries(contract+"_"+cycle,dateUtil,style));
	}

	public void addKData(SeriesData seriesData) {
		colorMap = new HashMap<KPrice, Color>();
		// The close color compares this bar's own open with its close.
		colorMap.put(KPrice.CLOSE, ColorConfig.getCompareColor(seriesData
				.getBar().getOpen(), seriesData.getBar().getClose()));
		// The first bar has nothing to compare with, so open and open interest are white.
		if (barCache == null) {
			colorMap.put(KPrice.OPEN, Color.WHITE);
			colorMap.put(KPrice.HOLD, Color.WHITE);
		} else {
			// The open color compares the previous bar's close with this bar's open, coloring the
			// gap between bars.
			colorMap.put(KPrice.OPEN, ColorConfig.getCompareColor(barCache
					.getClose(), seriesData.getBar().getOpen()));
			colorMap.put(KPrice.HOLD, ColorConfig.getCompareColor(barCache
					.getOpenInt(), seriesData.getBar().getOpenInt()));
		}
		kSeries.get(seriesData.getBar().getBarCycle().getName()).add(
				new SimpleOHLCItem(seriesData.getRtp(), seriesData
						.getBar(), colorMap));
		barCache = seriesData.getBar();
		
	}

}
