/*
 * Event marking a finished strategy run, carrying a strategy string given at construction.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.stp.CommonEventObject;

/**
 * 策略执行完成事件
 *
 */
public class FinishedEvent extends CommonEventObject<String> {

    public FinishedEvent(Object orgin, String strategy) {
        super(orgin, strategy);
    }
}
