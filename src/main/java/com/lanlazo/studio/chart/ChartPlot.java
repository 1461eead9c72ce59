/*
 * Holds one combined chart whose subplots all share a single time axis, together with registries
 * of the candle, tick, indicator, profit and position subplots that other code fills through the
 * getters and setters. The getters return the live collections, so whatever callers add to them is
 * exactly what a redraw walks. As a redraw listener, it applies each requested start and end time
 * to the shared axis. It then asks the combined plot to reconfigure its domain axes and each
 * registered subplot to rescale its range axes for the new window.
 */
package com.lanlazo.studio.chart;

import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.event.ChartRedrawEvent;
import com.lanlazo.studio.chart.event.ChartRedrawListener;
import com.lanlazo.studio.chart.extend.SampleDateAxis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartColor;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.SampleXYPlot;
import org.jfree.chart.plot.XYPlot;

public class ChartPlot implements ChartRedrawListener {
	//主图
	private CombinedDomainXYPlot combinedDomainXYPlot;
	//价格数据线label集，以周期代码为key
	private Map<String, List<SampleXYPlot>> candlePlots;
	//交易数据线label集
	private List<SampleXYPlot> tickPlots;
	//指标数据线label集，以指标名称为key
	private Map<String, SampleXYPlot> indPlots;
	//时间坐标
	private DateAxis timeAxis;
	//可选区间对象,标识每个页签左下方的可选label组件
	private Map<String, List<String>> allLabelMap;
	//盈亏子图
	private XYPlot profitPlot;
	//净持仓子图
	private XYPlot positionPlot;
	
	/**
	 * The time axis is built first because the combined plot is constructed around it, and every
	 * subplot added to the combined plot then follows this one axis.
	 */
	public ChartPlot(DateRoundAxis chartRoundAxis){
		//时间坐标
		timeAxis = new SampleDateAxis("Time",chartRoundAxis);
        // Auto range holds only until the first redraw event sets an explicit range on the axis.
        timeAxis.setAutoRange(true);
        timeAxis.setLabelPaint(ChartColor.WHITE);
        timeAxis.setTickLabelPaint(ChartColor.WHITE);
        timeAxis.setVerticalTickLabels(true);
        
        timeAxis.setTickMarkPosition(DateTickMarkPosition.MIDDLE);
		//主图
		combinedDomainXYPlot = new CombinedDomainXYPlot(timeAxis);
		//价格数据线label集
		candlePlots = new HashMap<String, List<SampleXYPlot>>();
		//设置主图网格线显示
		combinedDomainXYPlot.setDomainCrosshairVisible(true);
		// Crosshairs are not locked on data, so they stay at the pointer position instead of
		// snapping to the nearest data item.
		combinedDomainXYPlot.setDomainCrosshairLockedOnData(false);
		combinedDomainXYPlot.setRangeCrosshairVisible(true);
		combinedDomainXYPlot.setRangeCrosshairLockedOnData(false);
		//交易数据线label集
		tickPlots = new ArrayList<SampleXYPlot>();
		//指标数据线label集
		indPlots = new HashMap<String, SampleXYPlot>();
		//可选区间对象
		allLabelMap = new HashMap<String, List<String>>();
		// One empty list is created per key up front, so callers can fetch a key and append to it
		// without checking for null; the keys are used as they stand.
		allLabelMap.put("k", new ArrayList<String>());
		allLabelMap.put("t", new ArrayList<String>());
		allLabelMap.put("i", new ArrayList<String>());
		allLabelMap.put("NetProfit", new ArrayList<String>());
		allLabelMap.put("NetPosition", new ArrayList<String>());
	}

	public void setProfitPlot(XYPlot profitPlot) {
		this.profitPlot = profitPlot;
	}
	
	public void setPositionPlot(XYPlot positionPlot) {
		this.positionPlot = positionPlot;
	}

	public CombinedDomainXYPlot getCombinedDomainXYPlot() {
		return combinedDomainXYPlot;
	}

	public Map<String, List<SampleXYPlot>> getCandlePlots() {
		return candlePlots;
	}
	
	public List<SampleXYPlot> getTickPlots() {
		return tickPlots;
	}
	
	public Map<String, SampleXYPlot> getIndPlots() {
		return indPlots;
	}

	public DateAxis getTimeAxis() {
		return timeAxis;
	}

	public Map<String, List<String>> getAllLabelMap() {
		return allLabelMap;
	}

	public XYPlot getProfitPlot() {
		return profitPlot;
	}
	/**
	 * 用于用户动态改变时间坐标监听
	 */
	@Override
	public void redrawListener(ChartRedrawEvent event) {
		try{
			// A start time later than the end time is ignored, and the axis keeps its previous
			// range; equal times are not filtered here.
			if(event.getStartTime()>event.getEndTime()){
				return;
			}
			timeAxis.setRange(event.getStartTime(), event.getEndTime());
			//主图重新绘制
			combinedDomainXYPlot.configureDomainAxes();
			//价格数据重新绘制
			for(String key:getCandlePlots().keySet()){
				List<SampleXYPlot> plotList = candlePlots.get(key);
				// A period key may map to null or to an empty list; both are skipped, and only
				// listed subplots are rescaled.
				if(plotList==null||plotList.isEmpty()){
					continue;
				}
				for(SampleXYPlot plot:plotList){
					plot.configureRangeAxes();
				}
			}
			//交易数据重新绘制
			for(SampleXYPlot plot:tickPlots){
				plot.configureRangeAxes();
			}
			//指标数据重新绘制
			for(String name:indPlots.keySet()){
				indPlots.get(name).configureRangeAxes();
			}
			//盈亏数据重新绘制
			if(profitPlot!=null){
				// The profit subplot exists only after setProfitPlot has been called, so before
				// that it is skipped.
				profitPlot.configureRangeAxes();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
