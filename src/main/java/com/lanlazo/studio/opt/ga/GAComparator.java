/*
 * Ranks evaluation results and supplies the stall test and averaging used to stop the genetic
 * search.
 */
package com.lanlazo.studio.opt.ga;

import java.util.Comparator;

public interface GAComparator<T> extends Comparator<T> {

	@Override
	int compare(T o1, T o2);

	boolean compareIfExit(T o1, T o2);

	T avg(T... o);

}
