/*
 * Records one change of a strategy's status together with its close profit, as a row of
 * his_statusprofit. It holds when the change happened, the market time, who made it and with what
 * remark, the local number of the order that caused it, and the strategy it belongs to.
 */
package com.lanlazo.studio.history.entity;

import java.util.Date;

/**
 * 策略状态与平仓盈亏(his_statusprofit)
 */
public class HisProfitStatus {
    private String dbid;// 主键
    private Date date;// 变更时间
    private Date marketDate;// 行情时间
    private double closeProfitMoney;// 平仓盈亏
    /**
     * A raw int; this class does not restrict which status values are allowed.
     */
    private int strategyStatus;// 策略状态
    private String operator;// 操作人
    private String remark;// 备注
    private String localID;// 引起变化的委托本地号
    /**
     * Holds the owning strategy object rather than its id. It is null until setStrategy runs.
     */
    private HisStrategy strategy;// 所属策略

    public String getDbid() {
        return dbid;
    }

    public void setDbid(String dbid) {
        this.dbid = dbid;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getMarketDate() {
        return marketDate;
    }

    public void setMarketDate(Date marketDate) {
        this.marketDate = marketDate;
    }

    public double getCloseProfitMoney() {
        return closeProfitMoney;
    }

    public void setCloseProfitMoney(double closeProfitMoney) {
        this.closeProfitMoney = closeProfitMoney;
    }

    public int getStrategyStatus() {
        return strategyStatus;
    }

    public void setStrategyStatus(int strategyStatus) {
        this.strategyStatus = strategyStatus;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLocalID() {
        return localID;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

    public HisStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(HisStrategy strategy) {
        this.strategy = strategy;
    }

}
