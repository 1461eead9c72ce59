/*
 * Keeps elements in ascending compareTo order in one ArrayList, inserting by a backward scan and
 * iterating over copies.
 */
package com.lanlazo.stp.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 按元素自然顺序排列的列表, 允许相等元素(相等时先加入的在前).
 * 迭代基于快照, 遍历时可以删除元素.
 */
public class TreeList<E> implements Iterable<E> {

    private final List<E> list = new ArrayList<E>();

    /**
     * 插入到最后一个不大于e的元素之后
     */
    @SuppressWarnings("unchecked")
    public boolean add(E e) {
        Comparable<? super E> c = (Comparable<? super E>) e;
        int i = list.size();
        // The scan stops at an equal element, so a new element goes after its equals. Appending
        // data that is already ascending costs one comparison. An element that is not Comparable
        // throws ClassCastException.
        while (i > 0 && c.compareTo(list.get(i - 1)) < 0) {
            i--;
        }
        list.add(i, e);
        return true;
    }

    public boolean remove(Object o) {
        return list.remove(o);
    }

    public int size() {
        return list.size();
    }

    /**
     * 当前内容的快照迭代器
     */
    @Override
    public Iterator<E> iterator() {
        // Because this iterates a copy, TreeList.remove during the loop does not disturb it, while
        // remove on this iterator changes only the copy.
        return new ArrayList<E>(list).iterator();
    }
}
