package com.lanlazo.studio.opt.dt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ByteParamAnalyser extends NumberParamAnalyser<Byte> {

    public ByteParamAnalyser(String name, byte value, byte max, byte step) {
        super(name, value, max, step);
    }

    @Override
    public Byte[] allParams() {
        if (value > max) {
            throw new IllegalArgumentException("value(" + value + ") > max(" + max + ")");
        }
        if (step <= 0) {
            throw new IllegalArgumentException("step(" + step + ") <= 0");
        }

        List<Byte> list = new ArrayList<Byte>();
        // The counter is an int, so adding step cannot wrap past the byte range inside the loop.
        // With value 1, max 100 and step 2 it emits 1, 3, ..., 99.
        for (int i = value; i < max; i += step) {
            list.add((byte) i);
        }
        // max is added after the loop, so it is the last element even when value equals max or the
        // steps skip past it.
        list.add(max);
        return list.toArray(new Byte[0]);
    }


    public static void main(String[] args) {
        ByteParamAnalyser p = new ByteParamAnalyser("", (byte) 1, (byte) 100, (byte) 2);
        System.out.println(Arrays.toString(p.allParams()));
    }

}
