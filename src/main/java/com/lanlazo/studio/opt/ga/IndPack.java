/*
 * One candidate in the genetic search: the chosen parameter values, the result set by the caller,
 * and a flag for results reused from the cache. Identity depends only on the values, so instances
 * can key hash sets and the result cache.
 */
package com.lanlazo.studio.opt.ga;

import java.io.Serializable;
import java.util.ArrayList;

public class IndPack implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	private ArrayList<Object> ind;
	private Object result;
	private boolean finished;

	public IndPack(ArrayList<Object> list) {
		this.ind = list;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public ArrayList<Object> getInd() {
		return ind;
	}

	public void setInd(ArrayList<Object> ind) {
		this.ind = ind;
	}

	@Override
	public IndPack clone() {
		IndPack o = null;
		try {
			o = (IndPack) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	@Override
	public int hashCode() {
		// Starts at 17 and multiplies by 37 before adding each element hash, which keeps it
		// consistent with equals; elements must be non-null.
		if (ind == null) {
			return 0;
		}
		int result = 17;
		for (Object o : ind) {
			result = 37 * result + o.hashCode();
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof IndPack) {
			IndPack other = (IndPack) obj;
			for (int i = 0; i < ind.size(); i++) {
				if (!ind.get(i).equals(other.ind.get(i))) {
					return false;
				}
			}
			return true;
		}
		return false;

	}

	@Override
	public String toString() {
		return "IndPack [ind=" + ind + ", result=" + result + ", finished=" + finished + "]";
	}

}
