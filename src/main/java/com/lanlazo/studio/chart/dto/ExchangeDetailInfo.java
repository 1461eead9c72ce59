/*
 * Carries a period value together with a ChartPanelChangeEvent. Both are set once in the
 * constructor and are exposed only through getters.
 */
package com.lanlazo.studio.chart.dto;

import com.lanlazo.studio.chart.event.ChartPanelChangeEvent;

/**
 * 通知属性面板切换类型所需要的类
 */
public class ExchangeDetailInfo
{
	private long period;
	private ChartPanelChangeEvent chartPanelChangeEvent;
	
	public ExchangeDetailInfo(long period, ChartPanelChangeEvent chartPanelChangeEvent)
	{
		super();
		this.period = period;
		this.chartPanelChangeEvent = chartPanelChangeEvent;
	}

	public long getPeriod()
	{
		return period;
	}

	public ChartPanelChangeEvent getChartPanelChangeEvent()
	{
		return chartPanelChangeEvent;
	}
	
}
