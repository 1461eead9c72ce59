/*
 * Rounds doubles half-up through BigDecimal to a fixed number of decimals, passing NaN and
 * infinities through unchanged.
 */
package com.lanlazo.stp.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数值舍入工具
 */
public final class MathUtil {

    private MathUtil() {
    }

    /**
     * 去除浮点误差, 四舍五入到4位小数
     */
    public static double round(double value) {
        // For example 0.1 + 0.2, which is 0.30000000000000004, becomes 0.3.
        return round(value, 4);
    }

    /**
     * 金额, 四舍五入到2位小数
     */
    public static double round2(double value) {
        return round(value, 2);
    }

    /**
     * 保留digits位小数的文本, 如 (3.14159, 2) -> "3.14"
     */
    public static String roundFromPoint(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
        // BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675 with 2
        // digits gives "2.68", not the "2.67" its exact binary value would round to.
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    private static double round(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
