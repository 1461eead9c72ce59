/*
 * Holds the summary statistics of one strategy run as a mutable bean, with one getter and one
 * setter per field and no logic of its own. Nothing here computes, checks or links values, so
 * callers fill every field and keep them consistent. The class is annotated deprecated, so the
 * compiler warns wherever it is used.
 */
package com.lanlazo.studio.history.entity;

import java.util.Date;

/**
 * 策略运算结果
 * 
 *
 */
@Deprecated
public class SimAnalysisResult {
	/**
	 * The only String field; like the two Date fields it stays null until set, while every numeric
	 * field starts at zero.
	 */
	private String id;// id

	private double countLoss;// 总亏损
	private double profitLossStandardDeviation;// 盈亏标准差
	private double countProfit;// 总利润
	private double maxBack;// 最大回撤(金额)
	private double maxBackBalance;// 最大回撤(结存)
	private double countTradeFee;// 总交易手续费
	/**
	 * The getter and setter pass this Date reference through unchanged, so a caller that mutates
	 * the returned or supplied Date also changes the value held here.
	 */
	private Date maxBackTime;// 最大回撤出现的时间
	private double earningRateIntercept;// 获利率截距
	/**
	 * Declared double although it counts lots, so fractional lot totals can be stored.
	 */
	private double countTurnOver;// 总成交量(以手为计量单位)
	private double earningRateSlope;// 获利率斜率
	/**
	 * The counters in this block are plain ints, and the setters accept any value, including
	 * negatives.
	 */
	private int countTradeOrders;// 成交次数
	private int lastLossOrders;// 最大亏损交易单数
	private int lastProfitOrders;// 最大获利交易单数
	private int maxHoldNum;// 最大持仓量(手)
	private double maxProfit;// 最大获利(金额)
	private double maxLoss;// 最大亏损(金额)
	private double maxUsedFund;// 最大使用资金量
	private double maxEquity;// 最大权益
	private double initFund;// 初始资金
	private double minEquity;// 最小权益
	private int profitTimes;// 获利次数
	private int lossTimes;// 亏损次数
	/**
	 * The period and time totals here are longs; the field comment gives minutes as the unit for
	 * the held-flat time.
	 */
	private long maxShortPositionCycle;// 最大平仓周期
	private long countAirHoldTime;// 总持空仓时间(以分钟为单位)
	/**
	 * Stored as a long, so only whole numbers can be held; a computed rate must be converted by
	 * the caller before it is set.
	 */
	private long sumProfitRate;// 总收益率

	private double maxRise;// 最大升幅
	/**
	 * Null until set, the same as maxBackTime; toString then prints the word null for it.
	 */
	private Date maxRiseTime;// 最大升幅出现时间
	private double maxRiseBalance;// 最大升幅时实际权益

	private int fairTimes;// 不亏不赚交易次数

	/**
	 * backNum and countBackMoney are set independently, so no average drawdown is kept; callers
	 * divide them themselves and must handle backNum being zero.
	 */
	private int backNum;// 回撤次数
	private double countBackMoney;// 累积回撤金额

	/**
	 * Both Sharpe fields are stored as given; neither is derived from the other or from the profit
	 * fields.
	 */
	private double sharpeRatio;// 夏普比率
	private double annualizedSharpeRatio;// 年化夏普比率

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getCountLoss() {
		return countLoss;
	}

	public void setCountLoss(double countLoss) {
		this.countLoss = countLoss;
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

	/**
	 * Returns the held Date itself, not a copy.
	 */
	public Date getMaxBackTime() {
		return maxBackTime;
	}

	/**
	 * Stores the caller's Date object directly, so later changes to it show through
	 * getMaxBackTime.
	 */
	public void setMaxBackTime(Date maxBackTime) {
		this.maxBackTime = maxBackTime;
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

	public double getEarningRateSlope() {
		return earningRateSlope;
	}

	public void setEarningRateSlope(double earningRateSlope) {
		this.earningRateSlope = earningRateSlope;
	}

	public int getCountTradeOrders() {
		return countTradeOrders;
	}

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

	public double getMaxLoss() {
		return maxLoss;
	}

	public void setMaxLoss(double maxLoss) {
		this.maxLoss = maxLoss;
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

	public void setProfitTimes(int profitTimes) {
		this.profitTimes = profitTimes;
	}

	public int getLossTimes() {
		return lossTimes;
	}

	public void setLossTimes(int lossTimes) {
		this.lossTimes = lossTimes;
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

	public long getSumProfitRate() {
		return sumProfitRate;
	}

	public void setSumProfitRate(long sumProfitRate) {
		this.sumProfitRate = sumProfitRate;
	}

	public double getMaxRise() {
		return maxRise;
	}

	public void setMaxRise(double maxRise) {
		this.maxRise = maxRise;
	}

	/**
	 * Like getMaxBackTime, returns the held reference rather than a copy.
	 */
	public Date getMaxRiseTime() {
		return maxRiseTime;
	}

	/**
	 * Stores the caller's Date object directly.
	 */
	public void setMaxRiseTime(Date maxRiseTime) {
		this.maxRiseTime = maxRiseTime;
	}

	public double getMaxRiseBalance() {
		return maxRiseBalance;
	}

	public void setMaxRiseBalance(double maxRiseBalance) {
		this.maxRiseBalance = maxRiseBalance;
	}

	public int getFairTimes() {
		return fairTimes;
	}

	public void setFairTimes(int fairTimes) {
		this.fairTimes = fairTimes;
	}

	public int getBackNum() {
		return backNum;
	}

	public void setBackNum(int backNum) {
		this.backNum = backNum;
	}

	public double getCountBackMoney() {
		return countBackMoney;
	}

	public void setCountBackMoney(double countBackMoney) {
		this.countBackMoney = countBackMoney;
	}

	public double getSharpeRatio() {
		return sharpeRatio;
	}

	public void setSharpeRatio(double sharpeRatio) {
		this.sharpeRatio = sharpeRatio;
	}

	public double getAnnualizedSharpeRatio() {
		return annualizedSharpeRatio;
	}

	public void setAnnualizedSharpeRatio(double annualizedSharpeRatio) {
		this.annualizedSharpeRatio = annualizedSharpeRatio;
	}

	/**
	 * Covers all 34 fields in alphabetical order, so a new field should be added at its
	 * alphabetical place. For a freshly built object it prints id=null, doubles as 0.0 and ints
	 * and longs as 0. The class overrides only toString, so equality stays Object identity.
	 */
	@Override
	public String toString() {
		return "SimAnalysisResult [annualizedSharpeRatio=" + annualizedSharpeRatio + ", backNum=" + backNum
				+ ", countAirHoldTime=" + countAirHoldTime + ", countBackMoney=" + countBackMoney + ", countLoss="
				+ countLoss + ", countProfit=" + countProfit + ", countTradeFee=" + countTradeFee
				+ ", countTradeOrders=" + countTradeOrders + ", countTurnOver=" + countTurnOver
				+ ", earningRateIntercept=" + earningRateIntercept + ", earningRateSlope=" + earningRateSlope
				+ ", fairTimes=" + fairTimes + ", id=" + id + ", initFund=" + initFund + ", lastLossOrders="
				+ lastLossOrders + ", lastProfitOrders=" + lastProfitOrders + ", lossTimes=" + lossTimes + ", maxBack="
				+ maxBack + ", maxBackBalance=" + maxBackBalance + ", maxBackTime=" + maxBackTime + ", maxEquity="
				+ maxEquity + ", maxHoldNum=" + maxHoldNum + ", maxLoss=" + maxLoss + ", maxProfit=" + maxProfit
				+ ", maxRise=" + maxRise + ", maxRiseBalance=" + maxRiseBalance + ", maxRiseTime=" + maxRiseTime
				+ ", maxShortPositionCycle=" + maxShortPositionCycle + ", maxUsedFund=" + maxUsedFund + ", minEquity="
				+ minEquity + ", profitLossStandardDeviation=" + profitLossStandardDeviation + ", profitTimes="
				+ profitTimes + ", sharpeRatio=" + sharpeRatio + ", sumProfitRate=" + sumProfitRate + "]";
	}

}
