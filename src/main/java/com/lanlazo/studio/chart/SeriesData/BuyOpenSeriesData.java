/*
 * Plots buy-open order points as a marker-only series on the open/close panel, each carrying the
 * order's input price, dealt volume and local order id at a millisecond period. The two addData
 * overloads share one collision rule. A point at an occupied time from the same local order adds
 * its volume to the existing point. A point from a different order is shifted forward in 50 ms
 * steps to the first free millisecond. plotConfig registers the series in a collection and styles
 * its renderer slot.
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

public class BuyOpenSeriesData extends TimeSeriesData {
	public BuyOpenSeriesData(DateRoundAxis dateUtil, String contract,SignStyle signStyle) {
		super(dateUtil, contract);
		// The sign style is stored on the inherited field; nothing in this class reads it.
		this.style = signStyle;
		seriesType = TimeSeriesType.BUYOPEN;
		timeSeries = new SimpleTimeSeries("买开", ChartPanelType.OPENCLOSE,
				dateUtil);
	}

	@Override
	public void addData(SeriesData seriesData) {
		TimeSeriesDataItem itemInSeries = timeSeries.getDataItem(seriesData
				.getRtp());
		if (itemInSeries == null) {// 系列中还没有此时刻的数据// 将下单数据写入系列中
			timeSeries.add(new SimpleOrderDataItem(seriesData.getRtp(),
					seriesData.getOrderData().getInputPrice(),seriesData.getLastDealVol(),seriesData.getOrderData().getLocalID()));
		} else {// 系列中已经存在相同的点
			// Both overloads here insert only SimpleOrderDataItem, so this cast relies on nothing
			// else adding items to this series.
			SimpleOrderDataItem item = (SimpleOrderDataItem) itemInSeries;
			if (Integer.valueOf(item.getLocalOrder()).equals(Integer
					.valueOf(seriesData.getOrderData().getLocalID()))) {
				// 说明一定是在同一单更新的情况下发生的相同时刻
				item.setDealVol(item.getDealVol() + seriesData.getLastDealVol());
			} else {
				// Offsets are measured from the original period, not from the occupied one. For an
				// order at 10:00:00.000 with points already at .000 and .050, the loop tries .050,
				// then .100, and places the new point at .100.
				int offsetmiliseconds = 50;
				// 先判断这个新的毫秒位置上是否有数据
				while (timeSeries.getDataItem(new Millisecond(new Date(
						seriesData.getRtp().getFirstMillisecond()+offsetmiliseconds))) != null) {
					offsetmiliseconds += 50;
				}
				// 直到找到一个新的没有数据的位置 然后添加进去
				timeSeries.add(new SimpleOrderDataItem(new Millisecond(
						new Date(seriesData.getRtp().getFirstMillisecond()+offsetmiliseconds)), seriesData.getOrderData().getInputPrice(),seriesData.getLastDealVol(),seriesData.getOrderData().getLocalID()));
			}
		}
		
	}
	public void addData(SimpleOrderDataItem simpleOrderDataItem){
		TimeSeriesDataItem itemInSeries = timeSeries.getDataItem(simpleOrderDataItem
				.getPeriod());
		if(itemInSeries==null){//系列中没有 则直接添加进去
			timeSeries.add(simpleOrderDataItem);
		}else{
			SimpleOrderDataItem item = (SimpleOrderDataItem) itemInSeries;
			if (Integer.valueOf(item.getLocalOrder()).equals(Integer
					.valueOf(simpleOrderDataItem.getLocalOrder()))) {
				// 说明一定是在同一单更新的情况下发生的相同时刻
				item.setDealVol(item.getDealVol() + simpleOrderDataItem.getDealVol());
			} else {
				// Same probing as the other overload; the new item copies the incoming price,
				// dealt volume and order id onto the shifted time.
				int offsetmiliseconds = 50;
				// 先判断这个新的毫秒位置上是否有数据
				while (timeSeries.getDataItem(new Millisecond(new Date(
						simpleOrderDataItem.getPeriod().getFirstMillisecond()+offsetmiliseconds))) != null) {
					offsetmiliseconds += 50;
				}
				// 直到找到一个新的没有数据的位置 然后添加进去
				timeSeries.add(new SimpleOrderDataItem(new Millisecond(
						new Date(simpleOrderDataItem.getPeriod().getFirstMillisecond()+offsetmiliseconds)), simpleOrderDataItem.getValue().doubleValue(),simpleOrderDataItem.getDealVol(),simpleOrderDataItem.getLocalOrder()));
			}
		}
	}
	
	@Override
	public void plotConfig(TimeSeriesCollection timeSeriesCollection, XYLineAndShapeRenderer renderer,
			int index,StandardXYItemLabelGenerator standardXYItemLabelGenerator) {
		// Record the slot index and renderer on the instance before any styling; refreshRenderer
		// is called last.
		this.index = index;
		this.renderer = renderer;
		timeSeriesCollection.addSeries(timeSeries);
		// Lines hidden so each order shows as a separate marker rather than a connected path.
		renderer.setSeriesLinesVisible(index, false);
		renderer.setSeriesItemLabelGenerator(index, standardXYItemLabelGenerator);
		// This offset is a renderer-wide setting, so it also moves the labels of every other
		// series sharing this renderer.
		renderer.setItemLabelAnchorOffset(16D);
		renderer.setSeriesVisibleInLegend(index, false);
		// OUTSIDE6 with TOP_CENTER hangs the label text below the marker.
		renderer.setSeriesPositiveItemLabelPosition(index, new ItemLabelPosition(
				ItemLabelAnchor.OUTSIDE6, TextAnchor.TOP_CENTER));
		refreshRenderer();
	}
	
}
