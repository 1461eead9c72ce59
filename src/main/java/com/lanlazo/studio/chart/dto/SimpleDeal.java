/*
 * Records one deal's time together with its open/close flag and direction; only the time has a
 * getter, and the two ints appear only in toString.
 */
package com.lanlazo.studio.chart.dto;

import java.util.Date;

/**
 * 一次成交的时刻, 用于在图上跳到上一笔/下一笔成交
 */
public class SimpleDeal {

    private Date dealTime;
    // 开平: 1开仓 -1平仓
    private int offset;
    // 方向: 1买
    private int direction;

    public SimpleDeal(Date dealTime, int offset, int direction) {
        this.dealTime = dealTime;
        this.offset = offset;
        this.direction = direction;
    }

    public Date getDealTime() {
        return dealTime;
    }

    @Override
    public String toString() {
        return "SimpleDeal [dealTime=" + dealTime + ", offset=" + offset + ", direction=" + direction + "]";
    }
}
