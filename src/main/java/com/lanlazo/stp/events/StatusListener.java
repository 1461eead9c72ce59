/*
 * Callback notified of a strategy status change, with the old status, the new status and a
 * message.
 */
package com.lanlazo.stp.events;

import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyStatus;

import java.util.EventListener;

/**
 * 策略状态变化监听器。
 */
public interface StatusListener extends EventListener {

    void onStatusChange(IBaseStrategy strategy, StrategyStatus oldStatus, StrategyStatus newStatus, String message);
}
