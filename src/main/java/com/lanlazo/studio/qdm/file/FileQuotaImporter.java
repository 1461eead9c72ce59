/*
 * Reads one tick-data text file line by line and has a subclass parse each line into a reused
 * SimpleQuota. Each accepted line is copied into a per-day, per-contract CSV under QDW_ROOT. The
 * same lines build three kinds of metadata: a detail per day and contract, a sum per contract, and
 * a volume entry per day, category and contract. Subclasses supply only the line format through
 * updateSimpleQuota and the level through quotaLevel, and doImport drives everything else.
 * Progress goes to the handler as a percent, and the handler can stop the import. Once the file is
 * read, all writers are closed and the metadata is passed in one call to
 * QDMLogic.saveQuotaMetadatas.
 */
package com.lanlazo.studio.qdm.file;

import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.exception.CategoryNotFoundException;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.studio.qdm.ContType;
import com.lanlazo.studio.qdm.FileImportHistory;
import com.lanlazo.studio.qdm.ImportKilledException;
import com.lanlazo.studio.qdm.QDM;
import com.lanlazo.studio.qdm.QDMLogic;
import com.lanlazo.studio.qdm.QuotaCacheDetail;
import com.lanlazo.studio.qdm.QuotaCacheSum;
import com.lanlazo.studio.qdm.QuotaCacheTop;
import com.lanlazo.studio.qdm.QuotaLoaderHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 抽象文件导入器。
 * 完成了行情的一些公共处理，具体行情的格式或数据组织的处理由具体的适配器负责
 */
public abstract class FileQuotaImporter {
	private static Log log = LogFactory.getLog(FileQuotaImporter.class);
	private static final Calendar calendar = Calendar.getInstance();
	/**
	 * One QDMLogic is shared by every importer and used only to save the collected metadata at the
	 * end of doImport.
	 */
	protected static final QDMLogic logic = new QDMLogic();

	protected final File source;
	protected final int currentIndex;
	protected final QuotaLoaderHandler handler;
	protected final FileImportHistory importHistory;

	/**
	 * Root of the output tree; buildTargetFile places each detail file under it by year, month,
	 * day and level.
	 */
	protected final String QDW_ROOT;
	
	/**
	 * Last reported percent, 0 to 100, reset at the start of each doImport and passed on by
	 * notifyMiddle.
	 */
	protected int progress;

	protected FileQuotaImporter(File source, int currentIndex, QuotaLoaderHandler handler, FileImportHistory importHistory, String qdwRoot) {
		this.source = source;
		this.currentIndex = currentIndex;
		this.handler = handler;
		this.importHistory = importHistory;
		this.QDW_ROOT = qdwRoot;
	}

	/**
	 * 使用模板方法模式实现了公共处理<br>
	 * 调用了抽象方法:<br>
	 * 行情时间级别并更新SimpleQuota对象:{@link #updateSimpleQuota(SimpleQuota, String)}<br>
	 * 行情的级别:{@link #quotaLevel()}<br>
	 *
	 */
	public int doImport() throws Throwable {
		// Returns the number of distinct day-and-contract files written. A failure while reading,
		// writing or saving is logged and rethrown, while a bad single line is only logged and
		// skipped.
		long beginTime = System.currentTimeMillis();
		long fileSize = source.length();
		long current = 0;
		progress = 0;
		BufferedReader br = null;
		log.info("import start(" + fileSize + "):" + source.getAbsolutePath());

		// Insertion-ordered maps keep entries in first-seen order; details is keyed by
		// ymd_contract, sums by contract, and tops by ymd_category and then by contract.
		Map<String, DetailContext> details = new LinkedHashMap<String, DetailContext>();
		List<QuotaCacheDetail> finalDetails = new ArrayList<QuotaCacheDetail>();
		Map<String, QuotaCacheSum> sums = new LinkedHashMap<String, QuotaCacheSum>();
		Map<String, Map<String, QuotaCacheTop>> tops = new LinkedHashMap<String, Map<String, QuotaCacheTop>>();
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(source), "GBK"));
			String line = null;
			// One SimpleQuota is reused for every line, so any field a parser leaves unset keeps
			// its value from an earlier line.
			SimpleQuota q = new SimpleQuota();
			while ((line = br.readLine()) != null) {
				try {
					// Characters plus one per line break are counted against the file's byte
					// length, so the percent is an estimate: 250 counted of 1000 gives 25, and the
					// cap holds it at 100 if the count overshoots.
					current += (line.length() + 1);
					int p = (int) ((current * 100) / fileSize);
					p = Math.min(p, 100); // 为保险起见，限制最大值

					// The handler is called only when the whole percent rises, at most 100 times
					// per file. A false reply throws ImportKilledException, which passes the inner
					// catch and is logged and rethrown by the outer one.
					if (p != progress) {
						progress = p;
						if (!notifyMiddle()) {
							throw new ImportKilledException("导入被中止:" + source.getAbsolutePath());
						}
					}

					Object[] e = null;
					try {
						updateSimpleQuota(q, line);
						// e holds the contract's type, exchange, original category and category in
						// that order, as the update methods cast them.
						e = QDM.getTypeExchangeCategoryOfContract(q.contractCode);

						if (QDM.holiday(q.ymd)) {
							log.warn("节假日的数据将被忽略:" + line);
							continue;
						}
					}
					catch (Throwable t) {
						log.warn(t);
						continue;
					}

					// The start time comes from the first line that gets past parsing and the
					// holiday check.
					if (importHistory.getStartTime() == null) {
						importHistory.setStartTime(q.date);
					}

					// 保存明细
					DetailContext context = updateDetail(details, q, e);
					// 保存合计
					updateSum(sums, q, e);
					// 保存成交量TOP
					updateTop(tops, q, e);

					// 直接复制文件
					context.writer.write(q.currentLine);
					// Lines are written with CRLF endings, and the detail's size grows by the
					// rewritten line's character count plus two.
					context.writer.write("\r\n");
					context.quotaCacheDetail.setFileSize(context.quotaCacheDetail.getFileSize() + q.currentLine.length() + "\r\n".length());
				}
				catch (CategoryNotFoundException e) {
					// no record, WARN level
					log.warn(e);
				}
			}

			br.close();
			// The end time is the date the shared quota holds after the last line, which may come
			// from a line later skipped, and is null if no line ever parsed.
			importHistory.setEndTime(q.date);
			importHistory.setImportTime(new Date());

			// Taken here because details is cleared after the loop.
			int r = details.size();
			for (DetailContext context : details.values()) {
				try {
					context.writer.flush();
					context.writer.close();
					// The modification time is read after close, so it reflects the finished file.
					context.quotaCacheDetail.setFileModifyTime(new Date(context.target.lastModified()));
					finalDetails.add(context.quotaCacheDetail);
				}
				catch (Throwable t) {
					log.error("写入明细文件失败:" + context.target.getAbsolutePath(), t);
					throw t;
				}
			}
			// Clearing leaves the finally block nothing to close again; after a failure, the
			// finally block closes whatever writers are still in the map.
			details.clear();

			long endTime = System.currentTimeMillis();
			// Metadata is saved only after every detail file has closed without error.
			logic.saveQuotaMetadatas(finalDetails, sums, tops);

			log.info("import end(" + fileSize + "):" + source.getAbsolutePath() + "，耗时:" + (endTime - beginTime) / 1000 + "s");
			return r;
		}
		catch (Throwable t) {
			log.error("导入失败", t);
			throw t;
		}
		finally {
			if (br != null) {
				try {
					br.close();
				}
				catch (Throwable t) {
					//don't care
				}
			}
			for (DetailContext context : details.values()) {
				try {
					context.writer.flush();
					context.writer.close();
				}
				catch (Throwable t) {
					//don't care
				}
			}
		}
	}

	/**
	 * Finds or creates the context for the quota's day and contract. On the first line the output
	 * file is opened, open, high, low and close all take that price, and start and end volumes are
	 * equal. Later lines always move the end time, but only best lines change high, low, close and
	 * end volumes. For example, prices 10, 12, 9 give open 10, high 12, low 9, close 9.
	 */
	private DetailContext updateDetail(Map<String, DetailContext> details, SimpleQuota q, Object[] e) throws UnsupportedEncodingException,
			FileNotFoundException {
		String dKey = q.ymd + "_" + q.contractCode;
		DetailContext context = details.get(dKey);
		if (context == null) {
			context = new DetailContext();
			context.target = buildTargetFile(q.ymd + "", q.contractCode);

			QuotaCacheDetail detail = new QuotaCacheDetail();
			detail.setDateYmd(q.ymd);
			detail.setLevel(quotaLevel());
			detail.setType((ContType) e[0]);
			detail.setExchange((String) e[1]);
			detail.setCategoryOrg((String) e[2]);
			detail.setCategory((String) e[3]);
			detail.setContract(q.contractCode);
			detail.setPeriod("tick");
			detail.setStartTime(q.date);
			detail.setEndTime(q.date);
			detail.setHigh(q.latestPrice);
			detail.setLow(q.latestPrice);
			detail.setOpen(q.latestPrice);
			detail.setClose(q.latestPrice);
			detail.setStartPosVol(q.pos);
			detail.setEndPosVol(q.pos);
			detail.setStartDealVol(q.vol);
			detail.setEndDealVol(q.vol);
			detail.setFilePath(context.target.getAbsolutePath());
			detail.setContractType(Contract.valueOf(q.contractCode).getContractType().getId());
			context.quotaCacheDetail = detail;

			// Append is false, so an existing file for the same day, contract and level is
			// overwritten; output is UTF-8 though the source is read as GBK.
			context.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(context.target, false), "UTF-8"));
			details.put(dKey, context);
		}
		else {
			QuotaCacheDetail detail = context.quotaCacheDetail;
			detail.setEndTime(q.date);

			if (q.best) {
				detail.setLow(Math.min(context.quotaCacheDetail.getLow(), q.latestPrice));
				detail.setHigh(Math.max(context.quotaCacheDetail.getHigh(), q.latestPrice));
				detail.setClose(q.latestPrice);
				detail.setEndPosVol(q.pos);
				detail.setEndDealVol(q.vol);
			}
		}

		return context;
	}

	/**
	 * One sum per contract covers the whole file, and the end day is that of the latest line, so
	 * it is the last day only when the file is in time order.
	 */
	private QuotaCacheSum updateSum(Map<String, QuotaCacheSum> sums, SimpleQuota q, Object[] e) {
		QuotaCacheSum sum = sums.get(q.contractCode);
		if (sum == null) {
			sum = new QuotaCacheSum();
			sum.setLevel(quotaLevel());
			sum.setType((ContType) e[0]);
			sum.setExchange((String) e[1]);
			sum.setCategoryOrg((String) e[2]);
			sum.setCategory((String) e[3]);
			sum.setContract(q.contractCode);
			sum.setPeriod("tick");
			sum.setStartYmd(q.ymd);
			sum.setEndYmd(q.ymd);

			sums.put(q.contractCode, sum);
		}
		else {
			sum.setEndYmd(q.ymd);
		}
		return sum;
	}

	/**
	 * Groups volume entries by day and category, one per contract; each line overwrites the deal
	 * volume, whether or not it is best.
	 */
	private QuotaCacheTop updateTop(Map<String, Map<String, QuotaCacheTop>> tops, SimpleQuota q, Object[] e) {
		String topKey = q.ymd + "_" + e[3];
		Map<String, QuotaCacheTop> top = tops.get(topKey);
		if (top == null) {
			top = new LinkedHashMap<String, QuotaCacheTop>();
			tops.put(topKey, top);
		}
		QuotaCacheTop cacheTop = top.get(q.contractCode);
		if (cacheTop == null) {
			cacheTop = new QuotaCacheTop();
			cacheTop.setLevel(quotaLevel());
			cacheTop.setType((ContType) e[0]);
			cacheTop.setExchange((String) e[1]);
			cacheTop.setCategoryOrg((String) e[2]);
			cacheTop.setCategory((String) e[3]);
			cacheTop.setContract(q.contractCode);

			cacheTop.setDateYmd(q.ymd);
			cacheTop.setDealVol(q.vol);

			top.put(q.contractCode, cacheTop);
		}
		else {
			cacheTop.setDealVol(q.vol);
		}

		return cacheTop;
	}

	/**
	 * One parsed line: best marks lines allowed to move price and volume statistics, ymd is the
	 * day as a yyyyMMdd number, and currentLine is the text copied out.
	 */
	protected static class SimpleQuota {
		boolean best;
		Date date;
		int ymd;
		String contractCode;
		double latestPrice;
		int vol;
		int pos;

		String currentLine;

		@Override
		public String toString() {
			return "SimpleQuota [best=" + best + ", date=" + date + ", ymd=" + ymd + ", contractCode=" + contractCode + ", latestPrice="
					+ latestPrice + ", vol=" + vol + ", pos=" + pos + "]";
		}
	}

	/**
	 * 用于记录时间段内行情数据及相关信息
	 */
	protected static class DetailContext {
		/**
		 * One open output file with its writer and the detail it accumulates; doImport keeps one
		 * per day and contract.
		 */
		File target;
		BufferedWriter writer;
		QuotaCacheDetail quotaCacheDetail;
	}

	/**
	 * 更新SimpleQuota对象中的相关属性
	 * 
	 * @param line
	 *            行情记录
	 */
	protected abstract SimpleQuota updateSimpleQuota(SimpleQuota q, String line) throws Exception;

	/**
	 * 行情的级别
	 */
	protected abstract MDLevel quotaLevel();

	/**
	 * 中间状态的通知
	 */
	protected boolean notifyMiddle() {
		// Without a handler the import always goes on; a handler exception is logged and treated
		// as a request to stop.
		if (handler == null) {
			return true;
		}
		try {
			return handler.pgsChange(currentIndex, progress, source);
		}
		catch (Throwable t) {
			log.error(null, t);
			return false;
		}
	}

	/**
	 * ymd needs at least eight characters, split as year 0-3, month 4-5 and day 6-7. The result is
	 * QDW_ROOT/year/month/day/level/ymd_contract_tick_level_FILE.csv, and missing directories are
	 * created first.
	 */
	protected File buildTargetFile(String ymd, String contractCode) {
		String year = ymd.substring(0, 4);
		String month = ymd.substring(4, 6);
		String day = ymd.substring(6, 8);

		File dir = new File(QDW_ROOT + "/" + year + "/" + month + "/" + day + "/" + quotaLevel());
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File target = new File(dir.getAbsolutePath() + "/" + ymd + "_" + contractCode + "_" + "tick" + "_" + quotaLevel() + "_FILE" + ".csv");
		return target;
	}

	public File getSource() {
		return source;
	}

	public QuotaLoaderHandler getHandler() {
		return handler;
	}

	public int getProgress() {
		return progress;
	}

	public FileImportHistory getImportHistory() {
		return importHistory;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

}
