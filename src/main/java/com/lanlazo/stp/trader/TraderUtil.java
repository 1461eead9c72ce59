/*
 * Static helpers that recognise exchange arbitrage contract codes and split them into leg codes by
 * plain string searches.
 */
package com.lanlazo.stp.trader;

/**
 * 交易相关工具。交易所套利合约（EAC）编号形如 "SP a1509&amp;a1601"：类型前缀、空格、以 &amp; 连接的各腿合约。
 */
public final class TraderUtil {

    private TraderUtil() {
    }

    /**
     * 是否交易所套利合约。
     */
    public static boolean isEac(String contractCode) {
        // Both characters must appear after the first position; "a1509" has neither and returns
        // false.
        return contractCode.indexOf(' ') > 0 && contractCode.indexOf('&') > 0;
    }

    /**
     * 套利合约的各腿合约，如 "SP a1509&amp;a1601" 得到 {"a1509","a1601"}。
     */
    public static String[] getEacChildren(String contractCode) {
        // Without a space indexOf gives -1, so the whole code is split; "a&b" yields {"a","b"}.
        String legs = contractCode.substring(contractCode.indexOf(' ') + 1).trim();
        return legs.split("&");
    }
}
