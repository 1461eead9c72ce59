/*
 * Expands a short parameter into candidate values from value to max in fixed steps, after checking
 * the bounds and step.
 */
package com.lanlazo.studio.opt.dt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShortParamAnalyser extends NumberParamAnalyser<Short> {

    public ShortParamAnalyser(String name, short value, short max, short step) {
        super(name, value, max, step);
    }

    @Override
    public Short[] allParams() {
        if (value > max) {
            throw new IllegalArgumentException("value(" + value + ") > max(" + max + ")");
        }
        if (step <= 0) {
            throw new IllegalArgumentException("step(" + step + ") <= 0");
        }

        List<Short> list = new ArrayList<Short>();
        // An int counter avoids short overflow while stepping. With value 1, max 10000 and step 5,
        // the loop emits 1, 6, ..., 9996, because 1 + 5 × 1999 = 9996.
        for (int i = value; i < max; i += step) {
            list.add((short) i);
        }
        // max is appended last, so 10000 closes the example list. value equal to max yields [max].
        list.add(max);
        return list.toArray(new Short[0]);
    }


    public static void main(String[] args) {
        ShortParamAnalyser sp = new ShortParamAnalyser("", (short) 1, (short) 10000, (short) 5);
        System.out.println(Arrays.toString(sp.allParams()));
    }

}
