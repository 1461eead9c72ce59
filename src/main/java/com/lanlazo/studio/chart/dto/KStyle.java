/*
 * Holds a bar-drawing style: a display mode string, a CandleStyle and an AmericaStyle. It converts
 * to and from pipe-separated text: toString writes "K|mode|candles|amer", and valueof rebuilds a
 * style from such text, returning defaults when given null. setColor and getColor pick the
 * sub-style by matching the mode label.
 */
package com.lanlazo.studio.chart.dto;

import java.awt.Color;

/**
 * 设定蜡烛线风格
 */
public class KStyle implements Cloneable
{
	private String showType = "蜡烛线";// 显示方式
	private CandleStyle candles = new CandleStyle(Color.red, Color.GREEN, Color.WHITE);
	private AmericaStyle amerStyle = new AmericaStyle(Color.RED);

	public KStyle()
	{
		super();
	}

	public KStyle(String showType, CandleStyle candles, AmericaStyle amerStyle)
	{
		super();
		this.showType = showType;
		this.candles = candles;
		this.amerStyle = amerStyle;
	}

	public String getShowType()
	{
		return showType;
	}

	public void setShowType(String showType)
	{
		this.showType = showType;
	}

	public CandleStyle getCandles()
	{
		return candles;
	}

	public void setCandles(CandleStyle candles)
	{
		this.candles = candles;
	}

	public AmericaStyle getAmerStyle()
	{
		return amerStyle;
	}

	public void setAmerStyle(AmericaStyle amerStyle)
	{
		this.amerStyle = amerStyle;
	}

	public static KStyle valueof(String value)
	{
		if (value == null)
		{
			return new KStyle();
		}
		// Field 0 (the "K" tag) is skipped, fields 2 to 4 feed CandleStyle.valueOf and field 5
		// feeds AmericaStyle.valueOf. Text with fewer than six fields throws
		// ArrayIndexOutOfBoundsException.
		String[] array = value.split("\\|");
		KStyle k = new KStyle();
		k.setShowType(array[1]);
		k.setCandles(CandleStyle.valueOf(new String[] { array[2], array[3], array[4] }));
		k.setAmerStyle(AmericaStyle.valueOf(new String[] { array[5] }));
		return k;
	}

	@Override
	public String toString()
	{
		return "K|" + showType + "|" + candles.toString() + "|" + amerStyle.toString();
	}

	public void setColor(String type, String subType, Color color)
	{
		if ("蜡烛线".equals(type))
		{
			candles.setColorByType(subType, color);
		}
		else if ("美国线".equals(type))
		{
			if ("美国线".endsWith(subType))
			{
				amerStyle.setAmer(color);
			}
		}
	}

	public Color getColor(String type, String subType)
	{
		if ("蜡烛线".equals(type))
		{
			return candles.getColorByType(subType);
		}
		else if ("美国线".equals(type))
		{
			return amerStyle.getAmer();
		}
		return null;
	}

	public KStyle clone()
	{
		// Each sub-style is passed through its own clone method rather than shared by reference.
		return new KStyle(new String(showType), candles.clone(), amerStyle.clone());
	}
}
