/*
 * Builds the Cartesian product of any number of object arrays registered with add, in registration
 * order. compute clears the shared results list and refills it by a recursive walk that carries
 * one chosen position per array. getResults returns that same list, so the next compute call
 * empties what an earlier caller received. clear drops the registered arrays but not the results.
 */
package com.lanlazo.studio.opt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 产生各数组元素的全部组合(笛卡尔积), 任意个参数数组
 * 例子:
 <pre><code>
 Object[] a = new Object[]{1, 3, 5, 7, 8, 9};
 Object[] b = new Object[]{1, 2, 3, 4, 5};
 Object[] c = new Object[]{1, 3, 5, 6};
 Object[] d = new Object[]{1, 5, 7};
 PACM m = new PACM();
 m.add(a);
 m.add(b);
 m.add(c);
 m.add(d);
 List list = m.compute();
 System.out.println("results(size:" + list.size() + ")=" + list);
 </code></pre>
 */
public class PACM {

    private List<Object[]> sources = new ArrayList<Object[]>();
    private List<List<Object>> results = new ArrayList<List<Object>>();

    public void add(Object[] objects) {
        sources.add(objects);
    }

    public void clear() {
        sources.clear();
    }

    /**
     * 计算
     *
     * @return results
     */
    public List<List<Object>> compute() {
        this.results.clear();
        compute(sources);
        return results;
    }

    public List<List<Object>> getResults() {
        return results;
    }

    /**
     * index holds the positions already chosen for the first index.length arrays; the outer call
     * passes none. Each level copies it one slot longer and tries every position of the next
     * array, so the last array varies fastest.
     */
    private void compute(List<Object[]> sources, int... index) {
        if (index.length < sources.size()) {
            // Reusing ints across iterations works because the next level copies it before writing
            // and the leaf only reads it.
            int[] ints = Arrays.copyOf(index, index.length + 1);

            Object[] objects = sources.get(index.length);//取某一个数组
            for (int i = 0; i < objects.length; i++) {
                ints[index.length] = i;
                compute(sources, ints);
            }
        } else {//递归结束
            // Reached once every array has a chosen position, producing one tuple; four arrays of
            // sizes 6, 5, 4 and 3 give 360 tuples, any empty array gives none, and with no arrays
            // registered a single empty list is produced.
            List<Object> ele = new ArrayList<Object>();
            for (int i = 0; i < index.length; i++) {
                Object[] objects = sources.get(i);
                ele.add(objects[index[i]]);
            }
            results.add(ele);
        }
    }

    public static void main(String[] args) {
        Object[] a = new Object[]{1, 3, 5, 7, 8, 9};
        Object[] b = new Object[]{1, 2, 3, 4, 5};
        Object[] c = new Object[]{1, 3, 5, 6};
        Object[] d = new Object[]{1, 5, 7};
        PACM m = new PACM();
        m.add(a);
        m.add(b);
        m.add(c);
        m.add(d);
        List list = m.compute();
        System.out.println("results(size:" + list.size() + ")=" + list);
    }


    @Deprecated
    private void compute1(List<Object[]> sources, int start, String t) {
        for (int i = 0; i < sources.size(); i++) {
            if (i == start) {

                Object[] objects = sources.get(i);//取某一个数组
                for (Object obj : objects) {

                    String u = t + "<>" + obj;

                    if (i < sources.size() - 1) {
                        compute1(sources, i + 1, u);
                    } else {
                        Arrays.asList(u.substring(2).split("<>"));
                    }
                }
            }
        }
    }

    @Deprecated
    private void compute2(List<Object[]> sources, int deep, String t) {
        if (deep < sources.size()) {
            Object[] objects = sources.get(deep);
            for (int i = 0; i < objects.length; i++) {
                String temp = t + objects[i] + ",";
                compute2(sources, deep + 1, temp);
            }
        } else {
            System.out.println(t.substring(0, t.length() - 1));
        }
    }
}
