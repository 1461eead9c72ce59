package com.lanlazo.stp.trader;

import java.util.EventListener;

/**
 * 持仓查询结果监听器。
 */
public interface PosListener extends EventListener {
}
