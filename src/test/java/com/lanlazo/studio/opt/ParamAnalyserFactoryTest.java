/*
 * Checks that ParamAnalyserFactory turns one ParamConfig into the full list of values an
 * optimisation run will try, by comparing allParams() with arrays traced by hand. The numeric,
 * time and string cases go through expand, which passes the Java type to the factory. The "mds"
 * case passes only the config, and its elements come back as DatePair ranges rather than plain
 * values.
 */
package com.lanlazo.studio.opt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.util.DatePair;

import org.junit.Test;

/**
 * 优化参数按类型展开为全部取值: 数字按步长到最大值(最大值总在最后), 时间按周期步长,
 * 字符串按逗号拆分, 行情区间("mds")按交易日步长切段(跳过周末和节假日).
 */
public class ParamAnalyserFactoryTest {

    /**
     * Builds a config named "p" from the given start, max and step. The last constructor argument
     * is the optimise flag, the same position runOpt fills from the ".opt" key. It then asks the
     * factory for the analyser that matches the type.
     */
    private static Object[] expand(Class<?> type, String value, String max, String step) {
        return ParamAnalyserFactory.createParamAnalyser(new ParamConfig("p", value, max, step, true), type).allParams();
    }

    @Test
    public void intStepsUpToMax() {
        // Stepping by 3 from 1 gives 1, 4, 7 and 10. The next value, 13, would pass 11, so the max
        // 11 is appended as the last value.
        assertArrayEquals(new Object[]{1, 4, 7, 10, 11}, expand(int.class, "1", "11", "3"));
    }

    /** 步长越过类型上限时也到最大值为止 */
    @Test(timeout = 5000)
    public void byteAndShortStepsPastTypeLimitEndAtMax() {
        // For byte, 120 + 10 = 130 is above 127, and for short, 32760 + 10 = 32770 is above 32767.
        // The expected arrays still end cleanly at the max. The timeout turns a stepping loop that
        // wraps around and never passes the max into a failure instead of a hang.
        assertArrayEquals(new Object[]{(byte) 100, (byte) 110, (byte) 120, (byte) 125}, expand(byte.class, "100", "125", "10"));
        assertArrayEquals(new Object[]{(short) 32750, (short) 32760, (short) 32765}, expand(short.class, "32750", "32765", "10"));
    }

    @Test
    public void doubleStepsAreRounded() {
        // Adding 0.1 three times in double arithmetic does not give exactly 0.3. Expecting an
        // exact 0.3 means each stepped value is rounded, and 0.35 is the appended max.
        assertArrayEquals(new Object[]{0.1, 0.2, 0.3, 0.35}, expand(Double.class, "0.1", "0.35", "0.1"));
    }

    @Test
    public void timeStepsByCycle() {
        // With a "30m" step, 09:15 goes to 09:45. The next value, 10:15, would pass 10:00, so the
        // max 10:00 closes the list.
        assertArrayEquals(new Object[]{Time.valueOf("09:15:00"), Time.valueOf("09:45:00"), Time.valueOf("10:00:00")},
                expand(Time.class, "09:15:00", "10:00:00", "30m"));
    }

    @Test
    public void stringSplitsOnComma() {
        // For strings only the value is read. The empty max and step are ignored and the list
        // keeps its comma order.
        assertArrayEquals(new Object[]{"a", "b", "c"}, expand(String.class, "a,b,c", "", ""));
    }

    /** 2014-10-01..07 国庆休市(含周末), 10/8 起每 3 个交易日一段, 最后一段截在 10/16 */
    @Test
    public void tradingDaysSkipWeekendsAndHolidays() {
        ParamConfig mds = new ParamConfig("mds", "2014/10/01 00:00:00.000", "2014/10/16 00:00:00.000", "3", true);
        // The one-argument factory call takes no type. The analyser is chosen from the config
        // itself, here the "mds" key with date strings.
        Object[] ranges = ParamAnalyserFactory.createParamAnalyser(mds).allParams();
        String[][] expected = {{"20141008", "20141010"}, {"20141013", "20141015"}, {"20141016", "20141016"}};
        // Three segments result: two full ones of 3 trading days each, then a one-day remainder.
        assertEquals(expected.length, ranges.length);
        for (int i = 0; i < expected.length; i++) {
            DatePair range = (DatePair) ranges[i];
            // Each segment starts at 09:15:00.000 on its first day and ends at 15:15:00.000 on its
            // last day, even though the config times are midnight.
            assertEquals(expected[i][0] + " 09:15:00.000", StringUtil.date2string(range.getStart(), "yyyyMMdd HH:mm:ss.SSS"));
            assertEquals(expected[i][1] + " 15:15:00.000", StringUtil.date2string(range.getEnd(), "yyyyMMdd HH:mm:ss.SSS"));
        }
    }
}
