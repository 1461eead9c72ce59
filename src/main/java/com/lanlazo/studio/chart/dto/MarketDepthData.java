/*
 * Ten order-book levels with display labels, declared from SELL5 through SELL1 and then BUY1
 * through BUY5.
 */
package com.lanlazo.studio.chart.dto;

public enum MarketDepthData
{
	SELL5("卖五"), SELL4("卖四"), SELL3("卖三"), SELL2("卖二"), SELL1("卖一"), BUY1("买一"), BUY2("买二"), BUY3("买三"), BUY4("买四"), BUY5("买五");
	private String name;

	private MarketDepthData(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

}
