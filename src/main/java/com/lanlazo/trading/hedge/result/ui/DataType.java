/*
 * Lists the kinds of indicator value. IndexConfig formats DOUBLE and DATE specially and prints the
 * rest as plain text.
 */
package com.lanlazo.trading.hedge.result.ui;

/**
 * 指标值的数据类型
 */
public enum DataType {
    DOUBLE, INT, STRING, LONG, TIME, DATE
}
