/*
 * A point on the cumulative profit curve: the profit inherited from ProfitPoint, plus its x-axis
 * sequence number, the market time and a key linking it to a trade detail.
 */
package com.lanlazo.studio.history.entity;

import java.util.Date;

/**
 * 累计盈亏Point
 * 
 *
 */
public class TotalProfitPoint extends ProfitPoint {
	protected int no;// 序号(资金曲线的横坐标)
	protected Date marketDate;// 行情时间
	protected String dealDetailKey;// 交易细节主键

	/**
	 * Leaves no at 0 and the date and key null, for callers that fill fields through setters.
	 */
	public TotalProfitPoint() {

	}

	public TotalProfitPoint(int no, double profit, Date marketDate) {
		super(profit);
		this.no = no;
		this.marketDate = marketDate;
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public Date getMarketDate() {
		return marketDate;
	}

	public void setMarketDate(Date marketDate) {
		this.marketDate = marketDate;
	}

	public String getDealDetailKey() {
		return dealDetailKey;
	}

	public void setDealDetailKey(String dealDetailKey) {
		this.dealDetailKey = dealDetailKey;
	}

	@Override
	public String toString() {
		// Omits dealDetailKey, so two points that differ only in that key print the same.
		return "TotalProfitPoint [no=" + no + ", profit=" + profit + ", marketDate=" + marketDate + "]";
	}

}
