/*
 * Turns doubles into text with a fixed number of decimals, rounding half up. One method gives a
 * plain form that parses back with Double.valueOf. The other gives a grouped display form,
 * independent of the default locale.
 */
package com.lanlazo.trading.hedge.result.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 数字格式化
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * 保留digits位小数(四舍五入), 不带千分位, 可以用Double.valueOf解析回来
     */
    public static String formatByDig(double v, int digits) {
        // BigDecimal.valueOf throws on NaN and infinities, so these come back as "NaN" or
        // "Infinity".
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return String.valueOf(v);
        }
        // BigDecimal.valueOf goes through Double.toString, so 2.675 rounds to "2.68". The exact
        // binary value, 2.67499..., would give 2.67.
        return BigDecimal.valueOf(v).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 保留digits位小数(四舍五入), 带千分位, 如1,234,567.89
     */
    public static String standardFormatByDig(double v, int digits) {
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return String.valueOf(v);
        }
        // With digits 2 the pattern is "#,##0.00". With digits 0 or less there is no fraction
        // part.
        StringBuilder pattern = new StringBuilder("#,##0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append('0');
            }
        }
        // US symbols fix the grouping mark to a comma and the decimal mark to a dot. For example,
        // 1234567.885 gives "1,234,567.89".
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(BigDecimal.valueOf(v));
    }
}
