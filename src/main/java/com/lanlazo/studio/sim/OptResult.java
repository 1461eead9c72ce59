/*
 * Holds one optimization outcome, a parameter map plus its profit, and orders outcomes by profit
 * from highest to lowest. The main method puts six results in a HashSet; equals and hashCode are
 * not overridden, so set membership is by identity and all four 10.0 entries are kept. Sorting the
 * array then gives 35.0, the four 10.0 results, then 2.0.
 */
package com.lanlazo.studio.sim;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class OptResult implements Comparable<OptResult> {

	private Map<String, String> params = new LinkedHashMap<String, String>();
	private double profit;

	public OptResult() {
	}

	public OptResult(Map<String, String> params, double profit) {
		this.params = params;
		this.profit = profit;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public double getProfit() {
		return profit;
	}

	public void setProfit(double profit) {
		this.profit = profit;
	}

	@Override
	public int compareTo(OptResult o) {
		// 降序。
		if (o == null)
			throw new NullPointerException();
		// Negating Double.compareTo flips it to descending order: for 35.0 against 10.0 the base
		// result is 1, negated to -1, so 35.0 sorts first. Double.compareTo ranks NaN above every
		// number, so a NaN profit sorts first here.
		return -new Double(profit).compareTo(o.profit);
	}

	@Override
	public String toString() {
		return "OptResult [params=" + params + ", profit=" + profit + "]";
	}

	public static void main(String[] args) {
		// Identity-based set: the equal 10.0 profits do not collapse, and compareTo returning 0
		// for them does not affect HashSet.
		Set<OptResult> result = new HashSet<OptResult>();
		result.add(new OptResult(null, 35.0d));
		result.add(new OptResult(null, 10.0d));
		result.add(new OptResult(null, 10.0d));
		result.add(new OptResult(null, 10.0d));
		result.add(new OptResult(null, 10.0d));
		result.add(new OptResult(null, 2.0d));
		OptResult[] list = result.toArray(new OptResult[0]);
		Arrays.sort(list);
		System.out.println(result);
		System.out.println(Arrays.toString(list));
	}
}
