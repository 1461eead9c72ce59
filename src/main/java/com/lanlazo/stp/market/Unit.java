/*
 * Time units for bar cycles, each with its text code and its length in milliseconds; Cycle uses
 * them to parse names and compute durations.
 */
package com.lanlazo.stp.market;

/**
 * 周期的时间单位。周期名称如 "5m" 中的字母部分即单位代码。
 */
public enum Unit {
    MILLISECOND("ms", 1L),
    SECOND("s", 1000L),
    /**
     * 60 × 1000 = 60000 ms; the long literal makes the multiplication long.
     */
    MINUTE("m", 60 * 1000L),
    HOUR("h", 60 * 60 * 1000L),
    /**
     * 24 × 60 × 60 × 1000 = 86400000 ms.
     */
    DAY("d", 24 * 60 * 60 * 1000L);

    private final String code;

    private final long millis;

    private Unit(String code, long millis) {
        this.code = code;
        this.millis = millis;
    }

    /** 单位代码，如 "m" */
    String getCode() {
        return code;
    }

    /** 一个单位的毫秒数 */
    public long getMillis() {
        return millis;
    }

    /**
     * 由单位代码取单位
     * @param code "ms", "s", "m", "h", "d"
     */
    public static Unit valueOfCode(String code) {
        // Linear scan with a case-sensitive exact match, so "M" or " m" throws rather than
        // matching MINUTE.
        for (Unit u : values()) {
            if (u.code.equals(code)) {
                return u;
            }
        }
        throw new IllegalArgumentException("未知的周期单位:" + code);
    }
}
