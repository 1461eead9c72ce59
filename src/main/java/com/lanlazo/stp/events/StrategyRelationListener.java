package com.lanlazo.stp.events;

import java.util.EventListener;

/**
 * 策略创建、重启结果监听器。
 */
public interface StrategyRelationListener extends EventListener {
}
