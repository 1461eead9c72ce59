/*
 * Detail cache with a sampling period, default "tick", and a sampling number, default -1; the
 * importer sets both from the request when it creates the cache.
 */
package com.lanlazo.studio.qdm.tsdb;

import com.lanlazo.studio.qdm.QuotaCacheDetail;

public class TSDBQuotaCacheDetail extends QuotaCacheDetail{
	private String samplingPeriod = "tick";
	private int samplingNo = -1;
	
	public String getSamplingPeriod() {
		return samplingPeriod;
	}
	public void setSamplingPeriod(String samplingPeriod) {
		this.samplingPeriod = samplingPeriod;
	}
	public int getSamplingNo() {
		return samplingNo;
	}
	public void setSamplingNo(int samplingNo) {
		this.samplingNo = samplingNo;
	}
	
	
}
