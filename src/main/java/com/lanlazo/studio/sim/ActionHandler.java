package com.lanlazo.studio.sim;

/**
 * 参数优化动作处理器
 *
 */
public interface ActionHandler {
    /**
     * 结束总体优化进度
     */
    void _stop();
    
    /**
     * 取消优化命令
     */
    void _cancel();
}
