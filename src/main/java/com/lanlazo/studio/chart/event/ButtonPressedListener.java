package com.lanlazo.studio.chart.event;

/**
 * 功能按钮改变监听器
 */
public interface ButtonPressedListener {

    /**
     * 按钮被按下
     * 
     * @param buttonPressedEvent
     */
    public void buttonPressed(ButtonPressedEvent buttonPressedEvent);

}
