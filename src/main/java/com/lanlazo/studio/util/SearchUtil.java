/*
 * Binary searches an ascending list for a key's neighbours, reaching each probe through one shared
 * ListIterator.
 */
package com.lanlazo.studio.util;

import java.util.List;
import java.util.ListIterator;

public class SearchUtil {
    /**
     * Returns the index just after an exact match; otherwise the first index whose element exceeds
     * key, or size if there is none, and 0 for an empty list. For [10, 20, 30], key 20 gives 2,
     * key 25 gives 2 and key 35 gives 3.
     */
    public static <T> int searchNext(List<? extends Comparable<? super T>> list, T key) {
        int low = 0;
        int high = list.size() - 1;
        ListIterator<? extends Comparable<? super T>> i = list.listIterator();

        while (low <= high) {
            int mid = (low + high) >>> 1;
            Comparable<? super T> midVal = get(i, mid);
            int cmp = midVal.compareTo(key);

            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid + 1;
            }
        }

        if (low < list.size() - 1) {
            if (list.get(low).compareTo(key) < 0) {
                low++;
            }
        }

        return low;
    }

    /**
     * Moves the shared iterator forward or back from its current position and returns the element
     * at index, which must be in range.
     */
    private static <T> T get(ListIterator<? extends T> i, int index) {
        T obj = null;
        int pos = i.nextIndex();
        if (pos <= index) {
            do {
                obj = i.next();
            } while (pos++ < index);
        } else {
            do {
                obj = i.previous();
            } while (--pos>index);
        }
        return obj;
    }

    /**
     * Returns the index just before an exact match; otherwise the last index whose element is
     * below key, or -1. For [10, 20, 30], key 20 gives 0, key 25 gives 1 and key 5 gives -1.
     */
    public static <T> int searchLast(List<? extends Comparable<? super T>> list, T key) {
        int low = 0;
        int high = list.size()-1;
        ListIterator<? extends Comparable<? super T>> i = list.listIterator();

        while (low <= high) {
            int mid = (low + high) >>> 1;

            Comparable<? super T> midVal = get(i, mid);
            int cmp = midVal.compareTo(key);

            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid - 1;
            }
        }

        if (high > 0) {
            if (list.get(high).compareTo(key) > 0) high--;
        }
        return high;
    }
}
