/*
 * Parses level-2 lines made of semicolon-separated pieces: a one-letter type first,
 * comma-separated fields second, and a timestamp in seconds last. Types b and e give best quotas
 * with their own contract. Type c reuses the contract of the latest b or e line, and f, g and h
 * take their first field as the contract. Types a and d and any other type are rejected, so
 * doImport skips them. Because lastContractCode persists, the order of lines matters across every
 * call on one instance.
 */
package com.lanlazo.studio.qdm.file;

import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.TimeUtil;
import com.lanlazo.studio.exception.ContractCodeNotFoundException;
import com.lanlazo.studio.qdm.FileImportHistory;
import com.lanlazo.studio.qdm.QuotaLoaderHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件行情导入器简单行情(level2)适配器
 */
public class Level2FileQuotaImporter extends FileQuotaImporter {
	private static Log log = LogFactory.getLog(Level2FileQuotaImporter.class);

	public Level2FileQuotaImporter(File source, int currentIndex, QuotaLoaderHandler handler, FileImportHistory importHistory, String qdwRoot) {
		super(source, currentIndex, handler, importHistory, qdwRoot);
	}

	/**
	 * Contract of the latest b or e line, kept across calls so c lines can use it; null until one
	 * is seen.
	 */
	private String lastContractCode;

	@Override
	protected SimpleQuota updateSimpleQuota(SimpleQuota q, String line) throws Exception {
		// Lines are copied out unchanged. The type is the text before the first semicolon, so a
		// line without one throws and is skipped.
		q.currentLine = line;

		// 筛选行情类型:
		String lineType = line.substring(0, line.indexOf(";"));

		// 获取时间（最后一段，单位为秒），并先过滤垃圾行情
		List<String> pieces = StringUtil.split(line, ";");
		String lastPiece = pieces.get(pieces.size() - 1);
		// Seconds with an optional fraction become milliseconds, so 1.5 becomes 1500.
		Timestamp date = new Timestamp((long) (Double.parseDouble(lastPiece) * 1000));
		// This filter runs before the type check, so it applies to every line type.
		Time tick = new Time(date);
		if (28800000L < tick.getTime() && 46800000L > tick.getTime()) {
			throw new Exception("过滤垃圾行情");
		}

		// 转换时间字段值为自定义时间
		Date marketDate = TimeUtil.changeMarketTime(date);
		q.date = marketDate;
		// The day comes from the raw timestamp, while the stored date is the converted market
		// time.
		q.ymd = StringUtil.date2yyyyMMddInt(date);

		// a:交易标的静态基本信息行情--过滤
		// b:交易标的时时信息行情
		// c:集合竞价行情
		// d:收盘时间行情
		// e:快速行情
		// f:指数行情
		// g:UP降雷行情
		// h:DOWN降雷行情
		if ("a".equals(lineType)) {
			// The exception serves only to reject the line; doImport logs it and moves on.
			throw new ContractCodeNotFoundException(line);
		}
		else if ("b".equals(lineType)) {
			q.best = true;
			// In a b line the second piece gives the contract at index 1, price at 4, volume at 8
			// and position at 11.
			List<String> items = StringUtil.split(pieces.get(1), ",");
			q.contractCode = items.get(1);
			q.latestPrice = StringUtil.string2double(items.get(4));// 最新价
			q.vol = StringUtil.string2int(items.get(8));// vol
			q.pos = StringUtil.string2int(items.get(11));// pos
			lastContractCode = q.contractCode;
		}
		else if ("e".equals(lineType)) {
			q.best = true;
			// An e line sets only contract and price, the latter at index 3; volume and position
			// keep the earlier line's values because the quota is reused.
			List<String> items = StringUtil.split(pieces.get(1), ",");
			q.contractCode = items.get(1);
			q.latestPrice = StringUtil.string2double(items.get(3));// 最新价

			lastContractCode = q.contractCode;
		}
		else if ("c".equals(lineType)) {
			// Marked not best, a c line only extends the end time of the detail for the latest b
			// or e contract.
			if (lastContractCode != null) {
				q.best = false;
				q.contractCode = lastContractCode;
			}
			else {
				throw new ContractCodeNotFoundException(line);
			}
		}
		else if ("d".equals(lineType)) {
			throw new ContractCodeNotFoundException(line);
		}
		else if ("f".equals(lineType)) {
			return updateByOther(pieces, q);
		}
		else if ("g".equals(lineType)) {
			return updateByOther(pieces, q);
		}
		else if ("h".equals(lineType)) {
			return updateByOther(pieces, q);
		}
		else {
			throw new ContractCodeNotFoundException(line);
		}

		return q;
	}

	/**
	 * The contract is the first comma token of the second piece, and not best leaves prices and
	 * volumes unchanged.
	 */
	private SimpleQuota updateByOther(List<String> pieces, SimpleQuota q) {
		q.best = false;
		q.contractCode = new StringTokenizer(pieces.get(1), ",").nextToken();
		return q;
	}

	@Override
	protected MDLevel quotaLevel() {
		return MDLevel.LEVEL2;
	}

	/**
	 * Runs the parser alone over one local file and logs each quota beside its line; null
	 * constructor values are enough because updateSimpleQuota uses none of them.
	 */
	public static void main(String[] args) {
		SimpleQuota q = new SimpleQuota();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("C:/level2Quot_20120806.csv"), "GBK"));
			String line = null;
			Level2FileQuotaImporter factory = new Level2FileQuotaImporter(null, 0, null, null, null);
			while ((line = br.readLine()) != null) {
				factory.updateSimpleQuota(q, line);
				log.info(q + " --> " + line);
			}
		}
		catch (Throwable t) {
			log.error("导入失败", t);
			throw new RuntimeException(t);
		}
	}

}
