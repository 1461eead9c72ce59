/*
 * Turns the cumulative traded volume in each tick into per-tick volume by subtracting the previous
 * tick's total. A drop or no change plots 0: totals 1200 then 1250 plot 50, and a following 1000
 * plots 0 and becomes the new base.
 */
package com.lanlazo.studio.chart.SeriesData;

import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.TimeSeriesType;
import com.lanlazo.studio.chart.extend.series.SimpleTimePositionDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

public class NewLatestVolSeriesData extends TimeSeriesData {

	public NewLatestVolSeriesData(DateRoundAxis dateUtil,String contract) {
		super(dateUtil,contract);
		seriesType = TimeSeriesType.NEWLATESTVOLUME;
		timeSeries = new SimpleTimeSeries(contract+"-"
				+"最新成交量", ChartPanelType.NEWLATESTVOLUME, dateUtil);
	}

	/**
	 * Starts at 0, so the first tick plots its whole cumulative total.
	 */
	private Integer latestVol = 0;
	@Override
	public void addData(SeriesData seriesData) {
		Integer newVol = seriesData.getMd().getLatestVol();
		double latestVolume = newVol - latestVol;
		if(latestVolume<=0){
			timeSeries.add(new SimpleTimePositionDataItem(seriesData
					.getRtp(), 0.0));
		}else{
			timeSeries.add(new SimpleTimePositionDataItem(seriesData
					.getRtp(), latestVolume));
		}
		latestVol = newVol;
	}
	
}
