/*
 * Ranks evaluation results; PSOImpl calls only compare, and the other two methods are deprecated.
 */
package com.lanlazo.studio.opt.pso;

import java.util.Comparator;

public interface PSOComparator<T> extends Comparator<T> {

	@Override
	int compare(T o1, T o2);

	@Deprecated
	boolean compareIfExit(T o1, T o2);

	@Deprecated
	T avg(T... o);

}
