/*
 * Names the four kinds of chart listener: K line, position, indicator and order.
 */
package com.lanlazo.studio.chart.dto;

/**
 * 图形界面监听类型定义类
 *
 */
public enum ChartListenerType {
    K,POSITION,INDICATOR,ORDER
}
