/*
 * Describes one portfolio backtest run as a row of his_portfolio_basic. It holds identity, name
 * and description, the strategy count, run and market-data time spans, the key of the portfolio's
 * virtual strategy, and the ids and names of the member strategies. All of these are plain
 * properties with no checks between them.
 */
package com.lanlazo.studio.history.entity;

import java.util.Date;

/**
 * 组合回测运行(his_portfolio_basic)
 */
public class HisPortfolioBasic {
    private String id;// 主键
    private String portfolioId;// 组合ID
    private String portfolioName;// 组合名称
    private String portfolioDesc;// 组合描述
    /**
     * Set on its own; it is not derived from, or checked against, the length of strategyIds or
     * strategyNames.
     */
    private int strategyNums;// 策略数量
    private Date startTime;// 开始时间
    private Date endTime;// 结束时间
    private Date marketStartTime;// 行情开始时间
    /**
     * The market end is named marketStopTime while the run end is endTime. Neither pair of dates
     * is checked for order.
     */
    private Date marketStopTime;// 行情结束时间
    private String virtualStrategykey;// 组合虚拟策略的主键
    /**
     * The two arrays have setters but no getters in this class. The setters keep the caller's
     * array rather than a copy, so later writes into that array show here.
     */
    private String[] strategyIds;
    private String[] strategyNames;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPortfolioId() {
        return portfolioId;
    }

    public void setPortfolioId(String portfolioId) {
        this.portfolioId = portfolioId;
    }

    public String getPortfolioName() {
        return portfolioName;
    }

    public void setPortfolioName(String portfolioName) {
        this.portfolioName = portfolioName;
    }

    public String getPortfolioDesc() {
        return portfolioDesc;
    }

    public void setPortfolioDesc(String portfolioDesc) {
        this.portfolioDesc = portfolioDesc;
    }

    public int getStrategyNums() {
        return strategyNums;
    }

    public void setStrategyNums(int strategyNums) {
        this.strategyNums = strategyNums;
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

    public String getVirtualStrategykey() {
        return virtualStrategykey;
    }

    public void setVirtualStrategykey(String virtualStrategykey) {
        this.virtualStrategykey = virtualStrategykey;
    }

    public void setStrategyIds(String[] strategyIds) {
        this.strategyIds = strategyIds;
    }

    public void setStrategyNames(String[] strategyNames) {
        this.strategyNames = strategyNames;
    }

}
