package com.lanlazo.studio.qdm;

import com.lanlazo.stp.entity.Date;

/**
 * 逐行行情数据处理句柄
 */
public interface QDMPHandler extends QDMHandler {

	/**
	 * 逐行读取，顺序严格按照行情发生时间
	 * 
	 * @param line
	 *            原始数据
	 * @param qcd
	 *            Quota Cache Detail
	 * @param percent
	 *            进度
	 * @param time
	 *            发生时间
	 * @throws Throwable
	 */
	public boolean line(String line, QuotaCacheDetail qcd, int percent, com.lanlazo.stp.entity.Date time) throws Throwable;
}
