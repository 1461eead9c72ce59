/*
 * Expands an int parameter into candidate values: value, then value plus each multiple of step
 * while below max, then max itself.
 */
package com.lanlazo.studio.opt.dt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntParamAnalyser extends NumberParamAnalyser<Integer> {

    public IntParamAnalyser(String name, int value, int max, int step) {
        super(name, value, max, step);
    }

    @Override
    public Integer[] allParams() {
        if (value > max) {
            throw new IllegalArgumentException("value(" + value + ") > max(" + max + ")");
        }
        if (step <= 0) {
            throw new IllegalArgumentException("step(" + step + ") <= 0");
        }

        List<Integer> list = new ArrayList<Integer>();
        // With value 1, max 100 and step 6, the loop emits 1, 7, ..., 97. It stops because 103 is
        // not below 100.
        for (int i = value; i < max; i += step) {
            list.add(i);
        }
        // Appending max after the loop keeps the upper bound in the list even when the steps do
        // not land on it.
        list.add(max);
        return list.toArray(new Integer[0]);
    }

    public static void main(String[] args) {
        IntParamAnalyser ip = new IntParamAnalyser("", 1, 100, 6);
        System.out.println(Arrays.toString(ip.allParams()));
    }

}
