/*
 * Checks the optimizer's trading-day window splitter over a range that crosses a weekend and the
 * National Day closure. The test compares each window's first and last trading session, as text,
 * against fixed expected values.
 */
package com.lanlazo.stp.cache;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.opt.dt.TradingDayParamAnalyser;
import com.lanlazo.studio.util.DatePair;

import org.junit.Test;

/**
 * 交易日跳过周末和法定假日: 经过优化器的交易日窗口划分(TradingDayParamAnalyser -> QDM -> HolidayCache)
 */
public class HolidayCacheTest {

    @Test
    public void tradingDayWindowsSkipWeekendsAndNationalDay() {
        // 2014-09-27(六)起, 国庆 10-01..10-07 休市, 每5个交易日一个窗口
        DatePair range = new DatePair(StringUtil.yyyyMMdd2date("2014/09/27"), StringUtil.yyyyMMdd2date("2014/10/16"));
        // The size 5 counts trading days, not calendar days. "mds" is passed through unchanged.
        DatePair[] windows = new TradingDayParamAnalyser("mds", range, 5).allParams();

        // The 27th and 28th are skipped. The first window is 29, 30, 8, 9, 10 October. Only 13 to
        // 16 October remain, so the second window holds 4 days.
        assertEquals(2, windows.length);
        assertEquals("20140929 09:15 - 20141010 15:15", text(windows[0]));
        assertEquals("20141013 09:15 - 20141016 15:15", text(windows[1]));
    }

    private static String text(DatePair p) {
        return StringUtil.date2string(p.getStart(), "yyyyMMdd HH:mm") + " - "
                + StringUtil.date2string(p.getEnd(), "yyyyMMdd HH:mm");
    }
}
