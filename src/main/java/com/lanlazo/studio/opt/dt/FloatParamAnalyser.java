/*
 * Expands a float parameter into candidate values from value to max in fixed steps. The values are
 * rounded through MathUtil.round and cast back to float.
 */
package com.lanlazo.studio.opt.dt;

import com.lanlazo.stp.util.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FloatParamAnalyser extends NumberParamAnalyser<Float> {

    public FloatParamAnalyser(String name, float value, float max, float step) {
        super(name, value, max, step);
    }

    @Override
    public Float[] allParams() {
        if (value > max) {
            throw new IllegalArgumentException("value(" + value + ") > max(" + max + ")");
        }
        if (step <= 0) {
            throw new IllegalArgumentException("step(" + step + ") <= 0");
        }

        List<Float> list = new ArrayList<Float>();
        float f;
        // MathUtil.round works on the widened value. The result is cast back to float before step
        // is added, so each term is built from the stored, rounded float.
        for (f = value; f < max; f = ((float) MathUtil.round(f) + step)) {
            list.add((float) MathUtil.round(f));
        }
        // max goes in as given, after the loop. With value 0, max 100 and step 0.125f, the last
        // element is 100.
        list.add(max);

        return list.toArray(new Float[0]);
    }

    public static void main(String[] args) {
        FloatParamAnalyser p = new FloatParamAnalyser("", 0, 100, 0.125f);
        System.out.println(Arrays.toString(p.allParams()));
    }

}
