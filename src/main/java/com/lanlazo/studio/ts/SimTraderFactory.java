/*
 * Keeps one SimTrader per platform code, created on its first request; account and broker code are
 * not used, so all accounts on a platform share one trader, its matcher and its result queue.
 */
package com.lanlazo.studio.ts;

import com.lanlazo.stp.trader.Trader;
import com.lanlazo.stp.trader.TraderFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimTraderFactory implements TraderFactory {

    private static Log log = LogFactory.getLog(SimTraderFactory.class);

    private Map<String, Trader> traders = new HashMap<String, Trader>();

    @Override
    public Trader getTrader(String platformCode, String account, String brokerCode) {
        if (!traders.containsKey(platformCode)) {
            SimTrader trader = new SimTrader(platformCode);
            traders.put(platformCode, trader);
        }
        return traders.get(platformCode);
    }

    @Override
    public void assertEnable(String srvCode, String account, String brokerCode) {
        // 不用
    }

    @Override
    public void remove(String platformCode, String account) {
        // 不用
    }

    @Override
    public Map<String, Trader> getAll() {
        // Returns the internal map itself, so changes made through it affect later getTrader
        // calls.
        return traders;
    }

}
