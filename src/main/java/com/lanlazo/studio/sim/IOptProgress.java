package com.lanlazo.studio.sim;

/**
 * 自定义的优化进度条接口
 *
 */
public interface IOptProgress {
    /**
     * 设置总体优化时间
     * @param time 总体优化时间
     */
    void setTotalTime(String time);
    /**
     * 设置本次执行时间
     * @param time 本次执行时间
     */
    void setRunTime(String time);
    /**
     * 设置当前进度
     * @param currentPgs 当前进度
     */
    void setCurrentPgs(int currentPgs);
    /**
     * 递增总体进度，即优化完成串数
     * @param size 优化完成串数
     */
    void increaseTotal(int size);
    /**
     * 递增总体进度，即优化完成串数
     * @param size 优化完成串数
     * @param redPostfix 附加显示内容
     */
    void increaseTotal(int size, String redPostfix);
    /**
     * 获取标题附加描述
     * @return 标题附加描述
     */
    String getTitlePostfix();
    /**
     * 设置动作处理器
     * @param actionHandler 动作处理器
     */
    void setActionHandler(ActionHandler actionHandler);
}
