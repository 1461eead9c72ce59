/*
 * Immutable bar period made of a unit and a positive length. valueOf parses names such as "5m" and
 * getName prints them back. Equality and hashing use the unit and the length, while ordering uses
 * only the total duration in milliseconds.
 */
package com.lanlazo.stp.market;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * K线周期，名称形如 "5s", "1m", "3d"（长度 + 单位代码）。按时长排序。
 */
public class Cycle implements Comparable<Cycle> {

    /**
     * The greedy digit group backtracks, so "15m" gives length 15 and code "m", and "5ms" gives 5
     * and "ms".
     */
    private static final Pattern NAME = Pattern.compile("^(\\d+)(\\w+)$");

    private final Unit unit;

    private final int unitLength;

    protected Cycle(Unit unit, int unitLength) {
        // Rejects a null unit or a length of zero or less, so getMillis is always positive.
        if (unit == null || unitLength <= 0) {
            throw new IllegalArgumentException("非法周期:" + unitLength + unit);
        }
        this.unit = unit;
        this.unitLength = unitLength;
    }

    /**
     * 解析周期名称
     * @param name 如 "5m"
     */
    public static Cycle valueOf(String name) {
        // A null name becomes the empty string, which fails the match and throws
        // IllegalArgumentException; surrounding whitespace is trimmed before matching.
        Matcher m = NAME.matcher(name == null ? "" : name.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("非法周期:" + name);
        }
        // An unknown unit code throws from Unit.valueOfCode. A digit run beyond the int range
        // throws NumberFormatException from parseInt.
        return new Cycle(Unit.valueOfCode(m.group(2)), Integer.parseInt(m.group(1)));
    }

    /** 周期名称，如 "5m" */
    public String getName() {
        return unitLength + unit.getCode();
    }

    /** 周期时长（毫秒） */
    public long getMillis() {
        // The int length is widened to long before multiplying; for example, "5m" gives 5 × 60000
        // = 300000.
        return unitLength * unit.getMillis();
    }

    public Unit getUnit() {
        return unit;
    }

    public int getUnitLength() {
        return unitLength;
    }

    @Override
    public int compareTo(Cycle o) {
        // Ordering uses duration only, so "60s" and "1m" compare as 0 even though equals returns
        // false for them.
        return Long.compare(getMillis(), o.getMillis());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class is compared, so a subclass instance never equals a plain Cycle.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Cycle c = (Cycle) obj;
        return unit == c.unit && unitLength == c.unitLength;
    }

    @Override
    public int hashCode() {
        return unit.hashCode() * 31 + unitLength;
    }

    @Override
    public String toString() {
        return getName();
    }
}
