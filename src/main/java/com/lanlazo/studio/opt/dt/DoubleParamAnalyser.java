/*
 * Expands a double parameter into candidate values from value to max in fixed steps, passing every
 * generated value through MathUtil.round.
 */
package com.lanlazo.studio.opt.dt;

import com.lanlazo.stp.util.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DoubleParamAnalyser extends NumberParamAnalyser<Double> {

    public DoubleParamAnalyser(String name, double value, double max, double step) {
        super(name, value, max, step);
    }

    @Override
    public Double[] allParams() {
        if (value > max) {
            throw new IllegalArgumentException("value(" + value + ") > max(" + max + ")");
        }
        if (step <= 0) {
            throw new IllegalArgumentException("step(" + step + ") <= 0");
        }

        List<Double> list = new ArrayList<Double>();
        double d;
        // The step is added to the rounded value, not to the raw running sum, so each new term
        // starts from the value that was just stored.
        for (d = value; d < max; d = (MathUtil.round(d) + step)) {
            list.add(MathUtil.round(d));
        }
        // max is added unrounded after the loop, so the last element is max even if the final step
        // would pass it.
        list.add(max);

        return list.toArray(new Double[0]);
    }

    public static void main(String[] args) {
        DoubleParamAnalyser p = new DoubleParamAnalyser("", 0, 100, -0.125);
        System.out.println(Arrays.toString(p.allParams()));
    }

}
