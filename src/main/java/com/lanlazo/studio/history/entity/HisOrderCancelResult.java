/*
 * Cancel outcome that adds two volume counts to the shared HisOrderResult fields; both ints
 * default to 0 when unset.
 */
package com.lanlazo.studio.history.entity;

public class HisOrderCancelResult extends HisOrderResult {

	private int dealVol;
	private int currVol;

	public int getDealVol() {
		return dealVol;
	}

	public void setDealVol(int dealVol) {
		this.dealVol = dealVol;
	}

	public int getCurrVol() {
		return currVol;
	}

	public void setCurrVol(int currVol) {
		this.currVol = currVol;
	}

}
