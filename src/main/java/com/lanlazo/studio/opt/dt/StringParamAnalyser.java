/*
 * Splits a separated text value into string candidates, with a comma as the default separator.
 */
package com.lanlazo.studio.opt.dt;

import java.util.Arrays;

public class StringParamAnalyser extends AbstractParamAnalyser<String> {

    /**
     * Passed to String.split, so it is read as a regular expression.
     */
    private String separator;

    public StringParamAnalyser(String name, String value) {
        this(name, value, ",");
    }

    public StringParamAnalyser(String name, String value, String separator) {
        super(name, value);
        this.separator = separator;
    }

    @Override
    public String[] allParams() {
        // "a#b#c" split on "#" gives [a, b, c]. String.split without a limit drops trailing empty
        // tokens, so "a#b#" gives [a, b].
        return value.split(separator);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [name=" + name + ", value=" + value + "]";
    }

    public static void main(String[] args) {
        StringParamAnalyser sfp = new StringParamAnalyser("", "a#b#c", "#");
        System.out.println(Arrays.toString(sfp.allParams()));
    }

}
