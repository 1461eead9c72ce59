/*
 * Ranks quotas for one day by traded volume: each instance holds level, client type, exchange,
 * category, contract, date, rank, volume, ranking type and sample count, and instances sort by
 * volume, highest first.
 */
package com.lanlazo.studio.qdm;

import com.lanlazo.stp.market.MDLevel;

/**
 * 成交量排名概要
 *
 */
public class QuotaCacheTop implements Comparable<QuotaCacheTop> {
	
	private String id;

	/**
	 * 数据层级
	 */
	private MDLevel level = MDLevel.LEVEL1;
	
	 /**
     * 数据客户端类型，见 ContType
     */
    private ContType type = ContType.CONT;

	private String exchange; // 行情的所属交易所

	private String categoryOrg; // 行情的原始品种

	private String category; // 行情的品种

	private String contract; // 行情的合约

	private int dateYmd; // 行情的日期，如 20141231

	/**
	 * Rank is stored as given; compareTo neither uses nor updates it.
	 */
	private int topNum; // 排名

	private int dealVol; // 成交量
	
	private String period; //排名类型
	
	private int samplingNo; //采样条数
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public MDLevel getLevel() {
		return level;
	}

	public void setLevel(MDLevel level) {
		this.level = level;
	}
	
	public ContType getType() {
		return type;
	}

	public void setType(ContType type) {
		this.type = type;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public String getCategoryOrg() {
		return categoryOrg;
	}

	public void setCategoryOrg(String categoryOrg) {
		this.categoryOrg = categoryOrg;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public int getDateYmd() {
		return dateYmd;
	}

	public void setDateYmd(int dateYmd) {
		this.dateYmd = dateYmd;
	}

	public int getTopNum() {
		return topNum;
	}

	public void setTopNum(int topNum) {
		this.topNum = topNum;
	}

	public int getDealVol() {
		return dealVol;
	}

	public void setDealVol(int dealVol) {
		this.dealVol = dealVol;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public int getSamplingNo() {
		return samplingNo;
	}

	public void setSamplingNo(int samplingNo) {
		this.samplingNo = samplingNo;
	}

	// 按成交量降序排列
	@Override
	public int compareTo(QuotaCacheTop o) {
		// The operands are swapped to get descending order: with this.dealVol 100 and o.dealVol
		// 300, 300 compared to 100 is positive, so this sorts after o and the 300 entry comes
		// first. Equal volumes compare as 0, so those entries keep whatever order the sort leaves
		// them in.
		return new Integer(o.dealVol).compareTo(dealVol);
	}

	@Override
	public String toString() {
		// period and samplingNo are not included in the text.
		return "QuotaCacheTop [id=" + id + ", level=" + level + ", type=" + type + ", exchange=" + exchange
				+ ", categoryOrg=" + categoryOrg + ", category=" + category + ", contract=" + contract + ", dateYmd="
				+ dateYmd + ", topNum=" + topNum + ", dealVol=" + dealVol + "]";
	}
}
