/*
 * Plots buy-close fills on the open/close panel, stacking them in time. A fill at a free time
 * becomes a new point with its price, deal volume and local order id. A fill of the same order at
 * an occupied time adds its volume to the existing point. A different order at an occupied time is
 * moved forward in 50 ms steps to the first free millisecond. Fills arrive either from a
 * SeriesData or as a ready item, and both paths follow the same rules. plotConfig draws the points
 * without lines and puts their labels below them.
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

/**
 * 关于买平数据数据集(堆叠方式)
 */
public class BuyCloseSeriesData extends TimeSeriesData {

	public BuyCloseSeriesData(DateRoundAxis chartRoundAxis, String instrument, SignStyle style) {
		super(chartRoundAxis, instrument);
		this.style = style;
		seriesType = TimeSeriesType.BUYCLOSE;
		timeSeries = new SimpleTimeSeries("买平",ChartPanelType.OPENCLOSE,chartRoundAxis);
	}

	@Override
	public void addData(SeriesData seriesData) {
		TimeSeriesDataItem tmpItem =  timeSeries.getDataItem(seriesData.getRtp());
		if(tmpItem == null){
			timeSeries.add(new SimpleOrderDataItem(seriesData.getRtp(), 
					seriesData.getOrderData().getInputPrice(), 
					seriesData.getLastDealVol(),
					seriesData.getOrderData().getLocalID()));
		}else{
			// The cast holds because both add paths only ever insert SimpleOrderDataItem
			// instances.
			SimpleOrderDataItem exists = (SimpleOrderDataItem) tmpItem;
			// Local order ids are compared as Integer values; a match merges volume, and the
			// existing point keeps its first price.
			if(Integer.valueOf(exists.getLocalOrder()).equals(Integer.valueOf(seriesData.getOrderData().getLocalID()))){
				exists.setDealVol(exists.getDealVol()+seriesData.getLastDealVol());
			}else{
				//同一时刻已有其他委托，向后顺延找到空闲时刻
				int tab = 50;
				while(timeSeries.getDataItem(new Millisecond(new Date(seriesData.getRtp().getFirstMillisecond() + tab))) != null){
					tab += 50;
				}
				timeSeries.add(new SimpleOrderDataItem(new Millisecond(new Date(seriesData.getRtp().getFirstMillisecond() + tab)), seriesData.getOrderData().getInputPrice(), 
						seriesData.getLastDealVol(),
						seriesData.getOrderData().getLocalID()));
			}
		}
	}
	
	/**
	 * 直接加入成交数据项，同一时刻不同委托时向后顺延50毫秒
	 * */
	public void addData(SimpleOrderDataItem soi){
		TimeSeriesDataItem tmpItem =  timeSeries.getDataItem(soi.getPeriod());
		if(tmpItem == null){
			timeSeries.add(soi);
		}else{
			SimpleOrderDataItem exists = (SimpleOrderDataItem) tmpItem;
			if(Integer.valueOf(exists.getLocalOrder()).equals(Integer.valueOf(soi.getLocalOrder()))){
				// On a match, the stored item is changed in place and the passed item is
				// discarded.
				exists.setDealVol(exists.getDealVol()+soi.getDealVol());
			}else{
				int tab = 50;
				while(timeSeries.getDataItem(new Millisecond(new Date(soi.getPeriod().getFirstMillisecond() + tab))) != null){
					tab += 50;
				}
				// A moved fill is stored as a copy at the new time, carrying over price, deal
				// volume and order id.
				timeSeries.add(new SimpleOrderDataItem(new Millisecond(new Date(soi.getPeriod().getFirstMillisecond()+tab)), soi.getValue().doubleValue(),
						soi.getDealVol(),
						soi.getLocalOrder()));
			}
		}
	}

	@Override
	public void plotConfig(TimeSeriesCollection seriesCollection, XYLineAndShapeRenderer renderer, int index,
			StandardXYItemLabelGenerator generator) {
		this.index = index;
		this.renderer = renderer;
		//加入数据集
		seriesCollection.addSeries(timeSeries);
		//取消连线
		renderer.setSeriesLinesVisible(index, false);
		//设置描述信息
		renderer.setSeriesItemLabelGenerator(index, generator);
		//设置提示信息距离委托点的距离长度
		renderer.setItemLabelAnchorOffset(16.0d);
		//设置描述信息不可见
		renderer.setSeriesVisibleInLegend(index, false);
		//设置提示信息所在位置
		renderer.setSeriesPositiveItemLabelPosition(index, 
				new ItemLabelPosition(ItemLabelAnchor.INSIDE6, TextAnchor.TOP_CENTER));
		//刷新
		refreshRenderer();
	}

}
