/*
 * Fee and margin settings for one category code, extending CommonDto with a handling rate and
 * charge, a margin rate, a close-today rate and charge, another rate, a today-charge flag and a
 * charge method code. HisStrategy stores instances in its margins map keyed by String.
 */
package com.lanlazo.studio.history.entity;

import com.lanlazo.stp.biz.base.CommonDto;

public class Margin extends CommonDto {

	private String categoryCode;
	private boolean todayCharge;
	/**
	 * Starts as "1" rather than null, so an unset instance still carries that code.
	 */
	private String chargeMethod = "1";
	/**
	 * Numeric fields default to 0.0 and todayCharge defaults to false, so an unconfigured instance
	 * returns zero for every rate and charge.
	 */
	private double handRate;
	private double handCharge;
	private double marginRate;
	private double closeTodayHandrate;
	private double closeTodayHandcharge;
	private double otherRate;
	
	public String getCategoryCode() {
		return categoryCode;
	}
	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}
	public boolean isTodayCharge() {
		return todayCharge;
	}
	public void setTodayCharge(boolean todayCharge) {
		this.todayCharge = todayCharge;
	}
	public String getChargeMethod() {
		return chargeMethod;
	}
	public void setChargeMethod(String chargeMethod) {
		this.chargeMethod = chargeMethod;
	}
	public double getHandRate() {
		return handRate;
	}
	public void setHandRate(double handRate) {
		this.handRate = handRate;
	}
	public double getHandCharge() {
		return handCharge;
	}
	public void setHandCharge(double handCharge) {
		this.handCharge = handCharge;
	}
	public double getMarginRate() {
		return marginRate;
	}
	public void setMarginRate(double marginRate) {
		this.marginRate = marginRate;
	}
	public double getCloseTodayHandrate() {
		return closeTodayHandrate;
	}
	public void setCloseTodayHandrate(double closeTodayHandrate) {
		this.closeTodayHandrate = closeTodayHandrate;
	}
	public double getCloseTodayHandcharge() {
		return closeTodayHandcharge;
	}
	public void setCloseTodayHandcharge(double closeTodayHandcharge) {
		this.closeTodayHandcharge = closeTodayHandcharge;
	}
	public double getOtherRate() {
		return otherRate;
	}
	public void setOtherRate(double otherRate) {
		this.otherRate = otherRate;
	}
	
	
	
}
