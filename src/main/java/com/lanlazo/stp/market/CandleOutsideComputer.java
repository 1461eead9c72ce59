/*
 * Sets the start of each intraday bar so that no time is left uncovered: a quiet stretch with no
 * trades is folded into the next bar, which then starts where the previous bar ended.
 */
package com.lanlazo.stp.market;

/**
 * 补齐缺失时间的K线计算（"outside"）：日内周期中没有行情的时段不留空，
 * 并入其后的K线，新K线从上一根K线的结束时间开始。
 */
public class CandleOutsideComputer extends CandleComputer {

    @Override
    protected long beginOf(long periodBegin, long lastEnd) {
        // A lastEnd of zero or less means no earlier bar, so the period start is used. For
        // example, if the period begins at 10:05 and the last bar ended at 10:00, the bar starts
        // at 10:00. If lastEnd is not before periodBegin, periodBegin is kept.
        return lastEnd > 0 && lastEnd < periodBegin ? lastEnd : periodBegin;
    }
}
