/*
 * Plots the equity value carried by each SeriesData as a profit-and-loss line on the profit panel,
 * one point per period added through add.
 */
package com.lanlazo.studio.chart.SeriesData;

import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.TimeSeriesType;
import com.lanlazo.studio.chart.extend.series.SimpleTimeDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

public class ProfitSeriesData extends TimeSeriesData {
	
	public ProfitSeriesData(DateRoundAxis dateUtil) {
		super(dateUtil);
		seriesType = TimeSeriesType.PROFIT;
		timeSeries = new SimpleTimeSeries("盈亏", ChartPanelType.PROFIT,
				dateUtil);
	}
	
	@Override
	public void addData(SeriesData seriesData) {
		timeSeries.add(new SimpleTimeDataItem(seriesData.getRtp(),seriesData.getEquity()));
	}

}
