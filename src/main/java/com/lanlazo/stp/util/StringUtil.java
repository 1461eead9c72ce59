/*
 * Static string helpers: number parsing that yields 0 instead of throwing, splitting on a literal
 * separator, joining that tolerates nulls, and date formatting and parsing. The fixed-pattern date
 * helpers route through date2string or string2date, which build a fresh SimpleDateFormat on each
 * call in the JVM default time zone. The two digit-based parsers first remove every non-digit
 * through digits, so separators and spaces in the input do not matter. Parsers report bad input as
 * 0 or null.
 */
package com.lanlazo.stp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 字符串工具: 数值解析, 拆分拼接, 日期格式化与解析.
 * 数值解析不抛异常(无法解析时为0); 日期使用JVM默认时区, 每次调用新建格式器(线程安全).
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * 解析浮点数, null、空白或无法解析(如"nan")时返回0
     */
    public static double string2double(String s) {
        if (isBlank(s)) return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 解析整数, 兼容"123.0"; null、空白或无法解析时返回0
     */
    public static int string2int(String s) {
        if (isBlank(s)) return 0;
        String t = s.trim();
        try {
            // Input such as "123.0" or "1e3" fails here and is retried as a double below.
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            try {
                // The cast truncates toward zero and clamps out-of-range values: "-2.7" gives -2,
                // "1e3" gives 1000 and "3e10" gives Integer.MAX_VALUE.
                return (int) Double.parseDouble(t);
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    /**
     * 按字面分隔符拆分, 保留所有空段(包括末尾的空段)
     */
    public static List<String> split(String s, String sep) {
        List<String> list = new ArrayList<String>();
        int from = 0;
        int idx;
        // Trace of split("a,,b,", ","): the loop adds "a", then "" between the two commas, then
        // "b", and leaves from at the end of the string.
        while ((idx = s.indexOf(sep, from)) >= 0) {
            list.add(s.substring(from, idx));
            from = idx + sep.length();
        }
        // The rest after the last separator is always added. That yields the trailing "" in the
        // trace above, and a one-element list when sep never occurs.
        list.add(s.substring(from));
        return list;
    }

    /**
     * 以sep拼接, null元素作为空串
     */
    public static String join(Object[] items, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) sb.append(sep);
            // A null element still gets its separator, so join(new Object[]{"a", null, "b"}, ",")
            // gives "a,,b".
            if (items[i] != null) sb.append(items[i]);
        }
        return sb.toString();
    }

    /**
     * 以sep拼接集合元素, null元素作为空串
     */
    public static String join(Collection<?> items, String sep) {
        return join(items.toArray(), sep);
    }

    /**
     * 以"|"拼接
     */
    public static String join(Object... items) {
        // A call whose arguments are exactly an Object[] and a String binds to join(Object[],
        // String) before varargs is tried. This form takes other argument lists, e.g. join("a",
        // "b") gives "a|b".
        return join(items, "|");
    }

    public static boolean isBlank(String s) {
        // Blankness follows trim, which strips every character at or below U+0020, not only
        // spaces.
        return s == null || s.trim().length() == 0;
    }

    /**
     * null转为空串
     */
    public static String filterNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * 去掉末尾的tail, 如 "a,b," -> "a,b"
     */
    public static String filterTail(String s, String tail) {
        if (s != null && s.endsWith(tail)) {
            // Only one trailing occurrence is removed: "a,," with tail "," gives "a,".
            return s.substring(0, s.length() - tail.length());
        }
        return s;
    }

    /**
     * 按pattern格式化, null日期返回null
     */
    public static String date2string(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按pattern解析, 失败(含null或空串)返回null
     */
    public static Date string2date(String text, String pattern) {
        if (isBlank(text)) return null;
        try {
            // The formatter is lenient by default, so out-of-range fields roll over instead of
            // failing, and text after a successful match is ignored.
            return new SimpleDateFormat(pattern).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 日期字符串格式转换, 如 ("2014/10/13 21:00:00.000", "yyyy/MM/dd HH:mm:ss.SSS", "yyyyMMdd") -> "20141013"
     */
    public static String dateString2dateString(String value, String fromPattern, String toPattern) {
        Date date = string2date(value, fromPattern);
        return date == null ? null : date2string(date, toPattern);
    }

    /**
     * 如 "20130521"
     */
    public static String date2yyyyMMdd(Date date) {
        return date2string(date, "yyyyMMdd");
    }

    /**
     * 如 20130521
     */
    public static int date2yyyyMMddInt(Date date) {
        // date must not be null: date2yyyyMMdd would return null and parseInt would throw
        // NumberFormatException.
        return Integer.parseInt(date2yyyyMMdd(date));
    }

    /**
     * 取前8位数字按yyyyMMdd解析(当天00:00), 接受 "20131120"、"2013/11/20"、"2013/11/20 00:00:00.000"
     */
    public static Date yyyyMMdd2date(String s) {
        String digits = digits(s);
        // Fewer than eight digits cannot hold a full year, month and day, so the result is null.
        // Digits after the eighth are dropped.
        if (digits.length() < 8) return null;
        return string2date(digits.substring(0, 8), "yyyyMMdd");
    }

    /**
     * 解析 "20130521 09:00:00.000" 或 "20121221211917621": 取数字, 右补0到17位后按yyyyMMddHHmmssSSS解析
     */
    public static Date yyyyMMddHHmmssSSS2date(String s) {
        StringBuilder sb = new StringBuilder(digits(s));
        if (sb.length() < 8) return null;
        while (sb.length() < 17) sb.append('0');
        return string2date(sb.substring(0, 17), "yyyyMMddHHmmssSSS");
    }

    /**
     * 如 "20130521 09:00:00.000"
     */
    public static String date2yyyyMMddHHmmssSSS(Date date) {
        return date2string(date, "yyyyMMdd HH:mm:ss.SSS");
    }

    /**
     * 如 "20130521090000000"
     */
    public static String date2yyyyMMddHHmmssSSSNoSep(Date date) {
        return date2string(date, "yyyyMMddHHmmssSSS");
    }

    /**
     * 如 "09:15:00"
     */
    public static String date2HHmmss(Date date) {
        return date2string(date, "HH:mm:ss");
    }

    /**
     * 如 "091500"
     */
    public static String date2HHmmssNoSep(Date date) {
        return date2string(date, "HHmmss");
    }

    /**
     * 如 "2013-05-21 09:00:00.000"
     */
    public static String getStandardDate(Date date) {
        return date2string(date, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * Keeps only ASCII '0' to '9' in their order. null gives "".
     */
    private static String digits(String s) {
        StringBuilder sb = new StringBuilder();
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c >= '0' && c <= '9') sb.append(c);
            }
        }
        return sb.toString();
    }
}
