/*
 * Mutable record of one order: identifiers, contract, direction, open/close type, status code,
 * volumes, prices, timestamps and trading flags, plus links to a HisStrategy and a
 * HisProfitStatus. Every field is set through a setter with no validation, so callers must fill
 * whatever they later read. Date getters return the stored Date object itself, so changing a
 * returned Date changes the order.
 */
package com.lanlazo.studio.history.entity;

import java.util.Date;

public class HisOrder {

	private String orderKey;
	private String localID;
	private String accountID;
	private String orderCode;
	private String contractCode;
	/**
	 * Primitive fields such as direction, ocType, inputVol and dealVol start at 0, and price
	 * fields start at 0.0 when never set, so a zero reads the same as an unset value.
	 */
	private int direction;
	private int ocType;
	/**
	 * Stored as a String. The HisConstants order status codes such as "0" or "a" are Strings too,
	 * so compare them with equals rather than ==.
	 */
	private String status;
	private int inputVol;
	private double price;
	private int dealVol;
	private String remark;
	/**
	 * Each time exists twice: date and lastDealDate sit beside marketDate and lastDealMarketDate.
	 * The setters keep the pairs independent, so setting one does not fill its partner.
	 */
	private Date date;
	private Date marketDate;
	private Date lastDealDate;
	private Date lastDealMarketDate;
	private double dealAvgPrice;
	private String hedgeFlag;
	private String orderType;
	private String orderAttribute;
	private double stopPrice;
	private String declareFlag;
	private String orderCategory;
	
	/**
	 * References, not copies: the order shares the same HisStrategy and HisProfitStatus objects
	 * the caller passed in, so edits made through either side are seen by both.
	 */
	private HisStrategy strategy;
	private HisProfitStatus profitStatus;
	
	/**
	 * Plain String kept apart from the strategy reference; nothing here keeps the two consistent.
	 */
	private String subStrategyID;

	
	public String getOrderKey() {
		return orderKey;
	}
	public void setOrderKey(String orderKey) {
		this.orderKey = orderKey;
	}
	public String getLocalID() {
		return localID;
	}
	public void setLocalID(String localID) {
		this.localID = localID;
	}
	public String getAccountID() {
		return accountID;
	}
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	public String getOrderCode() {
		return orderCode;
	}
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	public String getContractCode() {
		return contractCode;
	}
	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	public int getOcType() {
		return ocType;
	}
	public void setOcType(int ocType) {
		this.ocType = ocType;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getInputVol() {
		return inputVol;
	}
	public void setInputVol(int inputVol) {
		this.inputVol = inputVol;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getDealVol() {
		return dealVol;
	}
	public void setDealVol(int dealVol) {
		this.dealVol = dealVol;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Date getLastDealDate() {
		return lastDealDate;
	}
	public void setLastDealDate(Date lastDealDate) {
		this.lastDealDate = lastDealDate;
	}
	public double getDealAvgPrice() {
		return dealAvgPrice;
	}
	public void setDealAvgPrice(double dealAvgPrice) {
		this.dealAvgPrice = dealAvgPrice;
	}
	public HisStrategy getStrategy() {
		return strategy;
	}
	public void setStrategy(HisStrategy strategy) {
		this.strategy = strategy;
	}
	public HisProfitStatus getProfitStatus() {
		return profitStatus;
	}
	public void setProfitStatus(HisProfitStatus profitStatus) {
		this.profitStatus = profitStatus;
	}
	public Date getMarketDate() {
		return marketDate;
	}
	public void setMarketDate(Date marketDate) {
		this.marketDate = marketDate;
	}
	public String getHedgeFlag() {
		return hedgeFlag;
	}
	public void setHedgeFlag(String hedgeFlag) {
		this.hedgeFlag = hedgeFlag;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getOrderAttribute() {
		return orderAttribute;
	}
	public void setOrderAttribute(String orderAttribute) {
		this.orderAttribute = orderAttribute;
	}
	public double getStopPrice() {
		return stopPrice;
	}
	public void setStopPrice(double stopPrice) {
		this.stopPrice = stopPrice;
	}
	public String getDeclareFlag() {
		return declareFlag;
	}
	public void setDeclareFlag(String declareFlag) {
		this.declareFlag = declareFlag;
	}
	public String getOrderCategory() {
		return orderCategory;
	}
	public void setOrderCategory(String orderCategory) {
		this.orderCategory = orderCategory;
	}
	public Date getLastDealMarketDate() {
		return lastDealMarketDate;
	}
	public void setLastDealMarketDate(Date lastDealMarketDate) {
		this.lastDealMarketDate = lastDealMarketDate;
	}
	public String getSubStrategyID() {
		return subStrategyID;
	}
	public void setSubStrategyID(String subStrategyID) {
		this.subStrategyID = subStrategyID;
	}


	
}
