/*
 * Carries a button action type from a button press to listeners, with an optional numeric
 * parameter. The one-argument constructor leaves the parameter null, so callers must null-check
 * getParam before unboxing it.
 */
package com.lanlazo.studio.chart.event;

import com.lanlazo.studio.chart.dto.ButtonActionType;

/**
 * 功能按钮操作事件
 */
public class ButtonPressedEvent {

    // 操作类型
    private ButtonActionType buttonActionType;

    // 操作附件参数
    private Double param;

    public ButtonPressedEvent(ButtonActionType buttonActionType) {
        this.buttonActionType = buttonActionType;
    }

    /**
     * The primitive is autoboxed here, so param is non-null only after this constructor or
     * setParam has run.
     */
    public ButtonPressedEvent(ButtonActionType buttonActionType, double param) {
        this.buttonActionType = buttonActionType;
        this.param = param;
    }

    public ButtonActionType getButtonActionType() {
        return buttonActionType;
    }

    public void setButtonActionType(ButtonActionType buttonActionType) {
        this.buttonActionType = buttonActionType;
    }

    public Double getParam() {
        return param;
    }

    public void setParam(double param) {
        this.param = param;
    }
}
