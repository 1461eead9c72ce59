/*
 * Plots buy-close orders as single points on the open/close panel, each holding its input price,
 * input volume and local order id. Only orders with strictly later times than the last accepted
 * one are added. plotConfig registers the series in the shared collection at its index and sets up
 * the renderer slot: no connecting lines, hidden from the legend, and labels from the supplied
 * generator.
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

/**
 * 买平委托价格数据集
 */
public class BuyCloseOrderSeriesData extends TimeSeriesData {
	/**
	 * Period of the last accepted order, null until the first add.
	 */
	private RegularTimePeriod rtp = null;

	public BuyCloseOrderSeriesData(DateRoundAxis chartRoundAxis, String instrument, SignStyle style) {
		super(chartRoundAxis, instrument);
		this.style = style;
		seriesType = TimeSeriesType.BUYCLOSEORDER;
		timeSeries = new SimpleTimeSeries("买平委托",ChartPanelType.OPENCLOSE,chartRoundAxis);
	}

	@Override
	public void addData(SeriesData seriesData) {
		// Keeps item times strictly increasing: after an order at 1000 ms, orders at 900 or 1000
		// ms are dropped and one at 1001 ms is added.
		if(rtp != null && seriesData.getRtp().getFirstMillisecond() <= rtp.getFirstMillisecond()){
			return;
		}
		timeSeries.add(new SimpleOrderDataItem(
				seriesData.getRtp(),
				seriesData.getOrderData().getInputPrice(),
				seriesData.getOrderData().getInputVol(),
				seriesData.getOrderData().getLocalID()
				));
		// Updated only after the add succeeds, so a failed add leaves the previous bound in place.
		rtp = seriesData.getRtp();
	}
	
	@Override
	public void plotConfig(TimeSeriesCollection seriesCollection, XYLineAndShapeRenderer renderer, int index,
			StandardXYItemLabelGenerator generator) {
		this.index = index;
		this.renderer = renderer;
		//加入数据集
		seriesCollection.addSeries(timeSeries);
		//取消折线
		renderer.setSeriesLinesVisible(index, false);
		//设置提示信息距离委托点的距离长度
		renderer.setItemLabelAnchorOffset(8.0d);
		//设置描述信息
		renderer.setSeriesItemLabelGenerator(index, generator);
		//设置描述信息不可见
		renderer.setSeriesVisibleInLegend(index, false);
		//设置提示信息所在位置
		renderer.setSeriesPositiveItemLabelPosition(index, 
				new ItemLabelPosition(ItemLabelAnchor.INSIDE12, TextAnchor.BOTTOM_CENTER));
		//刷新
		refreshRenderer();
	}

}
