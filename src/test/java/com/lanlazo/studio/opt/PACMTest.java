/*
 * Checks PACM.compute on three value arrays: 2 × 3 × 1 = 6 combinations, each a list holding one
 * value per array in add order.
 */
package com.lanlazo.studio.opt;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * 参数组合: 各参数取值的笛卡尔积, 前面的参数变化最慢.
 */
public class PACMTest {

    @Test
    public void enumeratesEveryCombinationInOrder() {
        PACM pacm = new PACM();
        pacm.add(new Object[]{1, 2});
        pacm.add(new Object[]{"a", "b", "c"});
        pacm.add(new Object[]{true});
        List<List<Object>> results = pacm.compute();
        assertEquals(6, results.size());
        // The last array varies fastest: index 2 is (1, "c") and index 3 moves to (2, "a") because
        // the middle array has three values.
        assertEquals(Arrays.asList(1, "a", true), results.get(0));
        assertEquals(Arrays.asList(1, "c", true), results.get(2));
        assertEquals(Arrays.asList(2, "a", true), results.get(3));
        assertEquals(Arrays.asList(2, "c", true), results.get(5));
    }
}
