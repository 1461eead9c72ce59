/*
 * Mutable bean describing one imported raw market-data file: its data level, start and end times,
 * path, size, modification time and import time. Every field starts null or zero until a setter
 * runs. equals is not overridden, so two records compare by identity.
 */
package com.lanlazo.studio.qdm;

import java.util.Date;
import com.lanlazo.stp.market.MDLevel;

/**
 * 文件导入历史：一个已导入的原始行情文件
 */
public class FileImportHistory {

	private String id;
	private MDLevel quotaLevel;
	private Date startTime;
	private Date endTime;
	private String filePath;
	/**
	 * Held as a long, so sizes beyond the int range fit.
	 */
	private long fileSize;
	/**
	 * Holds the file's modification time alongside its size; both are stored as given, and nothing
	 * here compares them.
	 */
	private Date fileModifyTime;
	private Date importTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public MDLevel getQuotaLevel() {
		return quotaLevel;
	}

	public void setQuotaLevel(MDLevel quotaLevel) {
		this.quotaLevel = quotaLevel;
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

	public Date getImportTime() {
		return importTime;
	}

	public void setImportTime(Date importTime) {
		this.importTime = importTime;
	}

	@Override
	public String toString() {
		// Lists all eight fields for logging.
		return "FileImportHistory[id=" + id + ", quotaLevel=" + quotaLevel + ", startTime=" + startTime + ", endTime=" + endTime + ", filePath=" + filePath + ", fileSize=" + fileSize + ", fileModifyTime=" + fileModifyTime + ", importTime=" + importTime + "]";
	}

}
