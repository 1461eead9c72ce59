/*
 * Turns a separated text list into Cycle values, one per token, in the order they appear.
 */
package com.lanlazo.studio.opt.dt;

import com.lanlazo.stp.market.Cycle;

import java.util.Arrays;

public class CycleParamAnalyser extends AbstractParamAnalyser<Cycle> {

    /**
     * Used as a regular expression by String.split, so characters such as "." or "|" must be
     * escaped.
     */
    private String separator;
    /**
     * Holds the raw text list; the inherited value is set to null because the text is not itself a
     * Cycle.
     */
    private String value;

    public CycleParamAnalyser(String name, String value) {
        this(name, value, ",");
    }

    public CycleParamAnalyser(String name, String value, String separator) {
        super(name, null);
        this.value = value;
        this.separator = separator;
    }

    @Override
    public Cycle[] allParams() {
        // Null or empty text gives an empty array rather than a single empty token.
        if (value == null || "".equals(value)) {
            return new Cycle[0];
        } else {
            String[] array = value.split(separator);
            Cycle[] cycles = new Cycle[array.length];
            for (int i = 0; i < array.length; i++) {
                // With text "5s#10s#1m" and separator "#", the three tokens are converted in
                // order.
                cycles[i] = Cycle.valueOf(array[i]);
            }
            return cycles;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [name=" + name + ", value=" + value + "]";
    }

    public static void main(String[] args) {
        CycleParamAnalyser cfp = new CycleParamAnalyser("", "5s#10s#1m", "#");
        System.out.println(Arrays.toString(cfp.allParams()));
    }

}
