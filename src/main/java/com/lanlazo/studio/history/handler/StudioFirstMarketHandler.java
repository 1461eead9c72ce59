/*
 * Handles a pipe-separated log line for a strategy's first market data. It reads field 1 as the
 * strategy id and field 3 as a yyyyMMddHHmmssSSS timestamp. It then sets that time as the cached
 * strategy's market start time and stores it.
 */
package com.lanlazo.studio.history.handler;

import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.history.entity.HisStrategy;
import com.lanlazo.studio.history.entity.StudioHisStrategyContext;

import java.util.Date;

public class StudioFirstMarketHandler extends StudioAbstractLogHandler {

	public void process(StudioHisStrategyContext context, Date marketDate, String strategyId) throws Exception {
		HisStrategy hisStrategy = context.getStrategy(strategyId);
		// Ids that are not cached, including null, are ignored.
		if (hisStrategy != null) {

			hisStrategy.setMarketStartTime(marketDate);
			// 更新行情入库时间
			this.getHisStrategyLogic().updateHisStrategyTimes(hisStrategy);
		}
	}

	@Override
	public void process(StudioHisStrategyContext context, String line, String[] lines) throws Exception {
		// The pipe is escaped because split takes a regex; a line with fewer than four fields
		// throws ArrayIndexOutOfBoundsException.
		String[] items = line.split("\\|");
		String strategyId = items[1];
		Date date = StringUtil.string2date(items[3], "yyyyMMddHHmmssSSS");

		process(context, date, strategyId);
	}
}
