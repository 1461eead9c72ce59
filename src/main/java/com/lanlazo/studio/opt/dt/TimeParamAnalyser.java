/*
 * Expands a time-of-day range into Time values from value to max. Each step is stepMillis long,
 * taken from the length of a named Cycle when the object is built.
 */
package com.lanlazo.studio.opt.dt;

import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.market.Cycle;

import java.util.ArrayList;
import java.util.List;

public class TimeParamAnalyser extends AbstractParamAnalyser<Time> {

    private Time max;
    private long stepMillis;

    public TimeParamAnalyser(String name, Time value, Time max, String cycle) {
        super(name, value);
        this.max = max;
        // An unknown cycle name fails here, at construction, before any values are generated.
        this.stepMillis = Cycle.valueOf(cycle).getMillis();
    }

    @Override
    public Time[] allParams() {
        long valueMillis = value.getTime();
        long maxMillis = max.getTime();
        if (valueMillis > maxMillis) {
            throw new IllegalArgumentException("value(" + value + ") > max(" + max + ")");
        }
        if (stepMillis < 0) {
            throw new IllegalArgumentException("step(" + stepMillis + ") <= 0");
        }

        // Each element is a new Time made from a millisecond count, so the caller's value and max
        // objects are never placed in the result.
        List<Time> list = new ArrayList<Time>();
        long i;
        // Times below maxMillis are emitted, starting with value. If one step is at least max
        // minus value, only value comes out of the loop.
        for (i = valueMillis; i < maxMillis; i += stepMillis) {
            list.add(new Time(i));
        }
        // max is always appended. In the case above the result is [value, max], and when value
        // equals max it is [max].
        list.add(new Time(maxMillis));
        return list.toArray(new Time[0]);
    }

    public static void main(String[] args) {
        TimeParamAnalyser tp = new TimeParamAnalyser("p1", Time.valueOf("10:08:52"), Time.valueOf("10:09:52"), "5m");
        for (Time d : tp.allParams()) {
            System.out.println(d.toString());
        }
    }

}
