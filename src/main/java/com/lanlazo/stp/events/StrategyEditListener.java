package com.lanlazo.stp.events;

import java.util.EventListener;

/**
 * 策略参数修改结果监听器。
 */
public interface StrategyEditListener extends EventListener {
}
