/*
 * Mutable bean for one TSDB download record: data level, query type, contract, sampling period and
 * count, the requested time range and the import time. Every field starts null or zero until set,
 * and records compare by identity because equals is not overridden.
 */
package com.lanlazo.studio.qdm;

import java.util.Date;
import com.lanlazo.stp.market.MDLevel;

/**
 * TSDB 下载历史：一次完成的下载
 */
public class TsdbImportHistory {

	private String id;
	private MDLevel quotaLevel;
	/**
	 * A free string; no set of allowed query types is enforced here.
	 */
	private String queryType;
	private String contract;
	/**
	 * The sampling period is kept as the raw string given; no format is checked.
	 */
	private String samplingPeriod;
	/**
	 * Its default here is 0, whereas QDUtil falls back to -1 for mds.sampling.no when the setting
	 * is absent.
	 */
	private int samplingNo;
	/**
	 * The start and end times are stored independently; nothing checks that start precedes end.
	 */
	private Date startTime;
	private Date endTime;
	private Date importTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public MDLevel getQuotaLevel() {
		return quotaLevel;
	}

	public void setQuotaLevel(MDLevel quotaLevel) {
		this.quotaLevel = quotaLevel;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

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

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getImportTime() {
		return importTime;
	}

	public void setImportTime(Date importTime) {
		this.importTime = importTime;
	}

	@Override
	public String toString() {
		// Lists all nine fields for logging.
		return "TsdbImportHistory[id=" + id + ", quotaLevel=" + quotaLevel + ", queryType=" + queryType + ", contract=" + contract + ", samplingPeriod=" + samplingPeriod + ", samplingNo=" + samplingNo + ", startTime=" + startTime + ", endTime=" + endTime + ", importTime=" + importTime + "]";
	}

}
