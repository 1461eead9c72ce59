package com.lanlazo.studio.sim;

/**
 * 显示统计图表处理器
 *
 */
public interface ChartHandler {
    /**
     * 在策略控制器上注册图表监听器
     * @param controller 策略控制器
     */
    void registerChartListeners(StrategySyncController controller);
}
