/*
 * Builds candlesticks from ticks in the order the market-data driver calls the computer, then
 * checks which bars close. run feeds each tick to update once per cycle and keeps only the bars
 * that come back finished. It then calls updateLast on every cycle to flush any open bar. The
 * tests cover two cycles closing on the tick that starts a later period and again at end of data,
 * a running bar within one period, resetAll, and the outside computer folding an empty gap into
 * the following bar.
 */
package com.lanlazo.stp.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanlazo.studio.qdm.Level1Builder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * 按 QdmMDS 的调用方式合成K线：每笔有效行情对每个订阅周期调用 update，数据结束时对每个周期调用 updateLast。
 */
public class CandleComputerTest {

    /**
     * Tolerance for comparing prices.
     */
    private static final double D = 1e-9;

    /**
     * Both cycles use the same contract, so each tick feeds both of them.
     */
    private static final BarCycle M1 = new BarCycle("IF1106", Cycle.valueOf("1m"));

    private static final BarCycle M5 = new BarCycle("IF1106", Cycle.valueOf("5m"));

    /**
     * Every time in these tests falls on 20110607; the result is epoch milliseconds in the JVM's
     * default time zone.
     */
    private static long time(String hms) throws Exception {
        return new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS").parse("20110607 " + hms).getTime();
    }

    /** 一笔 Level1 缓存行：时间、最新价、累计成交量 */
    private static MD tick(String hms, double price, int cumVol) throws Exception {
        long t = time(hms);
        // Comma-separated Level1 row: millis, code, latest price, four fixed prices, then the
        // cumulative volume as the eighth field.
        MD md = Level1Builder.createLevel1Market(t + ",IF1106," + price + ",2983.40,0.00,2990.00,2980.00,"
                + cumVol + ",31527,2983.40,7,2983.60,6");
        // The timestamp is set explicitly from the same millisecond value t that went into the
        // row.
        md.setTimeStamp(new com.lanlazo.stp.entity.Date(t));
        return md;
    }

    /** 喂入行情，收集收线的K线（包括数据结束时收出的） */
    private static List<Bar> run(CandleComputer cc, List<MD> ticks, BarCycle... cycles) throws Exception {
        List<Bar> finished = new ArrayList<Bar>();
        for (MD md : ticks) {
            for (BarCycle c : cycles) {
                // update returns a bar on every call; a finished one comes back on the tick that
                // opens a later period for that cycle.
                Bar b = cc.update(c, md, "ctp");
                if (b.isFinished()) {
                    finished.add(b);
                }
            }
        }
        // After the last tick, updateLast closes any bar still open for each cycle; it returns
        // null when none is open, as after resetAll.
        for (BarCycle c : cycles) {
            Bar b = cc.updateLast(c);
            if (b != null) {
                finished.add(b);
            }
        }
        return finished;
    }

    /**
     * begin is an exact wall time, so bars start on whole-period boundaries: a tick at
     * 09:15:00.500 opens the bar at 09:15:00.000.
     */
    private static void assertBar(Bar b, BarCycle c, String begin, double o, double h, double l, double cl, int vol)
            throws Exception {
        assertTrue(b.isFinished());
        assertEquals(c, b.getBarCycle());
        assertEquals(time(begin), b.getBeginTime().getTime());
        assertEquals(o, b.getOpen(), D);
        assertEquals(h, b.getHigh(), D);
        assertEquals(l, b.getLow(), D);
        assertEquals(cl, b.getClose(), D);
        assertEquals(vol, b.getVol());
    }

    @Test
    public void barsOfTwoCyclesCloseOnNextPeriodTickAndAtEnd() throws Exception {
        List<MD> ticks = new ArrayList<MD>();
        ticks.add(tick("09:15:00.500", 2983.4, 142));
        ticks.add(tick("09:15:30.000", 2985.0, 150));
        ticks.add(tick("09:16:10.000", 2981.0, 170));
        ticks.add(tick("09:19:59.000", 2990.0, 171));
        ticks.add(tick("09:20:00.000", 2988.0, 200));

        // Finished bars are listed in feed order, and for each tick M1 comes before M5.
        List<Bar> bars = run(new CandleComputer(), ticks, M1, M5);

        // During the feed, M1 closes its 09:15, 09:16 and 09:19 bars and M5 closes its 09:15 bar
        // on the 09:20 tick; the end flush adds one 09:20 bar per cycle, so 3 + 1 + 2 = 6.
        assertEquals(6, bars.size());
        // Volume is the rise in cumulative volume since the previous bar. The first bar has no
        // previous bar, so it takes the full 150; then 170 - 150 = 20 and 171 - 170 = 1.
        assertBar(bars.get(0), M1, "09:15:00.000", 2983.4, 2985.0, 2983.4, 2985.0, 150);
        assertBar(bars.get(1), M1, "09:16:00.000", 2981.0, 2981.0, 2981.0, 2981.0, 20);
        assertBar(bars.get(2), M1, "09:19:00.000", 2990.0, 2990.0, 2990.0, 2990.0, 1);
        assertBar(bars.get(3), M5, "09:15:00.000", 2983.4, 2990.0, 2981.0, 2990.0, 171);
        // 数据结束时收出的最后一根
        assertBar(bars.get(4), M1, "09:20:00.000", 2988.0, 2988.0, 2988.0, 2988.0, 29);
        // Vol is 200 - 171 = 29, measured from the M5 bar that ended at 171.
        assertBar(bars.get(5), M5, "09:20:00.000", 2988.0, 2988.0, 2988.0, 2988.0, 29);
        // Price change is this close minus the previous M5 close: 2988.0 - 2990.0 = -2.0.
        assertEquals(-2.0, bars.get(5).getPriceChange(), D);
    }

    @Test
    public void tickInSamePeriodGivesRunningBar() throws Exception {
        CandleComputer cc = new CandleComputer();
        cc.update(M1, tick("09:15:00.500", 2983.4, 142), "ctp");
        Bar running = cc.update(M1, tick("09:15:30.000", 2985.0, 150), "ctp");

        // The second tick is still in the 09:15 minute, so the bar is still open, with high raised
        // to 2985.0 and volume 150.
        assertFalse(running.isFinished());
        assertEquals(2985.0, running.getHigh(), D);
        assertEquals(150, running.getVol());

        // After resetAll no bar is open, so updateLast returns null.
        cc.resetAll();
        assertNull(cc.updateLast(M1));
    }

    /** "outside"：没有行情的时段并入其后的K线，新K线从上一根的结束时间开始 */
    @Test
    public void outsideComputerFillsMissingTimeIntoNextBar() throws Exception {
        List<MD> ticks = new ArrayList<MD>();
        ticks.add(tick("09:15:10.000", 2983.4, 142));
        ticks.add(tick("09:18:20.000", 2985.0, 150));

        // Ticks at 09:15:10 and 09:18:20 leave 09:16 and 09:17 with no data.
        List<Bar> plain = run(new CandleComputer(), ticks, M1);
        List<Bar> outside = run(new CandleOutsideComputer(), ticks, M1);

        // The plain computer starts the second bar at the minute of its tick, 09:18.
        assertEquals(time("09:18:00.000"), plain.get(1).getBeginTime().getTime());
        // The outside computer starts it at 09:16, where the previous bar ended, so the empty
        // minutes join it.
        assertEquals(time("09:16:00.000"), outside.get(1).getBeginTime().getTime());
    }
}
