/*
 * Button event for chart-settings actions that adds a refresh flag; the flag starts false and
 * changes only through setRefresh after construction.
 */
package com.lanlazo.studio.chart.event;

import com.lanlazo.studio.chart.dto.ButtonActionType;

/**
 * 设置K线事件
 */
public class ChartConfigEvent extends ButtonPressedEvent {

    private boolean refresh;

    public ChartConfigEvent(ButtonActionType buttonActionType) {
        super(buttonActionType);
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
