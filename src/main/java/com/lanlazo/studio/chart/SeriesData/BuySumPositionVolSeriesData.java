/*
 * Plots the long-side total open position carried by each SeriesData on its own panel. Values go
 * in through addOrUpdate, so a second value for a period already present replaces the first
 * instead of adding a point.
 */
package com.lanlazo.studio.chart.SeriesData;

import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.TimeSeriesType;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

public class BuySumPositionVolSeriesData extends TimeSeriesData {

	public BuySumPositionVolSeriesData(DateRoundAxis dateUtil) {
		super(dateUtil);
		seriesType = TimeSeriesType.SUM_POSITION_BUY;
		timeSeries = new SimpleTimeSeries("多头总持仓",
				ChartPanelType.SUMPOSITION_BUY, dateUtil);
	}

	@Override
	public void addData(SeriesData seriesData) {
		timeSeries.addOrUpdate(seriesData.getRtp(), seriesData.getSumOpenInt_buy());
	}
}
