/*
 * Event that hands one Capital result from a capital query to a CapitalListener, with the source
 * alongside it.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.CommonEventObject;

/**
 * 资金查询结果事件。
 */
public class CapitalEvent extends CommonEventObject<Capital> {

    private static final long serialVersionUID = 1L;

    public CapitalEvent(Object source, Capital data) {
        super(source, data);
    }
}
