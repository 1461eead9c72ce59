/*
 * Plots total short open interest on its own panel, one value per period taken from
 * getSumOpenInt_sell.
 */
package com.lanlazo.studio.chart.SeriesData;

import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.TimeSeriesType;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

public class SellSumPositionVolSeriesData extends TimeSeriesData {

	public SellSumPositionVolSeriesData(DateRoundAxis dateRoundAxis) {
		super(dateRoundAxis);
		this.seriesType = TimeSeriesType.SUM_POSITION_SELL;
		this.timeSeries = new SimpleTimeSeries("空头总持仓",ChartPanelType.SUMPOSITION_SELL,dateRoundAxis);
	}

	@Override
	public void addData(SeriesData seriesData) {
		// Uses addOrUpdate rather than add, so a repeated sample in one period takes the update
		// path instead of adding a second item.
		timeSeries.addOrUpdate(seriesData.getRtp(), seriesData.getSumOpenInt_sell());
	}

}
