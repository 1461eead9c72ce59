/*
 * Mutable bean describing one cached data file for one contract and one trading day. It records
 * where the data came from, its time span, its open, high, low and close, start and end counts,
 * and the file on disk. Several fields have defaults, so an unset record has level LEVEL1, type
 * CONT, period "tick" and topNum -1. equals is not overridden, so records compare by identity.
 */
package com.lanlazo.studio.qdm;

import java.util.Date;
import com.lanlazo.stp.market.MDLevel;

/**
 * 行情缓存明细：一个合约一个交易日的缓存文件
 */
public class QuotaCacheDetail {

	private String id;
	private MDLevel level = MDLevel.LEVEL1;	// 数据层级
	/**
	 * type is an enum, while contractType further down is a separate plain int; the two are set
	 * independently and never reconciled here.
	 */
	private ContType type = ContType.CONT;	// 数据类型
	private String exchange;	// 交易所
	/**
	 * categoryOrg and category are two separate strings, both stored as given; nothing here
	 * derives one from the other.
	 */
	private String categoryOrg;	// 原始品种
	private String category;	// 品种
	private String contract;	// 合约
	/**
	 * Packed as year×10000 + month×100 + day, so 20141231 is 31 Dec 2014, and plain int comparison
	 * orders days correctly.
	 */
	private int dateYmd;	// 交易日，如 20141231
	/**
	 * Any other period string is stored unchanged; it is not checked.
	 */
	private String period = "tick";	// 周期
	private Date startTime;
	private Date endTime;
	/**
	 * Price extremes and open/close are plain doubles with no check that low ≤ open, close ≤ high.
	 */
	private double high;
	private double low;
	private double open;
	private double close;
	/**
	 * Each start/end pair records a count at both ends of the file's span; nothing here keeps end
	 * at or above start.
	 */
	private int startPosVol;
	private int endPosVol;
	private int startDealVol;
	private int endDealVol;
	/**
	 * Stored as given; the class does not check that the path exists or is absolute.
	 */
	private String filePath;	// 缓存文件绝对路径
	/**
	 * A long, so large files fit.
	 */
	private long fileSize;
	private Date fileModifyTime;
	private int contractType;
	/**
	 * Any value other than -1 marks ranked data; the class gives no meaning to the rank numbers
	 * themselves.
	 */
	private int topNum = -1;	// 主力排名，-1 表示非主力数据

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

	public int getDateYmd() {
		return dateYmd;
	}

	public void setDateYmd(int dateYmd) {
		this.dateYmd = dateYmd;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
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

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public double getOpen() {
		return open;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public int getStartPosVol() {
		return startPosVol;
	}

	public void setStartPosVol(int startPosVol) {
		this.startPosVol = startPosVol;
	}

	public int getEndPosVol() {
		return endPosVol;
	}

	public void setEndPosVol(int endPosVol) {
		this.endPosVol = endPosVol;
	}

	public int getStartDealVol() {
		return startDealVol;
	}

	public void setStartDealVol(int startDealVol) {
		this.startDealVol = startDealVol;
	}

	public int getEndDealVol() {
		return endDealVol;
	}

	public void setEndDealVol(int endDealVol) {
		this.endDealVol = endDealVol;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public Date getFileModifyTime() {
		return fileModifyTime;
	}

	public void setFileModifyTime(Date fileModifyTime) {
		this.fileModifyTime = fileModifyTime;
	}

	public int getContractType() {
		return contractType;
	}

	public void setContractType(int contractType) {
		this.contractType = contractType;
	}

	public int getTopNum() {
		return topNum;
	}

	public void setTopNum(int topNum) {
		this.topNum = topNum;
	}

	@Override
	public String toString() {
		// Prints every field, for logging.
		return "QuotaCacheDetail[id=" + id + ", level=" + level + ", type=" + type + ", exchange=" + exchange + ", categoryOrg=" + categoryOrg + ", category=" + category + ", contract=" + contract + ", dateYmd=" + dateYmd + ", period=" + period + ", startTime=" + startTime + ", endTime=" + endTime + ", high=" + high + ", low=" + low + ", open=" + open + ", close=" + close + ", startPosVol=" + startPosVol + ", endPosVol=" + endPosVol + ", startDealVol=" + startDealVol + ", endDealVol=" + endDealVol + ", filePath=" + filePath + ", fileSize=" + fileSize + ", fileModifyTime=" + fileModifyTime + ", contractType=" + contractType + ", topNum=" + topNum + "]";
	}

}
