/*
 * Receives a strategy's output: named data, arbitrary objects, alert messages, and confirmations
 * answered with a boolean.
 */
package com.lanlazo.stp.strategy;

/**
 * 策略输出的处理器：输出数据、提示和确认。
 */
public interface OutputHandler {

    void output(OutputManager.OutputData output);

    void output(Object output);

    void alert(String msg, String caption, int style);

    boolean confirm(String msg, String caption, int style);
}
