/*
 * Holds the chart colours as public static fields that any code can read or reassign at runtime.
 * It also keeps a fixed 22-colour palette, cycled by index for series colours, and two helpers
 * that pick the up or down colour from a value.
 */
package com.lanlazo.studio.chart.util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartColor;

public class ColorConfig {

	private static List<Color> coLst = new ArrayList<Color>();

	/**
	 * 向上、涨、买色
	 */
	public static Color upColor = ChartColor.RED;
	/**
	 * 卖量、卖价 色
	 */
	public static Color sellVolumAndPriceColor = new Color(100,255,100);
	/**
	 * 向下、跌、卖色
	 */
	public static Color downColor = ChartColor.GREEN;
	/**
	 * 买卖开仓已成交色
	 */
	public static Color buySellOpenColor = ChartColor.ORANGE;
	/**
	 * 买卖开仓委托 色
	 */
	public static Color buySellOpenOrderColor = ChartColor.LIGHT_YELLOW;
	/**
	 * 买卖平仓已成交色
	 */
	public static Color butSellCloseColor = new Color(200,0,255);
	/**
	 * 买卖平仓委托 色
	 */
	public static Color buySellCloseOrderColor = new Color(255,0,255);
	
	/**
	 * Despite the HALF_ALPHA names, these three-argument Color constructors produce fully opaque
	 * colours.
	 */
	public static Color YELLOW_HALF_ALPHA = new Color(255,200,0);
	
	public static Color  LIGHT_YELLOW_HALF_ALPHA = new Color(255, 255, 64);
	
	public static Color PINK_HALF_ALPHA = new Color(220, 0, 255);
	
	public static Color LIGHT_PINK_HALF_ALPHA = new Color(255,0,255);
	
	public static Color  backgroundPaint = ChartColor.BLACK;
	
	/**
	 * Also the neutral colour returned by getCompareColor and the label colour that
	 * ChartCommonUtil.numberAxisConfig applies.
	 */
	public static Color labelPaint = ChartColor.WHITE;//标签字体颜色
	
	public static Color GRAY = ChartColor.GRAY;
	
	static{
		coLst.add(new Color(255, 255,   0));
		coLst.add(new Color(  0, 255, 255));
		coLst.add(new Color(255,   0, 255));
		coLst.add(new Color(201, 201, 201));
		coLst.add(new Color(0, 153, 68));
		coLst.add(new Color(  0, 160, 233));
		coLst.add(new Color(126, 206, 244));
		coLst.add(new Color(242, 156, 159));
		coLst.add(new Color(236, 105, 65));
		coLst.add(new Color(248, 181, 81));
		coLst.add(new Color(179, 212, 101));
		coLst.add(new Color(128, 194, 105));
		coLst.add(new Color(19, 181, 177));
		coLst.add(new Color(68, 138, 202));
		coLst.add(new Color( 85,111,181));
		coLst.add(new Color( 95, 82, 160));
		coLst.add(new Color( 174,93,161));
		coLst.add(new Color(235, 104, 119));
		coLst.add(new Color(209,192, 165));
		coLst.add(new Color(166, 147, 124));
		coLst.add(new Color( 207,169,114));
		coLst.add(new Color( 129,81,28));
	}
	

	public static Color getColor(int i) {
		if (i < coLst.size()) {
			return coLst.get(i);
		} else {
			// Indices wrap modulo the palette size: 25 gives 25 % 22 = 3, the grey (201,201,201).
			// A negative index passes the first test, so get throws IndexOutOfBoundsException.
			return coLst.get(i % coLst.size());
		}
	}

	/**
	 * 当前值与基值比较，得到不同颜色
	 * @param basevalue  基值
	 * @param currvalue 当前值
	 */
	public static Color getCompareColor(double basevalue, double currvalue) {
		// Equal values, or a NaN on either side, fail both comparisons and get the neutral label
		// colour.
		if (currvalue > basevalue) {
			return upColor;
		} else if (currvalue < basevalue) {
			return downColor;
		}else{
			return labelPaint;
		}
	}
	
	/**
	 * 得到正负值颜色
	 * @param currvalue
	 */
	public static Color getPlusOrMinusColor(double currvalue){
		// Zero counts as up; NaN fails the test and gets the down colour.
		if (currvalue>=0) {
			return upColor;
		}else{
			return downColor;
		}
	}
}
