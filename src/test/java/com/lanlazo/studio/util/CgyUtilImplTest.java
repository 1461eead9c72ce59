/*
 * Checks CgyUtilImpl.getTradingSeconds, which counts only the seconds that fall inside a
 * contract's trading sessions between two timestamps parsed from "yyyyMMdd HH:mm:ss.SSS" strings.
 */
package com.lanlazo.studio.util;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.util.StringUtil;

import org.junit.Test;

/**
 * 两个时刻之间的交易秒数(报告中的持仓时长): IF 交易时段 09:15-11:30, 13:00-15:15; y 有夜盘 21:00-02:30.
 */
public class CgyUtilImplTest {

    private final CgyUtilImpl util = new CgyUtilImpl();

    private int seconds(String contract, String begin, String end) {
        return util.getTradingSeconds(contract, StringUtil.yyyyMMddHHmmssSSS2date(begin),
                StringUtil.yyyyMMddHHmmssSSS2date(end));
    }

    @Test
    public void sameDaySkipsLunchBreak() {
        // 11:00 to 11:30 is 1800 s and 13:00 to 13:30 another 1800 s; the break between them adds
        // nothing, giving 3600.
        assertEquals(3600, seconds("IF1305", "20130521 11:00:00.000", "20130521 13:30:00.000"));
    }

    /** 2013-10-01..07 国庆休市(含周末), 只算 9/30 14:00 收盘前与 10/8 开盘到 10:00 */
    @Test
    public void acrossHolidayCountsOnlyTradingDays() {
        // 14:00 to the 15:15 close is 4500 s; the 09:15 open to 10:00 is 2700 s.
        assertEquals(4500 + 2700, seconds("IF1312", "20130930 14:00:00.000", "20131008 10:00:00.000"));
    }

    @Test
    public void nightSessionWithinEvening() {
        // 21:30 to 23:00 lies wholly inside the night session, so all 90 minutes count: 5400 s.
        assertEquals(5400, seconds("y1505", "20141226 21:30:00.000", "20141226 23:00:00.000"));
    }
}
