/*
 * Produces all n-element combinations of indices 0..m-1 in ascending lexicographic order and maps
 * them onto elements of an object array. The private compute runs an array of n cursors as if they
 * were nested loops. The public overload validates n and the array size, then translates each
 * index list into elements.
 */
package com.lanlazo.studio.opt;

import java.util.ArrayList;
import java.util.List;

/**
 * 产生组合
 * C(m,n) = A(m,n) / A(n,n)
 * n=3,C(n,r)=C(n,n-r)
 * 组合数由小到大
 * 例子:
 <pre><code>
 List list = PACA.compute(10,3);
 System.out.println(list);


 Object[] arr = {"IF1201","IF1202","IF1203","IF1204"};
 System.out.println(PACA.compute(arr,2));
 * </code></pre>
 */
public class PACA {

    /**
     * 从 arr中平选n个进行组合(不重复组合)
     *
     * @param arr  对象
     * @param n 选择的个数
     * @return list[ ]
     <pre><code>
     List list = PACA.compute(10,3);
     System.out.println(list);


     Object[] arr = {"IF1201","IF1202","IF1203","IF1204"};
     System.out.println(PACA.compute(arr,2));
     * </code></pre>
     */
    public static List<List<Object>> compute(Object[] arr, int n) {
        // n of 0 or less is rejected first because the private generator writes temp[0] into a
        // cursor array of length n.
        if (n <= 0) {
            throw new IllegalArgumentException("n(" + n + ") <= 0");
        }
        if (arr.length < n) {  //防止数组越界
            throw new IllegalArgumentException("arr.length(" + arr.length + ") < n(" + n + ")");
        }

        List<List<Integer>> lists = compute(arr.length, n);

        List<List<Object>> result = new ArrayList<List<Object>>();

        for (List<Integer> list : lists) {
            List<Object> strings = new ArrayList<Object>();
            for (Integer integer : list) {
                strings.add(arr[integer]);
            }
            result.add(strings);
        }
        return result;
    }

    /**
     * 产生不重复组合
     *
     * @param listSize 大小
     * @param n        选择的个数
     * @return list
     */
    private static List<List<Integer>> compute(int listSize, int n) {
        List<List<Integer>> result = new ArrayList<List<Integer>>();

        int temp[] = new int[n];  //存放标志元素的数组
        int i = 0;
        temp[i] = 0;  //给第一个元素赋值

        int flag;  //用于标记，减少循环次数

        while (true) {
            flag = 0;
            // Cursor i may go no higher than i + listSize - n so the cursors after it still fit;
            // with listSize 4 and n 2, cursor 0 stops at 2.
            if (temp[i] <= (i + listSize - n)) {
                if (i == n - 1) { //在一重循环中，每次要初始化本重及其内重的元素
                    flag = 1;
                } else {
                    i++;
                    temp[i] = temp[i - 1] + 1;
                }
            } else {
                // When a cursor overflows, the previous one advances and the inner ones are reset
                // as the loop moves right again; overflow of cursor 0 ends the search. Tracing
                // listSize 4, n 2 yields [0,1],[0,2],[0,3],[1,2],[1,3],[2,3], six results as
                // C(4,2).
                if (i == 0) {
                    break;//跳出循环
                } else {
                    i--;
                    temp[i] = temp[i] + 1;
                }
            }
            if (flag == 1) {
                flag = 0;
                List<Integer> list = new ArrayList<Integer>();
                for (int j = 0; j < n; j++) {
                    list.add(temp[j]);
                }
                result.add(list);
                temp[i] = temp[i] + 1;  //在最内重存储一个元素，再使最内重的循环变量加一
            }
        }
        return result;
    }

    public static void main(String[] args) {
        List list = PACA.compute(10, 3);
        System.out.println(list);


        Object[] arr = {"IF1201", "IF1202", "IF1203", "IF1204"};
        System.out.println(PACA.compute(arr, 2));
    }

}
