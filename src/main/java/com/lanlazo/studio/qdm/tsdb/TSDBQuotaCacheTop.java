/*
 * Per-date top cache; it overrides the parent's sampling-number accessors with its own field,
 * default -1, and adds a sampling period, default "tick".
 */
package com.lanlazo.studio.qdm.tsdb;

import com.lanlazo.studio.qdm.QuotaCacheTop;

public class TSDBQuotaCacheTop extends QuotaCacheTop{

	private String samplingPeriod = "tick";
	private int samplingNo = -1;
	
	public String getSamplingPeriod() {
		return samplingPeriod;
	}
	public void setSamplingPeriod(String samplingPeriod) {
		this.samplingPeriod = samplingPeriod;
	}
	@Override
	public int getSamplingNo() {
		return samplingNo;
	}
	@Override
	public void setSamplingNo(int samplingNo) {
		this.samplingNo = samplingNo;
	}
	
	
}
