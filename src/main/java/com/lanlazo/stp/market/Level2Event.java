/*
 * Event that carries one Level2 market-data object of any AbstractMD subtype to listeners.
 */
package com.lanlazo.stp.market;

import java.util.EventObject;

/**
 * Level2 行情事件（最优十笔、实时结算价、委托统计、分价成交）
 */
public class Level2Event extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * Any of the Level2 record types; BaseStrategy wraps each of its four Level2 callbacks'
     * arguments in this event.
     */
    private final AbstractMD data;

    public Level2Event(Object source, AbstractMD data) {
        super(source);
        this.data = data;
    }

    public AbstractMD getData() {
        return data;
    }
}
