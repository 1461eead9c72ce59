/*
 * Plots the latest open interest from each tick's market data on the position-volume panel, one
 * point per period. It uses add, which in JFreeChart's TimeSeries rejects a period already
 * present, unlike addOrUpdate.
 */
package com.lanlazo.studio.chart.SeriesData;

import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.TimeSeriesType;
import com.lanlazo.studio.chart.extend.series.SimpleTimePositionDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

public class HoldVolSeriesData extends TimeSeriesData {
	
	public HoldVolSeriesData(DateRoundAxis dateUtil,String contract){
		super(dateUtil,contract);
		seriesType = TimeSeriesType.POSITIONVOLUMN;
		timeSeries = new SimpleTimeSeries(contract+"-"
				+"最新持仓量", ChartPanelType.POSITIONVOLUMN, dateUtil);
	}
	
	@Override
	public void addData(SeriesData seriesData) {
		timeSeries.add(new SimpleTimePositionDataItem(seriesData.getRtp(), 
				seriesData.getMd().getOpenInt()));			
	}
}
