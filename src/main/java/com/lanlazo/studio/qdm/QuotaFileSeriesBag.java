/*
 * Groups cache detail lists under Integer keys for one range bounded by ymdStart and ymdEnd, with
 * a total size that callers set; the map keeps keys in the order they were put.
 */
package com.lanlazo.studio.qdm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 辅助类，将行情文件数据按日期序列分组装包
 *
 */
public class QuotaFileSeriesBag {
	
	private int ymdStart;
	private int ymdEnd;
	
	/**
	 * Stays 0 unless setTotalSize is called; nothing in this class adds to it.
	 */
	private long totalSize = 0;
	
	private Map<Integer, List<QuotaCacheDetail>> quotaFileSeries = new LinkedHashMap<Integer, List<QuotaCacheDetail>>();
	
	/**
	 * Both bounds remain 0 and the map starts empty.
	 */
	public QuotaFileSeriesBag(){
		
	}
	
	public QuotaFileSeriesBag(int ymdStart, int ymdEnd) {
		this.ymdStart = ymdStart;
		this.ymdEnd = ymdEnd;
	}
	
	public QuotaFileSeriesBag(int ymdStart, int ymdEnd, Map<Integer, List<QuotaCacheDetail>> quotaFileSeries) {
		this(ymdStart, ymdEnd);
		// Replaces the default empty map with the caller's map, so later changes through either
		// reference affect the same map.
		this.quotaFileSeries = quotaFileSeries;
	}

	public Map<Integer, List<QuotaCacheDetail>> getQuotaFileSeries() {
		return quotaFileSeries;
	}

	public void setQuotaFileSeries(
			Map<Integer, List<QuotaCacheDetail>> quotaFileSeries) {
		this.quotaFileSeries = quotaFileSeries;
	}

	public int getYmdStart() {
		return ymdStart;
	}

	public void setYmdStart(int ymdStart) {
		this.ymdStart = ymdStart;
	}

	public int getYmdEnd() {
		return ymdEnd;
	}

	public void setYmdEnd(int ymdEnd) {
		this.ymdEnd = ymdEnd;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	@Override
	public String toString() {
		return "QuotaFileSeriesBag [ymdStart=" + ymdStart + ", ymdEnd="
				+ ymdEnd + ", totalSize=" + totalSize + ", quotaFileSeries="
				+ quotaFileSeries + "]";
	}
	
}
