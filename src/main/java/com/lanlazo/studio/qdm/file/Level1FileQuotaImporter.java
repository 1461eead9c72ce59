/*
 * Parses level-1 lines whose comma-separated fields begin with quote date, contract code and trade
 * time, turning each accepted line into a best quota. The quota carries the market time from
 * TimeUtil, the price from field 3, the volume from field 8 and the position from field 9.
 */
package com.lanlazo.studio.qdm.file;

import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.TimeUtil;
import com.lanlazo.studio.qdm.FileImportHistory;
import com.lanlazo.studio.qdm.QuotaLoaderHandler;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件行情导入器普通行情(level1)适配器。
 */
public class Level1FileQuotaImporter extends FileQuotaImporter {
	private static Log log = LogFactory.getLog(Level1FileQuotaImporter.class);

	public Level1FileQuotaImporter(File source, int currentIndex, QuotaLoaderHandler handler, FileImportHistory importHistory, String qdwRoot) {
		super(source, currentIndex, handler, importHistory, qdwRoot);
	}

	/**
	 * @param line [0]行情日期,[1]合约代码,[2]交易时间,[3]最新价,[4]最新量,[5]成交类型,[6]均价,[7]加权均价,[8]成交量,[9]持仓量,[10]持仓变化,[11]开仓量,[12]平仓量
	 */
	@Override
	protected SimpleQuota updateSimpleQuota(SimpleQuota q, String line) throws Exception {
		// Lines with fewer than 14 fields are rejected, and doImport skips them.
		List<String> items = StringUtil.split(line, ",");
		if (items.size() < 14) {
			throw new IllegalArgumentException("行情文件数据不合法:" + line);
		}

		String quoteDate = items.get(0);
		String contractCode = items.get(1);
		String tradeTime = items.get(2);

		q.best = true;
		q.contractCode = contractCode;

		// 老的数据没有毫秒部分,补齐为如09:30:00.000
		String types = tradeTime;
		if (!tradeTime.contains(".")) {
			types += ".000";
		}

		Date date = StringUtil.string2date(quoteDate + " " + types, "yyyyMMdd HH:mm:ss.SSS");
		if (date == null) {
			throw new IllegalArgumentException("日期转换失败:" + quoteDate + " " + types);
		}
		// The exception below makes doImport skip the line; the check uses the raw date, before
		// the market-time change.
		Time tick = new Time(date);
		// 时间值落在该区间内的行情视为垃圾行情，丢弃
		if (28800000L < tick.getTime() && 46800000L > tick.getTime()) {
			throw new Exception("过滤垃圾行情");
		}

		Date marketDate = TimeUtil.changeMarketTime(date);
		q.date = marketDate;
		// The day is the quote date text read as a number, not derived from the market time.
		q.ymd = Integer.valueOf(quoteDate);
		// The quote date text becomes the market time in milliseconds and the trade time is
		// removed with its comma; replace acts on every occurrence, so matching text elsewhere in
		// the line changes too.
		q.currentLine = line.replace(quoteDate, String.valueOf(marketDate.getTime())).replace(tradeTime + ",", "");
		q.latestPrice = Double.parseDouble(items.get(3));
		// Volume and position are parsed as doubles and truncated, so 12.7 becomes 12.
		q.vol = Double.valueOf(items.get(8)).intValue();
		q.pos = Double.valueOf(items.get(9)).intValue();

		return q;
	}

	@Override
	protected MDLevel quotaLevel() {
		return MDLevel.LEVEL1;
	}

}
