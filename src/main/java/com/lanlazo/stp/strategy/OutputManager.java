/*
 * Wraps each named value from a strategy in an OutputData and passes it to the current
 * OutputHandler, which setHandler can swap at any time.
 */
package com.lanlazo.stp.strategy;

/**
 * 策略的输出管理：把策略的输出交给 OutputHandler。
 */
public class OutputManager {

    /**
     * May be null, whether from the constructor or from setHandler; output then drops the data
     * without notice.
     */
    private OutputHandler handler;

    public OutputManager(OutputHandler handler) {
        this.handler = handler;
    }

    public void setHandler(OutputHandler handler) {
        this.handler = handler;
    }

    /**
     * 输出一条带名称的数据；没有处理器时忽略。
     */
    public void output(String name, Object value) {
        if (handler != null) {
            handler.output(new OutputData(name, value));
        }
    }

    /**
     * 一条输出数据：名称和值。
     */
    public static class OutputData {

        private final String name;
        private final Object value;

        public OutputData(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }
    }
}
