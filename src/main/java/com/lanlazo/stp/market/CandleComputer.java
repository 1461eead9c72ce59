/*
 * Keeps one State per BarCycle in a HashMap and creates it on the first tick for that cycle.
 * update turns cumulative volume into a per-tick increment and works out the period key of the
 * tick. When the key grows, it finishes the current bar, returns a copy and starts a new bar from
 * that same tick; otherwise it returns a copy of the running bar. updateLast closes the pending
 * bar at the end of data, and resetAll drops every state. Ticks must arrive in time order, because
 * a key that is not larger goes into the running bar.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 由tick合成K线，每个订阅的 {@link BarCycle} 各自计算。
 * <p>
 * 周期按本地时间对齐到周期长度的整数倍；日线按交易日划分（夜盘行情归下一交易日）。
 * 同一周期内的行情返回运行中的K线（isFinished() 为 false）；
 * 后一周期的行情到达时返回收线的K线（isFinished() 为 true），新K线从该笔行情开始。
 * 数据结束时 {@link #updateLast(BarCycle)} 收出最后一根。
 * 成交量为累计成交量 latestVol 的差值。
 */
public class CandleComputer {

    /** 一个周期的计算状态 */
    private static class State {
        /**
         * The running bar; null before the first tick and after updateLast until the next tick.
         */
        Bar bar;
        /** 当前K线所属周期的键：日内周期为起始毫秒，日线为交易日序号 */
        long key;
        /** 当前K线的结束时间（毫秒） */
        long end;
        /** 上一笔行情的累计成交量，-1 表示尚无 */
        int lastVol = -1;
        /** 上一根K线的收盘价 */
        double lastClose;
    }

    private final Map<BarCycle, State> states = new HashMap<BarCycle, State>();

    /**
     * 计入一笔行情
     * @param c 周期
     * @param md 有效行情
     * @param tag 行情来源约定（"ctp"）
     * @return 受影响的K线：运行中的或刚收线的
     * @throws ParseException 交易日解析失败
     */
    public Bar update(BarCycle c, MD md, String tag) throws ParseException {
        State s = states.get(c);
        if (s == null) {
            s = new State();
            states.put(c, s);
        }
        int cumVol = md.getLatestVol();
        // 第一笔或新交易日累计量重新开始时，整个累计量计入
        int dealVol = (s.lastVol < 0 || cumVol < s.lastVol) ? cumVol : cumVol - s.lastVol;
        // Example: cumulative 1200 then 1250 gives 50. A drop to 30 on a new trading day counts
        // all 30.
        s.lastVol = cumVol;

        long t = md.getTimeStamp().getTime();
        long key;
        long begin;
        long end;
        if (c.getUnit() == Unit.DAY) {
            long day = tradingDay(md.getTimeStamp());
            // Day cycles: the trading day's local day number is floored to a multiple of the cycle
            // length. With length 5, day 19003 gives key 19000, so periods align to fixed
            // multiples counted from 1970-01-01.
            long dayKey = Math.floorDiv(epochDay(day), c.getUnitLength()) * c.getUnitLength();
            key = dayKey;
            // Steps back from the trading day's midnight by the whole days past the key, so begin
            // falls on the key day.
            begin = day - (epochDay(day) - dayKey) * Unit.DAY.getMillis();
            end = begin + c.getMillis();
        } else {
            // Intraday cycles: the local offset at t shifts the timestamp to local time before
            // flooring. With a 15-minute cycle, a tick at 09:37:20 local begins at 09:30.
            long off = TimeZone.getDefault().getOffset(t);
            begin = Math.floorDiv(t + off, c.getMillis()) * c.getMillis() - off;
            key = begin;
            end = begin + c.getMillis();
        }

        Bar closed = null;
        // Only a larger key closes the bar; a tick with an equal or smaller key is added to the
        // running bar.
        if (s.bar != null && key > s.key) {
            s.bar.setFinished(true);
            // This copy is what update returns. The tick that closed the bar starts the new bar
            // below and is not part of the returned bar.
            closed = s.bar.copy();
            // The closed bar's close becomes the base price for the next bar's change.
            s.lastClose = s.bar.getClose();
            if (c.getUnit() != Unit.DAY) {
                // Called only for intraday cycles after a bar closes; the default ignores lastEnd
                // and keeps the period start.
                begin = beginOf(begin, s.end);
            }
            s.bar = null;
        }
        if (s.bar == null) {
            s.bar = new Bar(c, new Date(begin), md.getLatestPrice());
            s.key = key;
            s.end = end;
        }
        // The first bar of a cycle has no previous close, so it uses the tick's pre-settlement
        // price.
        double base = s.lastClose > 0 ? s.lastClose : md.getPreSettlementPrice();
        s.bar.add(md.getLatestPrice(), dealVol, md.getOpenInt(), base);
        // Callers always get a copy, so later ticks never change a bar they hold.
        return closed != null ? closed : s.bar.copy();
    }

    /**
     * 日内周期新K线的起始时间
     * @param periodBegin 该笔行情所在周期的起点
     * @param lastEnd 上一根K线的结束时间
     */
    protected long beginOf(long periodBegin, long lastEnd) {
        // The default keeps the period start unchanged.
        return periodBegin;
    }

    /**
     * 行情结束：收出该周期尚未收线的K线
     * @return 收线的K线，没有则为 null
     */
    public Bar updateLast(BarCycle c) {
        State s = states.get(c);
        // There is nothing to close if the cycle never saw a tick or its bar is already closed.
        if (s == null || s.bar == null) {
            return null;
        }
        s.bar.setFinished(true);
        Bar b = s.bar.copy();
        // lastClose and lastVol are kept, so a later tick still gets a base price and a volume
        // delta.
        s.lastClose = s.bar.getClose();
        s.bar = null;
        return b;
    }

    /** 清除所有周期的状态 */
    public void resetAll() {
        // Also discards lastVol and lastClose, so the next tick counts its full cumulative volume
        // and the base falls back to the pre-settlement price.
        states.clear();
    }

    /** 行情所属交易日零点（本地时间）的毫秒数 */
    private static long tradingDay(Date time) throws ParseException {
        // Formats the timestamp, has TimeUtil give its market date as a yyyyMMdd number, and
        // parses that back to local midnight. A malformed value throws ParseException.
        int ymd = TimeUtil.getMarketYmd(StringUtil.date2yyyyMMddHHmmssSSS(time));
        return new SimpleDateFormat("yyyyMMdd").parse(String.valueOf(ymd)).getTime();
    }

    /** 本地零点毫秒数对应的日序号 */
    private static long epochDay(long localMidnight) {
        long off = TimeZone.getDefault().getOffset(localMidnight);
        // Adding the local offset makes each local midnight fall exactly on a multiple of
        // Unit.DAY.
        return Math.floorDiv(localMidnight + off, Unit.DAY.getMillis());
    }
}
