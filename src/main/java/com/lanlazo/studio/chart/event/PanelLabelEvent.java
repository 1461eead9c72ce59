/*
 * Immutable pairing of a label name with a panel type, which ChartPanelChangeListener.init
 * receives to set up a panel; note that the constructor takes the name first.
 */
package com.lanlazo.studio.chart.event;

import com.lanlazo.studio.chart.dto.ChartPanelType;

/**
 * 标签事件
 */
public class PanelLabelEvent {

    private ChartPanelType type;
    private String labelName;

    public PanelLabelEvent(String labelName, ChartPanelType chartPanelType) {
        this.labelName = labelName;
        this.type = chartPanelType;
    }

    public String getLabelName() {
        return labelName;
    }

    public ChartPanelType getType() {
        return type;
    }
}
