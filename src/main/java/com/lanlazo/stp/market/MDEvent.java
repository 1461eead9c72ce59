/*
 * Event that carries one tick (MD) to market-data listeners.
 */
package com.lanlazo.stp.market;

import java.util.EventObject;

/**
 * 行情事件
 */
public class MDEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final MD data;

    public MDEvent(Object source, MD data) {
        super(source);
        this.data = data;
    }

    public MD getData() {
        return data;
    }
}
