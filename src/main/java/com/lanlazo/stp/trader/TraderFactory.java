/*
 * Obtains, checks, removes and lists Trader instances by platform, account and broker codes.
 */
package com.lanlazo.stp.trader;

import java.util.Map;

/**
 * 交易者工厂。
 */
public interface TraderFactory {

    Trader getTrader(String platformCode, String account, String brokerCode);

    void assertEnable(String srvCode, String account, String brokerCode);

    void remove(String platformCode, String account);

    Map<String, Trader> getAll();
}
