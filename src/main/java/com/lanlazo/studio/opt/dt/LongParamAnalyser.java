/*
 * Expands a long parameter into candidate values from value to max in fixed steps, checking that
 * value does not exceed max and that step is positive.
 */
package com.lanlazo.studio.opt.dt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LongParamAnalyser extends NumberParamAnalyser<Long> {

    public LongParamAnalyser(String name, long value, long max, long step) {
        super(name, value, max, step);
    }

    @Override
    public Long[] allParams() {
        if (value > max) {
            throw new IllegalArgumentException("value(" + value + ") > max(" + max + ")");
        }
        if (step <= 0) {
            throw new IllegalArgumentException("step(" + step + ") <= 0");
        }

        List<Long> list = new ArrayList<Long>();
        // With value 0, max 5000000 and step 1000000, the loop emits 0 through 4000000. It exits
        // at 5000000 because the test is strictly below max.
        for (long i = value; i < max; i += step) {
            list.add(i);
        }
        // max is added once here, so an exact multiple of step is not duplicated. The example
        // above ends with 5000000.
        list.add(max);
        return list.toArray(new Long[0]);
    }

    public static void main(String[] args) {
        LongParamAnalyser ip = new LongParamAnalyser("", 0, 5000000, 1000000);
        System.out.println(Arrays.toString(ip.allParams()));
    }

}
