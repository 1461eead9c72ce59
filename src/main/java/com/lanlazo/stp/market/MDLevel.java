/*
 * Market-data depth level; MD starts every tick at LEVEL1.
 */
package com.lanlazo.stp.market;

/**
 * 行情级别
 */
public enum MDLevel {
    LEVEL1,
    LEVEL2
}
