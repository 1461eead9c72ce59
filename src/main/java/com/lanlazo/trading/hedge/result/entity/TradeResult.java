/*
 * Collects every indicator of one backtest run: fund and margin balances, profit and loss totals,
 * win and streak counts, drawdown and rise extremes, regression and Sharpe figures. It also holds
 * the yearly and monthly close reports and the equity curve. The fields are package-private and
 * written directly by code in this package, and outside callers read them through getters.
 * release() drops the bulky collections but keeps the scalar results readable.
 */
package com.lanlazo.trading.hedge.result.entity;

import com.lanlazo.studio.sim.REReport;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 一次回测的交易结果. 由{@link DealAnalysisor}在运行中更新(资金随时可读), 运行结束后各指标完整.
 * 金额均为 价差×手数×合约乘数; 亏损为负数.
 */
public class TradeResult implements REReport {

    /** 年度结算报告的键 */
    public static final int CLOSE_YEAR = 1;
    /** 月度结算报告的键 */
    public static final int CLOSE_MONTH = 2;

    /**
     * Only customExp and strategyBasicKey have public setters. All other fields change only
     * through code in this package.
     */
    double initFund;// 初始资金
    double availableCapital;// 可用资金 = 权益 - 持仓保证金 - 委托冻结保证金
    double orderMargin;// 委托冻结保证金
    double dealMargin;// 持仓保证金
    double netProfit;// 净利润 = 总盈利 + 总亏损 - 总手续费
    double countProfit;// 总盈利: 盈利交易的盈亏之和
    double countLoss;// 总亏损: 亏损交易的盈亏之和(负数)
    double countTradeFee;// 总手续费
    /**
     * This is stored as a fraction. IndexConfig shows it multiplied by 100 because its label ends
     * in "(%)".
     */
    double sumProfitRate;// 总收益率 = 净利润 / 初始资金
    double winRate;// 胜率 = 盈利次数 / 交易次数
    int profitTimes;// 盈利次数
    int lossTimes;// 亏损次数
    int fairTimes;// 不亏不赚的交易次数
    double maxProfit;// 单笔最大盈利
    double maxLoss;// 单笔最大亏损(负数)
    int lastProfitTimes;// 最大连续盈利次数
    int lastLossTimes;// 最大连续亏损次数
    double profitLossStandardDeviation;// 每笔交易盈亏的标准差
    int countTradeOrders;// 成交次数
    double countTurnOver;// 总成交额
    int maxHoldNum;// 最大持仓量(手)
    long maxShortPositionCycle;// 最长持仓周期(交易秒数)
    long countAirHoldTime;// 总空仓时间(分钟)
    double maxUsedFund;// 最大使用资金(保证金)
    double maxEquity;// 最大权益
    double minEquity;// 最小权益
    double maxBack;// 最大回撤(金额)
    /**
     * Example: a prior peak equity of 120000 and equity of 90000 give (120000 - 90000) / 120000 =
     * 0.25, which is displayed as 25.00.
     */
    double maxBackRate;// 最大回撤率: (前高权益 - 权益) / 前高权益 的最大值
    Date maxBackTime;// 最大回撤出现的时间
    double maxBackBalance;// 最大回撤时的权益
    double maxRise;// 最大升幅(金额)
    Date maxRiseTime;// 最大升幅出现的时间
    double maxRiseBalance;// 最大升幅时的权益
    int backNum;// 回撤次数
    double countBackMoney;// 累计回撤金额
    double earningRateSlope;// 收益率(累计盈亏/初始资金)对资金曲线序号的回归斜率
    double earningRateIntercept;// 收益率回归截距
    double sharpRatio;// 夏普比率(按资金曲线每点的收益率)
    double annualizedSharpRatio;// 年化夏普比率
    double customExp;// 自定义表达式的值
    private String strategyBasicKey;// 对应的历史策略主键

    /**
     * The keys are the constants CLOSE_YEAR and CLOSE_MONTH. Both lists are created in the
     * constructor and never removed, so looking up either key never returns null.
     */
    final Map<Integer, List<CloseReport>> closeReportMap = new HashMap<Integer, List<CloseReport>>();// 1年报, 2月报
    final LinkedList<ProfitLossPoint> openCloseProfit = new LinkedList<ProfitLossPoint>();// 资金曲线

    /**
     * Available capital and both equity extremes start at the initial fund. A run with no fills
     * therefore reports max and min equity equal to initFund.
     */
    TradeResult(double initFund) {
        this.initFund = initFund;
        this.availableCapital = initFund;
        this.maxEquity = initFund;
        this.minEquity = initFund;
        closeReportMap.put(CLOSE_YEAR, new LinkedList<CloseReport>());
        closeReportMap.put(CLOSE_MONTH, new LinkedList<CloseReport>());
    }

    /**
     * 释放资金曲线和结算报告, 各项指标仍可读取
     */
    public void release() {
        // Clearing the lists instead of replacing them keeps both map keys in place. A caller
        // holding a list from getCloseReportMap or getOpenCloseProfit sees it become empty.
        openCloseProfit.clear();
        for (List<CloseReport> list : closeReportMap.values()) {
            list.clear();
        }
    }

    /**
     * 结算报告: 键1为年报(dbDate为yyyy), 键2为月报(dbDate为yyyyMM), 值为LinkedList
     */
    public Map<Integer, List<CloseReport>> getCloseReportMap() {
        // Returns the internal map itself, not a copy. Changes made by the caller alter this
        // result.
        return closeReportMap;
    }

    /**
     * 资金曲线(LinkedList): 起点和每笔成交后的累计盈亏
     */
    public List<ProfitLossPoint> getOpenCloseProfit() {
        // Returns the live internal list. Points added later, and clearing by release(), show
        // through any reference already handed out.
        return openCloseProfit;
    }

    public void setCustomExp(double customExp) {
        this.customExp = customExp;
    }

    public void setStrategyBasicKey(String strategyBasicKey) {
        this.strategyBasicKey = strategyBasicKey;
    }

    public double getInitFund() {
        return initFund;
    }

    public double getAvailableCapital() {
        return availableCapital;
    }

    public double getOrderMargin() {
        return orderMargin;
    }

    public double getDealMargin() {
        return dealMargin;
    }

    public double getNetProfit() {
        return netProfit;
    }

    public double getCountProfit() {
        return countProfit;
    }

    public double getCountLoss() {
        return countLoss;
    }

    public double getCountTradeFee() {
        return countTradeFee;
    }

    public double getSumProfitRate() {
        return sumProfitRate;
    }

    public double getWinRate() {
        return winRate;
    }

    public int getProfitTimes() {
        return profitTimes;
    }

    public int getLossTimes() {
        return lossTimes;
    }

    public int getFairTimes() {
        return fairTimes;
    }

    public double getMaxProfit() {
        return maxProfit;
    }

    public double getMaxLoss() {
        return maxLoss;
    }

    public int getLastProfitTimes() {
        return lastProfitTimes;
    }

    public int getLastLossTimes() {
        return lastLossTimes;
    }

    public double getProfitLossStandardDeviation() {
        return profitLossStandardDeviation;
    }

    public int getCountTradeOrders() {
        return countTradeOrders;
    }

    public double getCountTurnOver() {
        return countTurnOver;
    }

    public int getMaxHoldNum() {
        return maxHoldNum;
    }

    public long getMaxShortPositionCycle() {
        return maxShortPositionCycle;
    }

    public long getCountAirHoldTime() {
        return countAirHoldTime;
    }

    public double getMaxUsedFund() {
        return maxUsedFund;
    }

    public double getMaxEquity() {
        return maxEquity;
    }

    public double getMinEquity() {
        return minEquity;
    }

    public double getMaxBack() {
        return maxBack;
    }

    public double getMaxBackRate() {
        return maxBackRate;
    }

    public Date getMaxBackTime() {
        return maxBackTime;
    }

    public double getMaxBackBalance() {
        return maxBackBalance;
    }

    public double getMaxRise() {
        return maxRise;
    }

    public Date getMaxRiseTime() {
        return maxRiseTime;
    }

    public double getMaxRiseBalance() {
        return maxRiseBalance;
    }

    public int getBackNum() {
        return backNum;
    }

    public double getCountBackMoney() {
        return countBackMoney;
    }

    public double getEarningRateSlope() {
        return earningRateSlope;
    }

    public double getEarningRateIntercept() {
        return earningRateIntercept;
    }

    public double getSharpRatio() {
        return sharpRatio;
    }

    public double getAnnualizedSharpRatio() {
        return annualizedSharpRatio;
    }

    public double getCustomExp() {
        return customExp;
    }

    @Override
    public String toString() {
        return "TradeResult [strategyBasicKey=" + strategyBasicKey + ", netProfit=" + netProfit + ", winRate=" + winRate
                + ", maxBack=" + maxBack + ", countTradeFee=" + countTradeFee + ", profitTimes=" + profitTimes
                + ", lossTimes=" + lossTimes + ", countTradeOrders=" + countTradeOrders + "]";
    }
}
