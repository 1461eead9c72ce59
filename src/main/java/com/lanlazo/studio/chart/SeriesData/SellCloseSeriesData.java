/*
 * Plots sell-close fills on the open/close panel as points at the order's input price, with filled
 * volume accumulated per order. Both addData overloads share one placement rule: a fill takes its
 * own period if free, merges into the item there if it has the same local order, and otherwise
 * moves to the first free slot found in 50 ms steps. plotConfig registers the series at the given
 * index and puts labels below each point.
 */
package com.lanlazo.studio.chart.SeriesData;

import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.SignStyle;
import com.lanlazo.studio.chart.dto.TimeSeriesType;
import com.lanlazo.studio.chart.extend.series.SimpleOrderDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

import java.util.Date;

import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.ui.TextAnchor;

public class SellCloseSeriesData extends TimeSeriesData {

	public SellCloseSeriesData(DateRoundAxis dateRoundAxis, String name, SignStyle queryrecord) {
		super(dateRoundAxis,name);
		this.style =queryrecord;
		this.seriesType  = TimeSeriesType.SELLCLOSE;
		this.timeSeries = new SimpleTimeSeries("卖平",ChartPanelType.OPENCLOSE,dateRoundAxis);

	}

	@Override
	public void addData(SeriesData seriesData) {
		
		// Looks up the item already at the fill's period; it is cast to SimpleOrderDataItem below,
		// so the series must hold only that item type.
		TimeSeriesDataItem timeSeriesDataItem = timeSeries.getDataItem(seriesData.getRtp());
	
		if(timeSeriesDataItem==null)
		{
			timeSeries.add(new SimpleOrderDataItem(seriesData.getRtp(), seriesData.getOrderData().getInputPrice(),
					seriesData.getLastDealVol(),seriesData.getOrderData().getLocalID()));
		}
		else
		{
			SimpleOrderDataItem simpleOrderDataItem = 	(SimpleOrderDataItem)timeSeriesDataItem; 
			// Same local order at the same period: the last deal volume is added to the stored
			// deal volume instead of creating a point, e.g. fills of 3 then 2 lots give one item
			// with 5.
			if(Integer.valueOf(simpleOrderDataItem.getLocalOrder()).equals(Integer.valueOf(seriesData.getOrderData().getLocalID())))
				simpleOrderDataItem.setDealVol(simpleOrderDataItem.getDealVol()+seriesData.getLastDealVol());
			else
			{
				// shift to the next free 50 ms slot so different orders don't collide
				int msec = 50;
				// Probes rtp+50, rtp+100 and so on until a period has no item; if rtp+50 and
				// rtp+100 are taken the fill goes to rtp+150.
				while(timeSeries.getDataItem(new Millisecond(new Date(seriesData.getRtp().getFirstMillisecond()+msec)))!=null)
				{
					msec=msec+50;
				}
					timeSeries.add(new SimpleOrderDataItem(new Millisecond(new Date(seriesData.getRtp().getFirstMillisecond()+msec)), seriesData.getOrderData().getInputPrice(),
						seriesData.getLastDealVol(),seriesData.getOrderData().getLocalID()));
			}
			
		}
			
	}
	
	
	
	/**
	 * Applies the same placement rule to a prebuilt item; on a same-order merge only its deal
	 * volume is used, and on a collision a copy at the shifted period is stored rather than the
	 * passed object.
	 */
	public void addData(SimpleOrderDataItem simpleOrderDataItem) {
		
		TimeSeriesDataItem timeSeriesDataItem = timeSeries.getDataItem(simpleOrderDataItem.getPeriod());
	
		if(timeSeriesDataItem==null)
		{
			timeSeries.add(simpleOrderDataItem);
		}
		else
		{
			SimpleOrderDataItem simpleOrderDataItem2 = 	(SimpleOrderDataItem)timeSeriesDataItem; 
			if(Integer.valueOf(simpleOrderDataItem2.getLocalOrder()).equals(Integer.valueOf(simpleOrderDataItem.getLocalOrder())))
				simpleOrderDataItem2.setDealVol(simpleOrderDataItem2.getDealVol()+simpleOrderDataItem.getDealVol());
			else
			{
				int msec = 50;
				while(timeSeries.getDataItem(new Millisecond(new Date(simpleOrderDataItem.getPeriod().getFirstMillisecond()+msec)))!=null)
				{
					msec=msec+50;
				}
					timeSeries.add(new SimpleOrderDataItem(new Millisecond(new Date(simpleOrderDataItem.getPeriod().getFirstMillisecond()+msec)), simpleOrderDataItem.getValue().doubleValue(),
							simpleOrderDataItem.getDealVol(),simpleOrderDataItem.getLocalOrder()));
			}
			
		}
			
	}
	

	@Override
	public void plotConfig(TimeSeriesCollection dataset,XYLineAndShapeRenderer renderer,int index,StandardXYItemLabelGenerator standardXYItemLabelGenerator){
		this.index = index;
		this.renderer = renderer;
		dataset.addSeries(timeSeries);
		renderer.setSeriesLinesVisible(index, false);
		renderer.setSeriesItemLabelGenerator(index, standardXYItemLabelGenerator);
		// The 16 offset is renderer-wide, so it applies to labels of every series on this
		// renderer, not only this index.
		renderer.setItemLabelAnchorOffset(16D);
		renderer.setSeriesVisibleInLegend(index, false);
		
		renderer.setSeriesPositiveItemLabelPosition(index,
				new ItemLabelPosition(ItemLabelAnchor.INSIDE6, TextAnchor.TOP_CENTER));
		refreshRenderer();
	}

}
