/*
 * Checks trading-session arithmetic for futures categories. For a night-session contract, the
 * trading day that contains a Monday morning is expected to open on the previous Friday at 21:00,
 * and the seconds counted from there to Monday 15:00 must equal one category trading day. The
 * chart time axis is checked for the length of its trading day in milliseconds, and for skipping a
 * holiday when it looks for the next trading instant.
 */
package com.lanlazo.stp.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.TimeUtil;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.util.CgyUtilImpl;

import java.util.Date;

import org.junit.Test;

/**
 * 交易时段: 夜盘开盘, 交易秒数(CgyUtilImpl), 图表时间轴(DateRoundAxis)
 */
public class CategoryTest {

    /**
     * Shared instance; the tests only call getTradingSeconds on it.
     */
    private final CgyUtilImpl cgy = new CgyUtilImpl();

    private static Date at(String text) {
        return StringUtil.yyyyMMddHHmmssSSS2date(text);
    }

    /**
     * 回测从周一开始时, 夜盘品种从上周五21:00读起(同 AbstractStrategyScheduler/StrategyRunner 的做法),
     * 从那里到周一收盘正好是一个交易日
     */
    @Test
    public void nightCategoryDayOpensFridayEveningBeforeMonday() {
        Date monday = at("20141013 09:00:00.000");
        assertFalse(Contract.valueOf("IF1410").isNight());
        assertTrue(Contract.valueOf("au1412").isNight());

        // 20141013 is a Monday, so the expected open is Friday 20141010 at 21:00, three calendar
        // days earlier.
        Date open = TimeUtil.getNightOpen(monday);
        assertEquals("20141010 21:00:00.000", StringUtil.date2yyyyMMddHHmmssSSS(open));

        int day = Contract.valueOf("au1412").getCategory().getTradingSeconds();
        // 9 h 15 min is 33300 seconds, the expected trading-day length for this category.
        assertEquals(9 * 3600 + 15 * 60, day);
        // Counting from Friday 21:00 to Monday 15:00 must give exactly one trading day, so the
        // weekend adds no seconds.
        assertEquals(day, cgy.getTradingSeconds("au1412", open, at("20141013 15:00:00.000")));
    }

    /** 时间轴按分钟绕一天一圈(跨午夜回绕), 统计日交易时长; 下一个交易时刻跳过国庆假期 */
    @Test(timeout = 10000)
    public void chartAxisWrapsMidnightAndSkipsHolidays() {
        // getDayCountTime is in milliseconds; j is expected to have the same 9 h 15 min day as au,
        // 33300000 ms.
        assertEquals((9 * 3600 + 15 * 60) * 1000L, new DateRoundAxis(new String[]{"j1405"}).getDayCountTime());

        DateRoundAxis axis = new DateRoundAxis(new String[]{"IF1410"});
        // IF is expected to trade 4 h 30 min a day, 16200000 ms.
        assertEquals((4 * 3600 + 30 * 60) * 1000L, axis.getDayCountTime());
        // 15:30 on 20140930 is after the close, and the expected next instant is 20141008 09:15,
        // so the days in between are skipped.
        Date next = axis.getNextTradingDate(at("20140930 15:30:00.000"));
        assertEquals("20141008 09:15:00.000", StringUtil.date2yyyyMMddHHmmssSSS(next));
    }
}
