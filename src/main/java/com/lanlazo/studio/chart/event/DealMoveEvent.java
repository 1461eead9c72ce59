/*
 * Button event for deal-navigation actions that adds two timestamps, both set after construction:
 * a boxed current time that stays null until set, and a long deal time that defaults to 0.
 */
package com.lanlazo.studio.chart.event;

import com.lanlazo.studio.chart.dto.ButtonActionType;

/**
 * 成交操作事件
 */
public class DealMoveEvent extends ButtonPressedEvent {
    private Double currentTime;
    private long dealTime;

    public DealMoveEvent(ButtonActionType buttonActionType) {
        super(buttonActionType);
    }

    public Double getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(Double currentTime) {
        this.currentTime = currentTime;
    }

    public long getDealTime() {
        return dealTime;
    }

    public void setDealTime(long dealTime) {
        this.dealTime = dealTime;
    }
}
