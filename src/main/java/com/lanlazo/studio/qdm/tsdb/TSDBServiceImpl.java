/*
 * Wraps one TSDB connection for the quote data manager. It reports which contracts and categories
 * have stored date ranges, works out which single-day sampling ranges still need importing, and
 * streams those ranges into importers. filterExists checks each requested day against the cache
 * record from QDMLogic and keeps a day when there is no record, no file, or checkReload finds the
 * file incomplete. load sorts the chosen ranges by start date and calls tsdb.loadTickBySampling
 * for each one, with a TickImpl set as the TSDB handler. Range maps are memoised per level and
 * calendar day, and the top-contract results of filterExists are kept for getTopContractMap.
 */
package com.lanlazo.studio.qdm.tsdb;

import com.lanlazo.mds.tsdb.QuotaRange;
import com.lanlazo.mds.tsdb.QuotaTop;
import com.lanlazo.mds.tsdb.TSDB;
import com.lanlazo.mds.tsdb.TSDBFactory;
import com.lanlazo.mds.tsdb.TSDBSamplingParam;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.stp.util.FileUtil;
import com.lanlazo.stp.util.Scheduler;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.TradingUtil;
import com.lanlazo.studio.qdm.QDM;
import com.lanlazo.studio.qdm.QDMLogic;
import com.lanlazo.studio.qdm.QuotaLoaderHandler;
import com.lanlazo.studio.util.CgyUtilImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TSDBServiceImpl implements TSDBService {

	static {
		// Runs once, when the class is first loaded, so all instances share a single keep-alive
		// task. It first runs at once and then runs with a 10 second delay between runs.
		Scheduler.scheduleWithFixedDelay(new TSDBKeepAliveMonitor(), 0L, 10L, TimeUnit.SECONDS);
	}

	private QDMLogic qdmLogic = new QDMLogic();

	String host;
	int port;
	private TSDB tsdb;
	/**
	 * Filled by filterExists with the top contracts found for each virtual contract code. Each
	 * call overwrites the entries for the codes it sees, and getTopContractMap hands out this live
	 * map.
	 */
	private Map<String, Set<QuotaTop>> topContractMap = new HashMap<>();

	/**
	 * Keyed by buildKey (level plus today's date), so a cached map stops being used once the date
	 * changes. Nothing in this class evicts entries except release, which drops the whole map.
	 */
	private Map<String, Map<String, List<Integer[]>>> contractRangesCache = new HashMap<>();
	private Map<String, Map<String, List<Integer[]>>> categoryRangesCache = new HashMap<>();

	public TSDBServiceImpl(String host, int port) {
		this.host = host;
		this.port = port;
		this.tsdb = TSDBFactory.getTSDB(host, port);
	}

	@Override
	public Map<String, List<Integer[]>> contractRanges(MDLevel level) {
		String key = buildKey(level);
		Map<String, List<Integer[]>> contractRanges = contractRangesCache.get(key);
		if (contractRanges == null) {
			contractRanges = buildRangeMap(tsdb.queryContractRanges(level, true));
			// Only non-empty results are cached. An empty answer is queried again on the next call
			// instead of being remembered for the rest of the day.
			if (contractRanges.size() > 0) {
				contractRangesCache.put(key, contractRanges);
			}
		}
		return contractRanges;
	}

	@Override
	public Map<String, List<Integer[]>> categoryRanges(MDLevel level) {
		String key = buildKey(level);
		Map<String, List<Integer[]>> categoryRanges = categoryRangesCache.get(key);
		if (categoryRanges == null) {
			categoryRanges = buildRangeMap(tsdb.queryCategoryRanges(level, true));
			if (categoryRanges.size() > 0) {
				categoryRangesCache.put(key, categoryRanges);
			}
		}
		return categoryRanges;
	}

	@Override
	public void load(QuotaLoaderHandler handler, List<QuotaRange> list) throws Throwable {
		// Returning before onBegin means an empty request gives the handler neither onBegin nor
		// onEnd.
		if(list.isEmpty()) {
			return;
		}
		
		if (handler != null)
			handler.onBegin();

		// Sorts the caller's list in place. Ranges with equal start dates compare as 0, and
		// Collections.sort is stable, so they keep their input order.
		Collections.sort(list, new Comparator<QuotaRange>() {

			@Override
			public int compare(QuotaRange o1, QuotaRange o2) {
				if (o1.getStartYmd() > o2.getStartYmd()) {
					return 1;
				} else if (o1.getStartYmd() < o2.getStartYmd()) {
					return -1;
				} else {
					return 0;
				}
			}
		});

		// Each load call gets a fresh TickImpl with an empty importer cache. It must be installed
		// before loadTickBySampling, because ticks are delivered through it.
		TickImpl tick = new TickImpl(handler);
		tsdb.setHandler(tick);

		if (handler instanceof QuotaLoaderProgress) {
			CgyUtilImpl categoryUtil = new CgyUtilImpl();
			int hourSum = 0;

			// The progress maximum is counted in trading hours per range, each rounded up. For
			// example, 5400 trading seconds is 1.5 hours, which counts as 2.
			for (QuotaRange quotaRange : list) {
				hourSum += (int) Math
						.ceil(categoryUtil.getTradingSeconds(quotaRange.getContract(), quotaRange.getStartYmd(), quotaRange.getEndYmd())
								/ 3600d);
			}

			((QuotaLoaderProgress) handler).setTotalMaximum(hourSum);
		}

		// Ranges load one after another in sorted order. A Throwable from the TSDB propagates out
		// of this method and skips onEnd.
		for (QuotaRange quotaRange : list) {
			tsdb.loadTickBySampling(quotaRange.getLevel(), quotaRange.getContract(), quotaRange.getPeriod(), quotaRange.getStartYmd(),
					quotaRange.getEndYmd(), quotaRange.getNo());
		}

		if (handler != null)
			handler.onEnd();
	}

	/**
	 * 此方法已过时
	 */
	@Deprecated
	@Override
	public void load(QuotaLoaderHandler handler, MDLevel level, int startYmd, int endYmd, Set<TSDBSamplingParam> params) throws Throwable {

		if (handler != null)
			handler.onBegin();

		// Same flow as the list-based load, but with no sorting and no progress total. Every param
		// uses the one level and date span given.
		TickImpl tick = new TickImpl(handler);
		tsdb.setHandler(tick);

		int i = 0;
		for (TSDBSamplingParam param : params) {
			tsdb.loadTickBySampling(level, param.getContract(), param.getPeriod(), startYmd, endYmd, param.getNo());
		}

		if (handler != null)
			handler.onEnd();
	}

	/**
	 * 
	 * 过滤掉数据管理器中现存的DB中已经存在的合约，并且在TSDB Cache中获取主力合约
	 * 
	 * @return 返回需要导入的Range
	 */
	@Override
	public List<QuotaRange> filterExists(MDLevel level, int startYmd, int endYmd, Set<TSDBSamplingParam> params) {

		List<QuotaRange> needImportQuotaRanges = new ArrayList<>();

		// 参数全部是虚拟合约时，才走主力合约的流程？！！！
		boolean allVirtual = true;
		// The loop breaks at the first non-virtual contract. Virtual params visited before it have
		// already added top-contract ranges, and the per-day pass below then runs for every param
		// in the set.
		for (TSDBSamplingParam param : params) {
			String contractCode = param.getContract();
			Contract contract = Contract.valueOf(contractCode);
			if (!contract.isVirtual()) {
				allVirtual = false;
				break;
			}
			Set<QuotaTop> quotaTops = tsdb.queryTopContracts(level, contract.getCategoryCode(), contract.getTopNum(), 1, startYmd, endYmd); // 只支持第一成交量主力合约
			topContractMap.put(contractCode, quotaTops);
			for (QuotaTop quotaTop : quotaTops) {
				// dateYmd arrives as yyyyMMdd-style text. It is parsed to an int for the cache
				// lookup and for the QuotaRange.
				int ymd = Integer.valueOf(quotaTop.getDateYmd());
				TSDBQuotaCacheDetail detail = qdmLogic.findTsdbQuotaCacheDetailBySampling(level, quotaTop.getContractCode(), ymd,
						param.getPeriod(), param.getNo());
				// A day is skipped here only when a cache record exists, its file is on disk, and
				// checkReload says the data is complete.
				if (detail != null) {
					File file = new File(detail.getFilePath());
					if (file.exists()) {
						if (!checkReload(file, contract, detail)) {
							continue;
						}
					}
				}
				if(!TradingUtil.isTradingDay(ymd)) {
					continue;
				}
				// The range is for the resolved top contract, not the virtual code, and covers
				// exactly one day.
				needImportQuotaRanges.add(new QuotaRange(level, ymd, ymd, quotaTop.getContractCode(), param.getPeriod(), param.getNo()));
			}
		}

		if (allVirtual == false) {
			// Produces one single-day range per trading day and param. startYmd itself may not be
			// a trading day, so the isTradingDay check below still applies.
			for (int ymd = startYmd; ymd <= endYmd; ymd = QDM.nextTradingDay(ymd)) {
				for (TSDBSamplingParam param : params) {
					String contractCode = param.getContract();
					TSDBQuotaCacheDetail detail = qdmLogic.findTsdbQuotaCacheDetailBySampling(level, contractCode, ymd, param.getPeriod(),
							param.getNo());
					if (detail != null) {
						File file = new File(detail.getFilePath());
						if (file.exists()) {
							Contract contract = Contract.valueOf(contractCode);
							if (!checkReload(file, contract, detail)) {
								continue;
							}
						}
					}
					if(!TradingUtil.isTradingDay(ymd)) {
						continue;
					}
					needImportQuotaRanges.add(new QuotaRange(level, ymd, ymd, contractCode, param.getPeriod(), param.getNo()));
				}
			}
		}
		
		return needImportQuotaRanges;
	}

	/**
	 * Returns true when the cached data for a day looks incomplete and should be reloaded. For
	 * LEVEL1 it reads only the file's last line, whose first comma field is an epoch-millisecond
	 * timestamp. It then compares the contract close time with that tick time, or with the current
	 * time when the tick is from today, plus 500 ms. Other levels compare the close time with the
	 * end time in the cache record.
	 */
	private boolean checkReload(File file, Contract contract, TSDBQuotaCacheDetail detail) {
		if (detail.getLevel() == MDLevel.LEVEL1) { // 处理条数太大，只读取最后一行
			Time closeTime = contract.getCloseTime();
			List<String> list = FileUtil.readLast(file, 1);
			Date lastTickTime = new Date(Long.valueOf(list.get(0).split(",")[0])); // 最后一条的时间
			Date now = new Date();

			
			// On the contract's last trading day, IF contracts use a 15:00:00 close and TF
			// contracts an 11:30:00 close instead of the usual close time.
			if(contract.getCategoryCode().equals("IF")) {
				
				if(StringUtil.date2yyyyMMddInt(lastTickTime) == contract.getLastTradingDay()) {
					closeTime = Time.valueOf("15:00:00");
				}
			}else if(contract.getCategoryCode().equals("TF")) {
				if(StringUtil.date2yyyyMMddInt(lastTickTime) == contract.getLastTradingDay()) {
					closeTime = Time.valueOf("11:30:00");
				}
			}
			
			// When the last tick is from today, the current time is used. Today's file is
			// therefore reloaded only while the close is still ahead of now.
			Time lastTickTimeTime = sameDay(lastTickTime, now) ? new Time(now.getTime() + 500l) : new Time(lastTickTime.getTime() + 500l);
			if (closeTime.after(lastTickTimeTime)) { // 不包含收盘
				return true;
			}
		} else {
			// DB不对比秒级
			if (contract.getCloseTime().after(detail.getEndTime())) {
				return true;
			}
		}
		return false;
	}

	@Deprecated
	public void simLoad(QuotaLoaderHandler handler, MDLevel level, int startYmd, int endYmd, Set<TSDBSamplingParam> params) {
		// Simulates progress without touching the TSDB, and needs a non-null handler. For each
		// param it reports 21 steps (5, 10, …, 105), 100 ms apart. It returns without onEnd as
		// soon as pgsChange answers false.
		handler.onBegin();
		int i = 0;
		for (TSDBSamplingParam param : params) {

			for (int j = 5; j <= 105; j += 5) {
				if (!handler.pgsChange(i, j, param)) {
					System.out.println("load被取消");
					return;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			i++;
		}
		handler.onEnd();
	}

	@Override
	public boolean isConnected() {
		return tsdb.isConnected();
	}

	@Override
	public void send(String message) { // 发送报文
		tsdb.send(message);
	}

	@Override
	public void release() {
		// After this the instance cannot be used: the factory entry for host and port is released,
		// and every field the other methods read is set to null.
		TSDBFactory.release(host, port);
		tsdb = null;
		qdmLogic = null;
		topContractMap = null;
		contractRangesCache = null;
		categoryRangesCache = null;
	}

	/**
	 * 
	 * @param list
	 * @return 返回保持原始顺序的Map，便于排序
	 */
	private static Map<String, List<Integer[]>> buildRangeMap(List<QuotaRange> list) {
		Map<String, List<Integer[]>> map = new LinkedHashMap<>();
		for (QuotaRange quotaRange : list) {
			List<Integer[]> ranges = map.get(quotaRange.getContract());
			if (ranges == null) {
				ranges = new ArrayList<>();
				map.put(quotaRange.getContract(), ranges);
			}
			ranges.add(new Integer[] { quotaRange.getStartYmd(), quotaRange.getEndYmd() });
		}
		return map;
	}

	// day numbers compared with an 8 hour (UTC+8) offset
	private boolean sameDay(Date d1, Date d2) {
		return (d1.getTime() + 28800000L) / Time.MILLIS_A_DAY == (d2.getTime() + 28800000L) / Time.MILLIS_A_DAY;
	}

	private static String buildKey(MDLevel level) {
		// Combines the level's string form with today's local date. Each cache entry is therefore
		// reused only within one calendar day.
		return level + "#" + StringUtil.date2yyyyMMdd(new Date());
	}

	@Override
	public Map<String, Set<QuotaTop>> getTopContractMap() {
		// Returns the live map, not a copy. After release it is null.
		return topContractMap;
	}
}
