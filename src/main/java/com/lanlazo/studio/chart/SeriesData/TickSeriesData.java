/*
 * Builds one tick item per market update on the T panel, comparing it with the previous update
 * kept in previousMd. Each item gets its own color map for last price, average price and open
 * interest, plus the volume traded since the previous update and the change in open interest.
 * previousMd is set only after the item is added, so the first call has nothing to compare and
 * gets white colors with zero deltas.
 */
package com.lanlazo.studio.chart.SeriesData;

import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.MDSimple;
import com.lanlazo.studio.chart.dto.PositionData;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.TimeSeriesType;
import com.lanlazo.studio.chart.extend.series.SimpleTickDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;
import com.lanlazo.studio.chart.util.ColorConfig;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class TickSeriesData extends TimeSeriesData {
	
	// 上一个实时行情数据，用来做比较
	private MDSimple previousMd = null;

	private Map<PositionData, Color> colorMap = null;

	
	public TickSeriesData(DateRoundAxis dateRoundAxis,String seriesKey){
		super(dateRoundAxis,seriesKey);
		this.seriesType = TimeSeriesType.TICK;
		this.timeSeries = new SimpleTimeSeries(seriesKey,ChartPanelType.T,dateRoundAxis);
	}

	@Override
	public void addData(SeriesData seriesData) {
		
			MDSimple md = seriesData.getMd();
			// A new map on each call, so items already stored keep their own colors.
			colorMap = new HashMap<PositionData, Color>();
			long previousVol = 0;
			int previousOpenInt = 0;
			
			if (previousMd != null) {
				previousVol = previousMd.getLatestVol();
				previousOpenInt = previousMd.getOpenInt();
				
				colorMap.put(PositionData.NEWPRICE,
						ColorConfig.getCompareColor(
								previousMd.getLatestPrice(),
								md.getLatestPrice()));
				
				colorMap.put(PositionData.AVERAGE, ColorConfig
						.getCompareColor(previousMd.getAvgLatestPrice(),
								md.getAvgLatestPrice()));
				
				colorMap.put(PositionData.HOLDVOL,ColorConfig.getCompareColor(previousMd.getOpenInt(), md.getOpenInt()));
			} else {
				colorMap.put(PositionData.NEWPRICE, Color.WHITE);
				colorMap.put(PositionData.AVERAGE,Color.WHITE);
				colorMap.put(PositionData.HOLDVOL,Color.WHITE);
			}
			// 比较单位时间内的成交量
			long thisTimeVol = previousVol == 0 ? 0 : (md.getLatestVol() - previousVol);
			// 比较两次持仓量增减
			int bailRates = previousOpenInt == 0 ? 0 : (md.getOpenInt() - previousOpenInt);
			    // The increase color depends only on bailRates, which is 0 on the first tick or
			    // when the previous open interest was 0.
			    colorMap.put(PositionData.INCREASE, ColorConfig.getPlusOrMinusColor(bailRates));
				timeSeries.add(new SimpleTickDataItem(seriesData.getRtp(),md, thisTimeVol, bailRates, colorMap));
				previousMd = seriesData.getMd();
	}
	

}
