package com.lanlazo.stp.entity;

/**
 * 交易所, 如 CFFEX, SHFE, DCE, CZCE
 */
public class Exchange {

    /**
     * Exchange code, e.g. CFFEX. toString returns it unchanged.
     */
    private final String code;

    public Exchange(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
