package com.lanlazo.studio.chart.event;

/**
 * 价格栏面板监听
 */
public interface ChartPanelChangeListener {

    /**
     * k线面板数据变化
     * 
     * @param chartPanelChangeEvent 价格栏面板变化事件
     */
    public void chartChanged(ChartPanelChangeEvent chartPanelChangeEvent);

    /**
     * 初始化panel
     * 
     * @param panelLabelEvent
     */
    public void init(PanelLabelEvent panelLabelEvent);
    
    /**
     * Takes no argument, so an implementation cannot tell which panel type is being disposed.
     */
    public void dispose();
}
