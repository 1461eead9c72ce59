/*
 * Names the eleven kinds of panel a K-line chart can hold.
 */
package com.lanlazo.studio.chart.dto;

/**
 * K线图上面板的类型定义
 */
public enum ChartPanelType {
	K,T,INDICATOR,BUYSELL,POSITIONVOLUMN,LATESTVOLUME,NEWLATESTVOLUME,OPENCLOSE,PROFIT,
    SUMPOSITION_BUY,SUMPOSITION_SELL;
}
