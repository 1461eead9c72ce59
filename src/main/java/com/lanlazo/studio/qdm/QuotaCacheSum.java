/*
 * Describes one accelerated cache entry: which level, client type, exchange, category and contract
 * it covers, over which period and date range, with how many samples, and when it last changed.
 * Instances start at LEVEL1 and CONT, can be shallow-copied with clone and printed with toString.
 */
package com.lanlazo.studio.qdm;

import com.lanlazo.stp.market.MDLevel;

import java.util.Date;

/**
 * 加速缓存概要
 *
 */
public class QuotaCacheSum implements Cloneable {

    private String id;

    /**
     * 数据层级
     */
    private MDLevel level = MDLevel.LEVEL1;

    /**
     * 数据客户端类型，见 ContType
     */
    private ContType type = ContType.CONT;

    private String exchange;//行情的所属交易所

    private String categoryOrg; //行情的原始品种

    private String category; //行情的品种

    private String contract; //行情的合约

    private String period;

    /**
     * Both date fields are plain ints and stay 0 until set.
     */
    private int startYmd; //开始日期

    private int endYmd; //结束日期

    /**
     * Stays 0 until set.
     */
    private int samplingNo; //采样条数

    /**
     * 最后一次修改时间
     */
    private Date lastModifyTime;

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

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public int getStartYmd() {
        return startYmd;
    }

    public void setStartYmd(int startYmd) {
        this.startYmd = startYmd;
    }

    public int getEndYmd() {
        return endYmd;
    }

    public void setEndYmd(int endYmd) {
        this.endYmd = endYmd;
    }

    public int getSamplingNo() {
        return samplingNo;
    }

    public void setSamplingNo(int samplingNo) {
        this.samplingNo = samplingNo;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    @Override
    public QuotaCacheSum clone() {
        // super.clone copies each field reference, so the clone shares the same Date object for
        // lastModifyTime, and changing that Date through one copy is seen by the other.
        try {
            return (QuotaCacheSum) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        // Because the class implements Cloneable, Object.clone does not throw here, so this null
        // return is not reached in practice.
        return null;
    }

    @Override
    public String toString() {
        // samplingNo is not part of the text.
        return "QuotaCacheSum [id=" + id + ", level=" + level + ", type=" + type + ", exchange=" + exchange
                + ", categoryOrg=" + categoryOrg + ", category=" + category + ", contract=" + contract + ", period="
                + period + ", startYmd=" + startYmd + ", endYmd=" + endYmd + ", lastModifyTime=" + lastModifyTime + "]";
    }
}
