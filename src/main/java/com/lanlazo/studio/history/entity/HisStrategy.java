/*
 * Mutable description of one strategy: identity, type, owner, class name, run type, wall-clock and
 * market start/stop times, a status code, contracts, parameters, fund, margins keyed by String, a
 * virtual flag and optional basic settings. The collections start empty rather than null, and
 * their getters return the live collection, so callers add contracts, params or margins by
 * changing what they get back.
 */
package com.lanlazo.studio.history.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HisStrategy {

	private String dbid;
	private int strategyType;
	private String strategyId;
	private String strategyName;
	private String owner;
	private String className;
	private Date createTime;
	private Date startTime;
	private Date stopTime;
	private String runType;
	private Date marketStartTime;
	private Date marketStopTime;
	/**
	 * Defaults to 2, the same value as HisConstants.STRATEGY_STATUS_CREATED, so a new instance
	 * reads as created until setStatus is called.
	 */
	private int status = 2;

	/**
	 * The getters return these very lists. setContracts and setParams swap in the caller's list as
	 * given, and passing null makes the getters return null.
	 */
	private List<HisContract> contracts = new ArrayList<HisContract>();
	private List<HisParam> params = new ArrayList<HisParam>();
	private Fund fund;
	
	/**
	 * A LinkedHashMap keeps margins in insertion order when iterated. setMargins replaces it with
	 * whatever map is passed, so that order holds only if the caller's map keeps it too.
	 */
	private Map<String,Margin> margins = new LinkedHashMap<String, Margin>();
	
	/**
	 * Defaults to false when never set.
	 */
	private boolean virtual;
	
	/**
	 * Both start null and are filled only through their setters, so readers must check for null
	 * before use.
	 */
	private HisOptBasic optBasic;
	private HisPortfolioBasic portfolioBasic;
	
	public Fund getFund() {
		return fund;
	}
	public void setFund(Fund fund) {
		this.fund = fund;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getStrategyId() {
		return strategyId;
	}
	public void setStrategyId(String strategyId) {
		this.strategyId = strategyId;
	}
	public String getStrategyName() {
		return strategyName;
	}
	public void setStrategyName(String strategyName) {
		this.strategyName = strategyName;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getStopTime() {
		return stopTime;
	}
	public void setStopTime(Date stopTime) {
		this.stopTime = stopTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getDbid() {
		return dbid;
	}
	public void setDbid(String dbid) {
		this.dbid = dbid;
	}
	public List<HisContract> getContracts() {
		return contracts;
	}
	public void setContracts(List<HisContract> contracts) {
		this.contracts = contracts;
	}

	public List<HisParam> getParams() {
		return params;
	}
	public void setParams(List<HisParam> params) {
		this.params = params;
	}
	public int getStrategyType() {
		return strategyType;
	}
	public void setStrategyType(int strategyType) {
		this.strategyType = strategyType;
	}
	public String getOwner() {
		return owner;
	}
	public Map<String, Margin> getMargins() {
		return margins;
	}
	public void setMargins(Map<String, Margin> margins) {
		this.margins = margins;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public Date getMarketStartTime() {
		return marketStartTime;
	}
	public void setMarketStartTime(Date marketStartTime) {
		this.marketStartTime = marketStartTime;
	}
	public Date getMarketStopTime() {
		return marketStopTime;
	}
	public void setMarketStopTime(Date marketStopTime) {
		this.marketStopTime = marketStopTime;
	}

	public HisOptBasic getOptBasic() {
		return optBasic;
	}
	public void setOptBasic(HisOptBasic optBasic) {
		this.optBasic = optBasic;
	}
	public boolean isVirtual() {
		return virtual;
	}
	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}
	
	public HisPortfolioBasic getPortfolioBasic() {
		return portfolioBasic;
	}
	public void setPortfolioBasic(HisPortfolioBasic portfolioBasic) {
		this.portfolioBasic = portfolioBasic;
	}
	public String getRunType() {
		return runType;
	}
	public void setRunType(String runType) {
		this.runType = runType;
	}
	
	
}
