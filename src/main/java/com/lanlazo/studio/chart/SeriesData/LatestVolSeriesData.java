/*
 * Splits each bar's volume into three series per cycle by candle direction, so volume can be drawn
 * in separate colors. addSeries creates the three series for a cycle name. addData picks one of
 * them by comparing close and open, and must follow addSeries for the bar's cycle.
 */
package com.lanlazo.studio.chart.SeriesData;

import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.TimeSeriesType;
import com.lanlazo.studio.chart.extend.series.SimpleTimePositionDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

import java.util.HashMap;
import java.util.Map;

import org.jfree.data.time.RegularTimePeriod;

public class LatestVolSeriesData {
	/**
	 * Fields are public, so other code can change them directly, not only through the setters.
	 */
	public DateRoundAxis dateUtil;
	public String contract;
	
	
	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public LatestVolSeriesData(DateRoundAxis dateUtil,String contract) {
		this.dateUtil = dateUtil;
		this.contract = contract;
	}

	/**
	 * Keyed by the same cycle name that bars report through getBarCycle().getName().
	 */
	public Map<String, SimpleTimeSeries[]> timeSeries = new HashMap<String, SimpleTimeSeries[]>();

	public TimeSeriesType seriesType = TimeSeriesType.LATESTVOLUME;
	
	public Map<String, SimpleTimeSeries[]> getTimeSeries() {
		return timeSeries;
	}

	public DateRoundAxis getDateUtil() {
		return dateUtil;
	}

	public void setDateUtil(DateRoundAxis dateUtil) {
		this.dateUtil = dateUtil;
	}

	public TimeSeriesType getSeriesType() {
		return seriesType;
	}

	public void setSeriesType(TimeSeriesType seriesType) {
		this.seriesType = seriesType;
	}

	public void addSeries(String cycle) {
		// Name suffixes run 1 to 3 while array indexes run 0 to 2: index 0 holds flat bars, 1
		// rising bars and 2 falling bars.
		String name1 = contract+ "_" + cycle + "-" + "成交量" + 1;
		String name2 = contract+ "_" + cycle + "-" + "成交量" + 2;
		String name3 = contract+ "_" + cycle + "-" + "成交量" + 3;
		timeSeries.put(cycle, new SimpleTimeSeries[] {
				new SimpleTimeSeries(name1, ChartPanelType.LATESTVOLUME,
						dateUtil),
				new SimpleTimeSeries(name2, ChartPanelType.LATESTVOLUME,
						dateUtil),
				new SimpleTimeSeries(name3, ChartPanelType.LATESTVOLUME,
						dateUtil) });
	}

	public void addData(SeriesData seriesData) {
		RegularTimePeriod rtp = seriesData.getRtp();
		// With open 3500, close 3512 goes to index 1, close 3490 to index 2 and close 3500 to
		// index 0.
		if (seriesData.getBar().getClose() > seriesData.getBar().getOpen()) {
			timeSeries.get(seriesData.getBar().getBarCycle().getName())[1]
					.add(new SimpleTimePositionDataItem(rtp, seriesData.getBar()
							.getVol()));
		} else if (seriesData.getBar().getClose() < seriesData.getBar()
				.getOpen()) {
			timeSeries.get(seriesData.getBar().getBarCycle().getName())[2]
					.add(new SimpleTimePositionDataItem(rtp, seriesData.getBar()
							.getVol()));
		} else {
			timeSeries.get(seriesData.getBar().getBarCycle().getName())[0]
					.add(new SimpleTimePositionDataItem(rtp, seriesData.getBar()
							.getVol()));
		}
		
	}
}
