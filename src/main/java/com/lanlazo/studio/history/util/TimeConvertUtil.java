/*
 * Converts between Date and the 17-digit yyyyMMddHHmmssSSS text used in history records. It also
 * completes report times that may lack a date before parsing them.
 */
package com.lanlazo.studio.history.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.lanlazo.stp.util.StringUtil;

/**
 * 历史记录的时间转换, 标准格式为yyyyMMddHHmmssSSS
 */
public class TimeConvertUtil {

    private static final String STANDARD = "yyyyMMddHHmmssSSS";

    private TimeConvertUtil() {
    }

    /**
     * 时间转为标准格式(yyyyMMddHHmmssSSS), null返回null
     */
    public static String getStandardDate(Date date) {
        return date == null ? null : StringUtil.date2yyyyMMddHHmmssSSSNoSep(date);
    }

    /**
     * 解析标准格式(yyyyMMddHHmmssSSS)的时间, null或空串返回null
     */
    public static Date parseOfyyyyMMddHHmmssSSS(String time) {
        if (time == null || time.trim().length() == 0) {
            return null;
        }
        // Creates a new formatter on every call because SimpleDateFormat is not thread-safe.
        // Non-lenient parsing rejects values such as month 13 instead of rolling them over.
        SimpleDateFormat format = new SimpleDateFormat(STANDARD);
        format.setLenient(false);
        try {
            return format.parse(time.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("时间格式不是" + STANDARD + ":" + time, e);
        }
    }

    /**
     * 解析回报中的时间. 只有时刻(HH:mm:ss[.SSS])时加上当天日期(yyyyMMdd); 
     * 否则按yyyyMMdd[HHmmss[SSS]]解析, 缺少的部分补0. null或空串返回null
     */
    public static Date parseAndAddyyyyMMdd(String time) {
        if (time == null || time.trim().length() == 0) {
            return null;
        }
        // Drops every non-digit first. A colon anywhere marks time-only input: for example,
        // "09:30:15" becomes "093015" and gets today's date in front.
        StringBuilder digits = new StringBuilder(time.replaceAll("[^0-9]", ""));
        if (time.indexOf(':') >= 0) {
            digits.insert(0, StringUtil.date2yyyyMMdd(new Date()));
        }
        // Pads short strings with zeros and cuts longer ones to 17 digits, so an 8-digit date-only
        // string gains nine zeros and means midnight.
        while (digits.length() < STANDARD.length()) {
            digits.append('0');
        }
        return parseOfyyyyMMddHHmmssSSS(digits.substring(0, STANDARD.length()));
    }
}
