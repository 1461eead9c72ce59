/*
 * Lists the fields shown for a price bar. Each one carries a Chinese display label and the AWT
 * colour it is drawn in, and the declaration order fixes iteration order.
 */
package com.lanlazo.studio.chart.dto;

import java.awt.Color;

public enum KPrice
{
	DATE("日期", Color.WHITE),
	TIME("时间", Color.WHITE),
	OPEN("开盘价", Color.RED),
	HIGH("最高价", Color.RED),
	LOW("最低价", Color.WHITE),
	CLOSE("收盘价", Color.WHITE),
	UPDOWN("涨跌", Color.RED),
	DEALHANDS("成交量", Color.WHITE),
	HOLD("持仓", Color.WHITE);

	private String name;
	private Color color;

	private KPrice(String name, Color color)
	{
		this.name = name;
		this.color = color;
	}

	public String getName()
	{
		return name;
	}

	public Color getColor()
	{
		return color;
	}

}
