/*
 * Stores the statistics of one back-test run as plain fields, plus a reference to the strategy
 * that produced them. Nothing is computed or checked here: each setter stores what it is given and
 * each getter returns it. Related totals, counts and rates therefore stay consistent only if the
 * code filling them keeps them so. toString renders every field as one line.
 */
package com.lanlazo.studio.history.entity;

import java.util.Date;

/**
 * Package-private and deprecated, so only code in this package can create it. There is no explicit
 * constructor, so a new instance has every number at zero and id, both dates and strategy null.
 */
@Deprecated
class HisAnalysisResult {
	private String id;// 数据主键
	private double countLoss;// 总亏损额
	private int lossOrders;// 亏损单数
	private double profitLossStandardDeviation;// 回测统计参数-盈亏标准差
	private double countProfit; // 总盈利额
	private int profitOrders;// 盈利单数
	private double maxBack;// 回测统计最大回撤
	private double maxBackBalance;// 最大回撤时账户余额
	private double countTradeFee;// 总交易费用
	private int countTradeHands;// 总交易手数
	private Date maxBackTime;// 最大回撤时间
	private int fairTimes;// 平局次数
	private Date maxBackBalanceTime;// 最大回撤余额时间
	private double maxBackPerOrder;// 单笔最大回撤
	private double earningRateIntercept;// 收益率参数-截距
	private double countTurnOver;// 总成交额
	private int countTradeStrokeCount;// 总成交笔数
	private double earningRateSlope;// 收益率系数-斜率
	private int countTradeOrders;// 总交易单数
	private int lastLossOrders;// 最大连续亏损单数
	private int lastProfitOrders;// 最大连续盈利单数
	private int maxHoldNum;// 最大持有仓位数
	private double maxProfit; // 单笔最大盈利额
	private long countHoldTime;// 总持有时间
	private double maxLoss;// 回测统计参数-单笔最大亏损额
	private double holdCycleDivideTradeTime;// 交易频率缺口分段-持有周期/交易耗时
	private long maxHoldTime;// 最长持有时间
	private double maxUsedFund;// 最大使用资金
	private double maxEquity;// 最大权益
	private double initFund;// 初始资金
	private double minEquity;// 最小权益
	private int profitTimes;// 盈利次数
	private int lossTimes;// 亏损次数
	private double countProfitRate;// 总收益率
	private double sumProfitRate;// 复利率
	private long maxShortPositionCycle;// 回测统计参数-耗时最长持仓周期（s）
	private long countAirHoldTime;// 总空仓持有时间
	private long countProfitCycle;// 总盈利周期
	private long countLossCycle;// 总亏损周期
	private HisStrategy strategy; // 历史回测策略对象

	public String getId() {
		return id;
	}

	/**
	 * Any string is accepted, null included; no format is enforced on the key.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public double getCountLoss() {
		return countLoss;
	}

	/**
	 * Profit and loss totals are stored exactly as passed. None of the per-order counts or rates
	 * is derived from them.
	 */
	public void setCountLoss(double countLoss) {
		this.countLoss = countLoss;
	}

	public int getLossOrders() {
		return lossOrders;
	}

	public void setLossOrders(int lossOrders) {
		this.lossOrders = lossOrders;
	}

	public double getProfitLossStandardDeviation() {
		return profitLossStandardDeviation;
	}

	public void setProfitLossStandardDeviation(double profitLossStandardDeviation) {
		this.profitLossStandardDeviation = profitLossStandardDeviation;
	}

	public double getCountProfit() {
		return countProfit;
	}

	public void setCountProfit(double countProfit) {
		this.countProfit = countProfit;
	}

	public int getProfitOrders() {
		return profitOrders;
	}

	public void setProfitOrders(int profitOrders) {
		this.profitOrders = profitOrders;
	}

	public double getMaxBack() {
		return maxBack;
	}

	public void setMaxBack(double maxBack) {
		this.maxBack = maxBack;
	}

	public double getMaxBackBalance() {
		return maxBackBalance;
	}

	public void setMaxBackBalance(double maxBackBalance) {
		this.maxBackBalance = maxBackBalance;
	}

	public double getCountTradeFee() {
		return countTradeFee;
	}

	public void setCountTradeFee(double countTradeFee) {
		this.countTradeFee = countTradeFee;
	}

	public int getCountTradeHands() {
		return countTradeHands;
	}

	public void setCountTradeHands(int countTradeHands) {
		this.countTradeHands = countTradeHands;
	}

	public Date getMaxBackTime() {
		return maxBackTime;
	}

	/**
	 * The Date is stored by reference, so later changes to the caller's Date object show through
	 * here; setMaxBackBalanceTime behaves the same way.
	 */
	public void setMaxBackTime(Date maxBackTime) {
		this.maxBackTime = maxBackTime;
	}

	public int getFairTimes() {
		return fairTimes;
	}

	public void setFairTimes(int fairTimes) {
		this.fairTimes = fairTimes;
	}

	public Date getMaxBackBalanceTime() {
		return maxBackBalanceTime;
	}

	public void setMaxBackBalanceTime(Date maxBackBalanceTime) {
		this.maxBackBalanceTime = maxBackBalanceTime;
	}

	public double getMaxBackPerOrder() {
		return maxBackPerOrder;
	}

	public void setMaxBackPerOrder(double maxBackPerOrder) {
		this.maxBackPerOrder = maxBackPerOrder;
	}

	public double getEarningRateIntercept() {
		return earningRateIntercept;
	}

	public void setEarningRateIntercept(double earningRateIntercept) {
		this.earningRateIntercept = earningRateIntercept;
	}

	public double getCountTurnOver() {
		return countTurnOver;
	}

	public void setCountTurnOver(double countTurnOver) {
		this.countTurnOver = countTurnOver;
	}

	public int getCountTradeStrokeCount() {
		return countTradeStrokeCount;
	}

	public void setCountTradeStrokeCount(int countTradeStrokeCount) {
		this.countTradeStrokeCount = countTradeStrokeCount;
	}

	public double getEarningRateSlope() {
		return earningRateSlope;
	}

	public void setEarningRateSlope(double earningRateSlope) {
		this.earningRateSlope = earningRateSlope;
	}

	public int getCountTradeOrders() {
		return countTradeOrders;
	}

	/**
	 * Order, hand and stroke counts are ints with no relation kept among them. For example,
	 * countTradeOrders is not checked against profitOrders plus lossOrders.
	 */
	public void setCountTradeOrders(int countTradeOrders) {
		this.countTradeOrders = countTradeOrders;
	}

	public int getLastLossOrders() {
		return lastLossOrders;
	}

	public void setLastLossOrders(int lastLossOrders) {
		this.lastLossOrders = lastLossOrders;
	}

	public int getLastProfitOrders() {
		return lastProfitOrders;
	}

	public void setLastProfitOrders(int lastProfitOrders) {
		this.lastProfitOrders = lastProfitOrders;
	}

	public int getMaxHoldNum() {
		return maxHoldNum;
	}

	public void setMaxHoldNum(int maxHoldNum) {
		this.maxHoldNum = maxHoldNum;
	}

	public double getMaxProfit() {
		return maxProfit;
	}

	public void setMaxProfit(double maxProfit) {
		this.maxProfit = maxProfit;
	}

	public long getCountHoldTime() {
		return countHoldTime;
	}

	/**
	 * Hold times and cycles are longs stored as given. Only the maxShortPositionCycle field
	 * comment names a unit (seconds).
	 */
	public void setCountHoldTime(long countHoldTime) {
		this.countHoldTime = countHoldTime;
	}

	public double getMaxLoss() {
		return maxLoss;
	}

	public void setMaxLoss(double maxLoss) {
		this.maxLoss = maxLoss;
	}

	public double getHoldCycleDivideTradeTime() {
		return holdCycleDivideTradeTime;
	}

	public void setHoldCycleDivideTradeTime(double holdCycleDivideTradeTime) {
		this.holdCycleDivideTradeTime = holdCycleDivideTradeTime;
	}

	public long getMaxHoldTime() {
		return maxHoldTime;
	}

	public void setMaxHoldTime(long maxHoldTime) {
		this.maxHoldTime = maxHoldTime;
	}

	public double getMaxUsedFund() {
		return maxUsedFund;
	}

	public void setMaxUsedFund(double maxUsedFund) {
		this.maxUsedFund = maxUsedFund;
	}

	public double getMaxEquity() {
		return maxEquity;
	}

	public void setMaxEquity(double maxEquity) {
		this.maxEquity = maxEquity;
	}

	/**
	 * Reads 0.0 until set, unlike Fund, where initFund defaults to 100000.
	 */
	public double getInitFund() {
		return initFund;
	}

	public void setInitFund(double initFund) {
		this.initFund = initFund;
	}

	public double getMinEquity() {
		return minEquity;
	}

	public void setMinEquity(double minEquity) {
		this.minEquity = minEquity;
	}

	public int getProfitTimes() {
		return profitTimes;
	}

	/**
	 * profitTimes and profitOrders are separate fields with nothing tying them together, and so
	 * are lossTimes and lossOrders.
	 */
	public void setProfitTimes(int profitTimes) {
		this.profitTimes = profitTimes;
	}

	public int getLossTimes() {
		return lossTimes;
	}

	public void setLossTimes(int lossTimes) {
		this.lossTimes = lossTimes;
	}

	/**
	 * Not recomputed from countProfit and initFund; it holds whatever was last set, independent of
	 * sumProfitRate.
	 */
	public double getCountProfitRate() {
		return countProfitRate;
	}

	public void setCountProfitRate(double countProfitRate) {
		this.countProfitRate = countProfitRate;
	}

	public long getMaxShortPositionCycle() {
		return maxShortPositionCycle;
	}

	public void setMaxShortPositionCycle(long maxShortPositionCycle) {
		this.maxShortPositionCycle = maxShortPositionCycle;
	}

	public long getCountAirHoldTime() {
		return countAirHoldTime;
	}

	public void setCountAirHoldTime(long countAirHoldTime) {
		this.countAirHoldTime = countAirHoldTime;
	}

	public long getCountProfitCycle() {
		return countProfitCycle;
	}

	/**
	 * No relation among profit cycle, loss cycle and air-hold time is enforced; each is stored as
	 * given.
	 */
	public void setCountProfitCycle(long countProfitCycle) {
		this.countProfitCycle = countProfitCycle;
	}

	public long getCountLossCycle() {
		return countLossCycle;
	}

	public void setCountLossCycle(long countLossCycle) {
		this.countLossCycle = countLossCycle;
	}

	public HisStrategy getStrategy() {
		return strategy;
	}

	/**
	 * Stores the reference only. toString includes this strategy's own string form, so the
	 * strategy's toString runs whenever this object is printed.
	 */
	public void setStrategy(HisStrategy strategy) {
		this.strategy = strategy;
	}

	public double getSumProfitRate() {
		return sumProfitRate;
	}

	public void setSumProfitRate(double sumProfitRate) {
		this.sumProfitRate = sumProfitRate;
	}

	/**
	 * Lists all 40 fields in alphabetical order rather than declaration order. On a new instance
	 * it begins "HisAnalysisResult [countAirHoldTime=0, countHoldTime=0, countLoss=0.0". A null
	 * id, date or strategy prints as "null" through string concatenation.
	 */
	@Override
	public String toString() {
		return "HisAnalysisResult [countAirHoldTime=" + countAirHoldTime
				+ ", countHoldTime=" + countHoldTime + ", countLoss="
				+ countLoss + ", countLossCycle=" + countLossCycle
				+ ", countProfit=" + countProfit + ", countProfitCycle="
				+ countProfitCycle + ", countProfitRate=" + countProfitRate
				+ ", countTradeFee=" + countTradeFee + ", countTradeHands="
				+ countTradeHands + ", countTradeOrders=" + countTradeOrders
				+ ", countTradeStrokeCount=" + countTradeStrokeCount
				+ ", countTurnOver=" + countTurnOver
				+ ", earningRateIntercept=" + earningRateIntercept
				+ ", earningRateSlope=" + earningRateSlope + ", fairTimes="
				+ fairTimes + ", holdCycleDivideTradeTime="
				+ holdCycleDivideTradeTime + ", id=" + id + ", initFund="
				+ initFund + ", lastLossOrders=" + lastLossOrders
				+ ", lastProfitOrders=" + lastProfitOrders + ", lossOrders="
				+ lossOrders + ", lossTimes=" + lossTimes + ", maxBack="
				+ maxBack + ", maxBackBalance=" + maxBackBalance
				+ ", maxBackBalanceTime=" + maxBackBalanceTime
				+ ", maxBackPerOrder=" + maxBackPerOrder + ", maxBackTime="
				+ maxBackTime + ", maxEquity=" + maxEquity + ", maxHoldNum="
				+ maxHoldNum + ", maxHoldTime=" + maxHoldTime + ", maxLoss="
				+ maxLoss + ", maxProfit=" + maxProfit
				+ ", maxShortPositionCycle=" + maxShortPositionCycle
				+ ", maxUsedFund=" + maxUsedFund + ", minEquity=" + minEquity
				+ ", profitLossStandardDeviation="
				+ profitLossStandardDeviation + ", profitOrders="
				+ profitOrders + ", profitTimes=" + profitTimes + ", strategy="
				+ strategy + ", sumProfitRate=" + sumProfitRate + "]";
	}

}
