/*
 * Tells price apart from volume on the sell and buy sides of market depth.
 */
package com.lanlazo.studio.chart.dto;

public enum MarketDepthDataType
{
	SELLPRICE, SELLVOL, BUYPRICE, BUYVOL
}
