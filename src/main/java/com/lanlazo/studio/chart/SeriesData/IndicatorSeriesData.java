/*
 * Holds any number of indicator line series for the indicator panel. Values arrive through
 * addIndicatorData with a series index rather than through addData.
 */
package com.lanlazo.studio.chart.SeriesData;

import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.TimeSeriesType;
import com.lanlazo.studio.chart.extend.series.SimpleTimeDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.time.RegularTimePeriod;

public class IndicatorSeriesData extends TimeSeriesData {

	private List<SimpleTimeSeries> seriesList = new ArrayList<SimpleTimeSeries>();
	public IndicatorSeriesData(DateRoundAxis dateUtil) {
		super(dateUtil);
		seriesType = TimeSeriesType.INDICATOR;
	}

	/**
	 * 添加系列
	 * 
	 * @param desc
	 * @param index
	 */
	public void addSeries(String desc,int index) {
		SimpleTimeSeries timeSeries = new SimpleTimeSeries(desc, ChartPanelType.INDICATOR, dateUtil); 	
		// A series equal to one already listed is replaced by one whose name carries the index
		// suffix; "MA" at index 2 becomes "MA_2".
		if(seriesList.contains(timeSeries)){
			timeSeries = new SimpleTimeSeries(desc+"_"+String.valueOf(index), ChartPanelType.INDICATOR, dateUtil);
		}
		seriesList.add(timeSeries);
	}

	@Override
	public void addData(SeriesData seriesData) {
		
	}
	/**
	 * The index is a list position, so series must be added with addSeries in the order callers
	 * will address them.
	 */
	public void addIndicatorData(double d, RegularTimePeriod rtpOfIndex,int index){
		seriesList.get(index).add(new SimpleTimeDataItem(rtpOfIndex, d));
	}

	public List<SimpleTimeSeries> getSeriesList() {
		return seriesList;
	}
	
}
