package com.lanlazo.stp.trader;

import java.util.EventListener;

/**
 * 交易所套利合约查询结果监听器。
 */
public interface EacListener extends EventListener {
}
