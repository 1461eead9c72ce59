package com.lanlazo.studio.qdm;

import com.lanlazo.stp.market.MDLevel;

import java.util.List;
import java.util.Map;

/**
 * 文件管理服务
 */
public interface QDService {

	/**
	 * Lists Integer-array ranges for a market data level, keyed by contract or by category.
	 */
	public Map<String, List<Integer[]>> contractRanges(MDLevel level);

	public Map<String, List<Integer[]>> categoryRanges(MDLevel level);
}
