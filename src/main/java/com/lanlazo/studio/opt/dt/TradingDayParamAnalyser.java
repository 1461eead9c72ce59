/*
 * Splits a date span into consecutive blocks of trading days. Each block becomes a DatePair that
 * opens at 09:15 on its first day and closes at 15:15 on its last day. Days are handled as
 * yyyyMMdd integers, and QDM decides which days count and which day comes next.
 */
package com.lanlazo.studio.opt.dt;

import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.qdm.QDM;
import com.lanlazo.studio.util.DatePair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TradingDayParamAnalyser extends AbstractParamAnalyser<DatePair> {

    /**
     * 33300000 ms is 9.25 hours, so adding it to a day's time gives 09:15:00 on that day.
     */
    private static final long START = 33300000; //09:15:00
    /**
     * 54900000 ms is 15.25 hours, which gives 15:15:00.
     */
    private static final long END = 54900000; //15:15:00
    /**
     * The number of trading days in each block; 0 and 1 both give single-day blocks, because next
     * only advances while step exceeds 1.
     */
    private int step;

    public TradingDayParamAnalyser(String name, DatePair value, int step) {
        super(name, value);
        this.step = step;
    }

    @Override
    public DatePair[] allParams() {
        // yyyyMMdd integers such as 20141001 sort in date order, so plain integer comparison
        // orders the days.
        int startTradingDay = StringUtil.date2yyyyMMddInt(value.getStart());
        int endTradingDay = StringUtil.date2yyyyMMddInt(value.getEnd());
        if (startTradingDay > endTradingDay) {
            throw new IllegalArgumentException("value(" + value.getStart() + ") > max(" + value.getEnd() + ")");
        }
        if (step < 0) {
            throw new IllegalArgumentException("step(" + step + ") <= 0");
        }

        List<DatePair> list = new ArrayList<DatePair>();

        // If QDM.holiday reports the first day, the first block starts on the trading day
        // QDM.nextTradingDay returns instead.
        if (QDM.holiday(startTradingDay)) {
            startTradingDay = QDM.nextTradingDay(startTradingDay);
        }

        while (startTradingDay <= endTradingDay) {
            // The block end is step-1 trading days after its start. It is clamped to the span end,
            // so the last block may be shorter.
            int endOfRange = next(startTradingDay, step);
            if (endOfRange > endTradingDay) {
                endOfRange = endTradingDay;
            }
            DatePair dp = getDatePair(startTradingDay, endOfRange);
            list.add(dp);
            // The next block starts on the trading day after this block's end, so blocks neither
            // overlap nor repeat a day. The loop ends once that start passes the span end.
            startTradingDay = QDM.nextTradingDay(endOfRange);
        }

        return list.toArray(new DatePair[0]);
    }

    /**
     * Advances from start by step-1 trading days using QDM.nextTradingDay, so a step of 5 yields
     * the fifth trading day counting start as the first.
     */
    private int next(int start, int step) {
        int next = start;
        while (step > 1) {
            next = QDM.nextTradingDay(next);
            step--;
        }
        return next;
    }

    private DatePair getDatePair(int startTradingDay, int endTradingDay) {
        Date d1;
        Date d2;
        // For a one-day block the same parsed Date is used for both ends. START and END are then
        // added to it separately.
        if (startTradingDay == endTradingDay) {
            d1 = StringUtil.string2date(startTradingDay + "", "yyyyMMdd");
            d2 = d1;
        } else {
            d1 = StringUtil.string2date(startTradingDay + "", "yyyyMMdd");
            d2 = StringUtil.string2date(endTradingDay + "", "yyyyMMdd");
        }

        // The opening and closing times are offsets added to the parsed day, producing 09:15 on
        // the first day and 15:15 on the last.
        long d1Millis = d1.getTime() + START;
        long d2Millis = d2.getTime() + END;

        return new DatePair(new Date(d1Millis), new Date(d2Millis));
    }

    public static void main(String[] args) {
        TradingDayParamAnalyser tdp = new TradingDayParamAnalyser("mds", new DatePair(StringUtil.yyyyMMdd2date("2014/10/01"), StringUtil.yyyyMMdd2date("2014/10/16")), 5);
        for (DatePair dp : tdp.allParams()) {
            System.out.println(dp.toString());
        }
    }
}
