/*
 * EventObject that carries a Bar from its source to listeners, read through getData.
 */
package com.lanlazo.stp.market;

import java.util.EventObject;

/**
 * K线事件
 */
public class CandleEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Bar data;

    public CandleEvent(Object source, Bar data) {
        super(source);
        this.data = data;
    }

    public Bar getData() {
        return data;
    }
}
