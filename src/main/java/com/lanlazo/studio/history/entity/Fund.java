/*
 * Holds back-test funding settings whose defaults are ready at construction: 100000 initial fund,
 * 0.03 risk-free rate, and 5 for both gap-segment indices. Setters replace these values without
 * any checks.
 */
package com.lanlazo.studio.history.entity;

import com.lanlazo.stp.biz.base.CommonDto;

public class Fund extends CommonDto{
	/** 初始资金 */
	protected double initFund = 100000d;
	/** 无风险利率 */
	protected double noRiskRate = 0.03d;
	
	/**缺口分段起始索引*/
	protected int backRef = 5;
	/**缺口分段结束索引*/
	protected int riseRef = 5;
	
	/**
	 * Leaves every field at its declared default.
	 */
	public Fund(){
		
	}

	public int getBackRef() {
		return backRef;
	}

	public void setBackRef(int backRef) {
		this.backRef = backRef;
	}

	public int getRiseRef() {
		return riseRef;
	}

	public void setRiseRef(int riseRef) {
		this.riseRef = riseRef;
	}

	public double getInitFund() {
		return initFund;
	}

	public void setInitFund(double initFund) {
		this.initFund = initFund;
	}

	public double getNoRiskRate() {
		return noRiskRate;
	}

	public void setNoRiskRate(double noRiskRate) {
		this.noRiskRate = noRiskRate;
	}

	
	
}
