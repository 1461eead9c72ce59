/*
 * Describes one parameter-optimization run as a row of his_opt_basic. It holds names, the counts
 * of parameter combinations, when the run and its market data started and ended, the strategy that
 * ran, the algorithm used and the list of parameter configurations. Every field is a plain
 * property except the parameter list, which is created once and shared with callers instead of
 * being replaced.
 */
package com.lanlazo.studio.history.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 参数优化运行(his_opt_basic)
 */
public class HisOptBasic {
    private String id;// 主键
    private String optName;// 优化名称
    private String optDesc;// 优化描述
    /**
     * The three sizes are independent ints; nothing here checks that the real count stays within
     * the total or ties either one to the suit size.
     */
    private int optTotalSize;// 参数组合总数
    private int optSuitSize;// 套餐规模
    private int optRealSize;// 实际运行的组合数
    /**
     * Run times and market-data times are stored as the caller's Date objects, not copies.
     */
    private Date optStartTime;// 优化开始时间
    private Date optEndTime;// 优化结束时间
    private Date marketStartTime;// 行情开始时间
    private Date marketEndTime;// 行情结束时间
    private boolean matcherFast;// 是否快速撮合
    private String strategyId;// 策略ID
    private String strategyName;// 策略名称
    private String className;// 策略类名
    private HisOptAlg optAlg;// 优化算法
    /**
     * Final and never null. There is no setter, so parameters are filled by adding to the list
     * returned from getParams.
     */
    private final List<HisOptParam> params = new ArrayList<HisOptParam>();// 参数配置

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOptName() {
        return optName;
    }

    public void setOptName(String optName) {
        this.optName = optName;
    }

    public String getOptDesc() {
        return optDesc;
    }

    public void setOptDesc(String optDesc) {
        this.optDesc = optDesc;
    }

    public int getOptTotalSize() {
        return optTotalSize;
    }

    public void setOptTotalSize(int optTotalSize) {
        this.optTotalSize = optTotalSize;
    }

    public int getOptSuitSize() {
        return optSuitSize;
    }

    public void setOptSuitSize(int optSuitSize) {
        this.optSuitSize = optSuitSize;
    }

    public int getOptRealSize() {
        return optRealSize;
    }

    public void setOptRealSize(int optRealSize) {
        this.optRealSize = optRealSize;
    }

    public Date getOptStartTime() {
        return optStartTime;
    }

    public void setOptStartTime(Date optStartTime) {
        this.optStartTime = optStartTime;
    }

    public Date getOptEndTime() {
        return optEndTime;
    }

    public void setOptEndTime(Date optEndTime) {
        this.optEndTime = optEndTime;
    }

    public Date getMarketStartTime() {
        return marketStartTime;
    }

    public void setMarketStartTime(Date marketStartTime) {
        this.marketStartTime = marketStartTime;
    }

    public Date getMarketEndTime() {
        return marketEndTime;
    }

    public void setMarketEndTime(Date marketEndTime) {
        this.marketEndTime = marketEndTime;
    }

    public boolean isMatcherFast() {
        return matcherFast;
    }

    public void setMatcherFast(boolean matcherFast) {
        this.matcherFast = matcherFast;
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

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public HisOptAlg getOptAlg() {
        return optAlg;
    }

    public void setOptAlg(HisOptAlg optAlg) {
        this.optAlg = optAlg;
    }

    /**
     * Returns the live list, not a copy, so callers that add, remove or reorder entries change
     * this run's parameters directly.
     */
    public List<HisOptParam> getParams() {
        return params;
    }

}
