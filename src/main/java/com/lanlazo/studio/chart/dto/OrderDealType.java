package com.lanlazo.studio.chart.dto;

/**
 * 标识是更新已有的委托、成交,还是更新新来的 委托、成交
 */

public enum OrderDealType {
    /**
     * 更新已存在的委托、成交
     */
    ONDEAL,
    /**
     * 更新新来的委托、成交
     */
    ONNEWORDER
}
