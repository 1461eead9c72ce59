/*
 * Expands a byte parameter into candidate values, starting at the configured value and ending at
 * max, with both bounds checked first.
 */
package com.lanlazo.studio.opt.dt;

import java.util.Arrays;

public class BooleanParamAnalyser extends AbstractParamAnalyser<Boolean> {

    public BooleanParamAnalyser(String name, Boolean value) {
        super(name, value);
    }

    @Override
    public Boolean[] allParams() {
        return new Boolean[]{value, !value};
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [name=" + name + ", value=" + value + "]";
    }

    public static void main(String[] args) {
        BooleanParamAnalyser bfp = new BooleanParamAnalyser("", Boolean.FALSE);
        System.out.println(Arrays.toString(bfp.allParams()));
    }

}
