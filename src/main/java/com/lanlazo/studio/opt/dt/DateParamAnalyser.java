/*
 * Expands a date range into dates from value to max. Each date is stepMillis later than the one
 * before, and stepMillis is taken from the length of a named Cycle.
 */
package com.lanlazo.studio.opt.dt;

import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateParamAnalyser extends AbstractParamAnalyser<Date> {

    private Date max;
    private long stepMillis;

    public DateParamAnalyser(String name, Date value, Date max, String cycle) {
        super(name, value);
        this.max = max;
        // The step length is fixed when the object is built. A cycle name that Cycle.valueOf
        // rejects fails here, before allParams is called.
        this.stepMillis = Cycle.valueOf(cycle).getMillis();
    }

    @Override
    public Date[] allParams() {
        long valueMillis = value.getTime();
        long maxMillis = max.getTime();
        if (valueMillis > maxMillis) {
            throw new IllegalArgumentException("value(" + value + ") > max(" + max + ")");
        }
        if (stepMillis < 0) {
            throw new IllegalArgumentException("step(" + stepMillis + ") <= 0");
        }

        // Each element is a new Date built from a millisecond count, so the list never holds the
        // caller's value or max objects.
        List<Date> list = new ArrayList<Date>();
        long i;
        // A long counter is used. Each time point below maxMillis is emitted, beginning with value
        // itself.
        for (i = valueMillis; i < maxMillis; i += stepMillis) {
            list.add(new Date(i));
        }
        // max is always added last, so the final gap can be shorter than one step. When value
        // equals max, the result is just [max].
        list.add(new Date(maxMillis));
        return list.toArray(new Date[0]);
    }

    public static void main(String[] args) {
        DateParamAnalyser dp = new DateParamAnalyser("p1", StringUtil.yyyyMMdd2date("2013/11/20"), StringUtil.yyyyMMdd2date("2013/11/29"), "3d");
        for (Date d : dp.allParams()) {
            System.out.println(StringUtil.date2string(d, "yyyy/MM/dd"));
        }
    }

}
