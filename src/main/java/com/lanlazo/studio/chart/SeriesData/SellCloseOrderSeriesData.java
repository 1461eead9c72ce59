/*
 * Plots sell-close order entries as unlinked points on the open/close panel, each a
 * SimpleOrderDataItem holding the order's input price, input volume and local ID. addData accepts
 * only entries later than the last one accepted, so the series grows strictly forward in time.
 * plotConfig registers the series in the shared dataset at the given index and places labels above
 * each point.
 */
package com.lanlazo.studio.chart.SeriesData;

import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.SignStyle;
import com.lanlazo.studio.chart.dto.TimeSeriesType;
import com.lanlazo.studio.chart.extend.series.SimpleOrderDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.TextAnchor;

public class SellCloseOrderSeriesData  extends TimeSeriesData{

	
	/**
	 * Period of the last accepted order; null until the first add, which turns the time filter
	 * off.
	 */
	private RegularTimePeriod rtp = null;
	public SellCloseOrderSeriesData(DateRoundAxis dateRoundAxis, String name, SignStyle queryrecord) {
		super(dateRoundAxis,name);
		this.style = queryrecord;
		this.seriesType = TimeSeriesType.SELLCLOSEORDER;
		this.timeSeries = new SimpleTimeSeries("卖平委托",ChartPanelType.OPENCLOSE,dateRoundAxis);
	}

	@Override
	public void addData(SeriesData seriesData) {
		
		// Drops any entry not strictly later than the last one, e.g. with rtp at 1000 ms an entry
		// at 1000 or 900 ms is ignored, which also keeps add from being called twice for one
		// period.
		if(rtp != null && seriesData.getRtp().getFirstMillisecond() <= rtp.getFirstMillisecond()){
			return;
		}
		
		timeSeries.add(new SimpleOrderDataItem(seriesData.getRtp(), seriesData.getOrderData().getInputPrice(),
				seriesData.getOrderData().getInputVol(),seriesData.getOrderData().getLocalID()));
		rtp = seriesData.getRtp();
	}

	
	@Override
	public void plotConfig(TimeSeriesCollection dataset,XYLineAndShapeRenderer renderer,int index,StandardXYItemLabelGenerator standardXYItemLabelGenerator){
		this.index = index;
		this.renderer = renderer;
		dataset.addSeries(timeSeries);
		renderer.setSeriesLinesVisible(index, false);
		// The anchor offset is a renderer-wide setting, so it also moves labels of the other
		// series drawn by this renderer.
		renderer.setItemLabelAnchorOffset(8D);
		renderer.setSeriesItemLabelGenerator(index, standardXYItemLabelGenerator);
		renderer.setSeriesVisibleInLegend(index, false);
		renderer.setSeriesPositiveItemLabelPosition(index,
				new ItemLabelPosition(ItemLabelAnchor.INSIDE12, TextAnchor.BOTTOM_CENTER));
		refreshRenderer();
	}
	
}
