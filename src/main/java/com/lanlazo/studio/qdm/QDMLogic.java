/*
 * Gives the studio screens one place to manage cached market data, kept either as files or in a
 * time-series store (CacheMode FILE or TSDB). Each public method opens a connection from
 * CommonLogic, passes it to one or more DAOs, wraps any Throwable in a RuntimeException and closes
 * the connection in finally. Writes that touch several tables turn off auto-commit and commit
 * once, so detail, sum and top rows change together. Some methods also manage the files on disk
 * that the detail rows point at, and they act on those files only after the database work has
 * committed.
 */
package com.lanlazo.studio.qdm;

import com.lanlazo.mds.biz.TSDBConfig;
import com.lanlazo.mds.biz.TSDBConfigDao;
import com.lanlazo.mds.tsdb.TSDBSamplingParam;
import com.lanlazo.stp.biz.base.CommonLogic;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.stp.trader.TraderUtil;
import com.lanlazo.stp.util.FileUtil;
import com.lanlazo.studio.qdm.file.FileImportHistoryDao;
import com.lanlazo.studio.qdm.file.QuotaCacheDetailFileDao;
import com.lanlazo.studio.qdm.file.QuotaCacheSumFileDao;
import com.lanlazo.studio.qdm.file.QuotaCacheTempDao;
import com.lanlazo.studio.qdm.file.QuotaCacheTopFileDao;
import com.lanlazo.studio.qdm.tsdb.ImportHistoryTsdbDao;
import com.lanlazo.studio.qdm.tsdb.QuotaCacheDetailTsdbDao;
import com.lanlazo.studio.qdm.tsdb.QuotaCacheSumTsdbDao;
import com.lanlazo.studio.qdm.tsdb.QuotaCacheTopTsdbDao;
import com.lanlazo.studio.qdm.tsdb.TSDBQuotaCacheDetail;
import com.lanlazo.studio.qdm.tsdb.TSDBQuotaCacheSum;
import com.lanlazo.studio.qdm.tsdb.TSDBQuotaCacheTop;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stateless apart from its DAO instances, so each call stands alone and needs no set-up order;
 * findContractRanges and findCategoryRanges offer a two-argument form that turns their filter on.
 */
public class QDMLogic extends CommonLogic {

	/**
	 * Reads and updates the single cache configuration row, which holds the cache root directory
	 * used by clearQuotaCache and changeCacheRootPath.
	 */
	private QuotaCacheConfigDao quotaCacheConfigDao = new QuotaCacheConfigDao();

	/**
	 * DAOs for the FILE-mode tables: detail rows that each point at a cached file, per-contract
	 * sums of trading-day ranges, the daily top-5 contracts per category, and file import history.
	 * The sum DAO also serves findAllTsdbQuotaCacheSums.
	 */
	private QuotaCacheDetailFileDao fileQuotaCacheDetailDao = new QuotaCacheDetailFileDao();
	private QuotaCacheSumFileDao fileQuotaCacheSumFileDao = new QuotaCacheSumFileDao();
	private QuotaCacheTopFileDao fileTopDao = new QuotaCacheTopFileDao();
	private FileImportHistoryDao fileImportHistoryDao = new FileImportHistoryDao();

	/**
	 * Serves the range and series lookups that take a CacheMode and pick the FILE or TSDB tables
	 * from it.
	 */
	private QuotaCacheTempDao quotaCacheTempDao = new QuotaCacheTempDao();

	/**
	 * DAOs for the TSDB-mode tables and TSDB connection configs; they mirror the FILE DAOs but add
	 * a sampling period and sampling number to their keys.
	 */
	TSDBConfigDao tsdbConfigDao = new TSDBConfigDao();
	QuotaCacheDetailTsdbDao tsdbDetailDao = new QuotaCacheDetailTsdbDao();
	QuotaCacheSumTsdbDao tsdbSumDao = new QuotaCacheSumTsdbDao();
	QuotaCacheTopTsdbDao tsdbTopDao = new QuotaCacheTopTsdbDao();
	ImportHistoryTsdbDao tsdbImporthistoryDao = new ImportHistoryTsdbDao();

	/**
	 * 查询数据库中所有合约的记录范围 默认剔除eac合约
	 * 
	 * @param level
	 * @return
	 */
	public Map<String, List<Integer[]>> findContractRanges(CacheMode mode, MDLevel level, String period) {
		// Filter on: contracts that TraderUtil.isEac accepts are dropped from the result.
		return findContractRanges(mode, level, period, true);
	}

	/**
	 * 查询数据库中所有合约的记录范围
	 * 
	 * @param level
	 * @return
	 */
	public Map<String, List<Integer[]>> findContractRanges(CacheMode mode, MDLevel level, String period,
			boolean eacfilter) {
		Connection con = null;
		try {
			// The DAO result maps each contract to its list of Integer[] ranges.
			con = getConnection();
			// key是合约名称
			Map<String, List<Integer[]>> ranges = quotaCacheTempDao.findContractRanges(con, mode, level.toString(),
					period);
			if (eacfilter) {
				// A LinkedHashMap keeps the entries in the order the DAO map iterates them, so
				// only the EAC entries are removed and the remaining order is unchanged.
				Map<String, List<Integer[]>> tmp = new LinkedHashMap<String, List<Integer[]>>();
				for (String contract : ranges.keySet()) {
					if (!TraderUtil.isEac(contract)) {
						tmp.put(contract, ranges.get(contract));
					}
				}
				ranges = tmp;
			}

			return ranges;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 查询数据库中所有品种的记录范围 默认剔除组合品种
	 * 
	 * @param level
	 * @return
	 */
	public Map<String, List<Integer[]>> findCategoryRanges(CacheMode mode, MDLevel level, String period) {
		// Filter on: category names containing "&" are left out.
		return this.findCategoryRanges(mode, level, period, true);
	}

	/**
	 * 查询数据库中所有品种的记录范围
	 * 
	 * @param level
	 * @return
	 */
	public Map<String, List<Integer[]>> findCategoryRanges(CacheMode mode, MDLevel level, String period,
			boolean combinedFilter) {
		Connection con = null;
		try {
			con = getConnection();
			// key是品种名称
			Map<String, List<Integer[]>> ranges = quotaCacheTempDao.findCategoryRanges(con, mode, level.toString(),
					period);
			if (combinedFilter) {
				Map<String, List<Integer[]>> tmp = new LinkedHashMap<String, List<Integer[]>>();
				for (String contract : ranges.keySet()) {
					// Any name containing "&" is skipped; e.g. a key "a&b" is removed while "cu"
					// stays.
					if (!contract.contains("&")) {
						tmp.put(contract, ranges.get(contract));
					}
				}
				ranges = tmp;
			}

			return ranges;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	public QuotaCacheConfig findQuotaCacheConfig() {
		Connection con = null;
		try {
			con = getConnection();
			// Returns whatever the DAO finds; clearQuotaCache and changeCacheRootPath read getRoot
			// from it without a null check.
			return quotaCacheConfigDao.findQuotaCacheConfig(con);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	public int updateQuotaCacheConfig(QuotaCacheConfig config) {
		Connection con = null;
		try {
			con = getConnection();
			return quotaCacheConfigDao.updateQuotaCacheConfig(con, config);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 批量保存新行情元数据
	 * 
	 * @param details
	 * @param sums
	 * @param tops
	 */
	public void saveQuotaMetadatas(List<QuotaCacheDetail> details, Map<String, QuotaCacheSum> sums,
			Map<String, Map<String, QuotaCacheTop>> tops) {
		Connection con = null;
		try {
			con = getConnection();
			// Everything below forms one transaction; commit happens only after details, sums and
			// tops are all written.
			con.setAutoCommit(false);

			// 保存到清单表中
			fileQuotaCacheDetailDao.removeQuotaCacheDetails(con, details);
			// Old rows for the same details are deleted first so the following insert replaces
			// them instead of adding duplicates.
			fileQuotaCacheDetailDao.saveQuotaCacheDetails(con, details);

			// 同步更新汇总表
			for (String key : sums.keySet()) {
				// For each contract's new sum, the stored sums for the same level, contract and
				// period are read and the new one is appended. QDM.mergeTradingDay then merges
				// their trading-day ranges, and the stored rows are deleted and replaced by the
				// merged list.
				QuotaCacheSum sum = sums.get(key);
				// 查询数据库中是否存在
				List<QuotaCacheSum> list = fileQuotaCacheSumFileDao.findQuotaCacheSums(con, sum.getLevel().toString(),
						sum.getContract(), sum.getPeriod());
				// 将新的合约添加到list中
				list.add(sum);

				// 对list中的头尾交易日期进行合并
				list = (List<QuotaCacheSum>) QDM.mergeTradingDay(list);

				// 保存合并后的汇总信息列表
				fileQuotaCacheSumFileDao.removeQuotaCacheSums(con, sum.getLevel().toString(), sum.getContract(),
						sum.getPeriod());
				fileQuotaCacheSumFileDao.saveQuotaCacheSums(con, list);
			}

			// 同步更新排行表
			for (String key : tops.keySet()) {
				Map<String, QuotaCacheTop> map = tops.get(key);
				// An empty inner map has no row to read level, category and date from, so it is
				// skipped.
				if (map.isEmpty()) {
					continue;
				}

				// Any entry serves as the key for the category's stored ranking, since all entries
				// of one inner map are taken to share level, category and date.
				QuotaCacheTop firstOne = map.values().iterator().next();
				// 查询出数据库里该品种的排行信息
				List<QuotaCacheTop> list = fileTopDao.findQuotaCacheTops(con, firstOne.getLevel().toString(),
						firstOne.getCategory(), firstOne.getDateYmd());
				// Stored rows are added only for contracts the new map lacks, so new data wins on
				// a clash. E.g. new {A, B} plus stored {B, C, D, E, F} gives A, new B, C, D, E, F:
				// six candidates.
				for (QuotaCacheTop top : list) {
					if (!map.containsKey(top.getContract())) {
						map.put(top.getContract(), top);
					}
				}

				// 排序
				QuotaCacheTop[] array = map.values().toArray(new QuotaCacheTop[0]);
				// Sorted by QuotaCacheTop's natural ordering; the first five after sorting become
				// the ranking.
				Arrays.sort(array);
				// 保留前5个
				list = new ArrayList<QuotaCacheTop>();
				// Fewer than five candidates keeps them all; with the six above, max is 5 and the
				// last one after sorting is dropped.
				int max = Math.min(array.length, 5);
				for (int i = 0; i < max; i++) {
					// Ranks are renumbered from 1, overwriting any rank a stored row had.
					array[i].setTopNum(i + 1);
					list.add(array[i]);
				}

				// 保存排行信息
				fileTopDao.removeQuotaCacheTops(con, firstOne.getLevel().toString(), firstOne.getCategory(),
						firstOne.getDateYmd());
				// The whole ranking for that level, category and day is replaced, not patched.
				fileTopDao.saveQuotaCacheTops(con, list);
			}

			con.commit();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 保存一个加载历史
	 * 
	 * @param history
	 * @return
	 */
	public int saveFileImportHistory(FileImportHistory history) {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			// Returns the DAO's count and commits straight away; a failure before commit throws
			// without committing.
			int result = fileImportHistoryDao.saveFileImportHistory(con, history);
			con.commit();
			return result;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 查询指定的加载历史
	 * 
	 * @param path
	 * @param size
	 * @return
	 */
	public FileImportHistory findFileImportHistory(String path, long size) {
		Connection con = null;
		try {
			con = getConnection();
			return fileImportHistoryDao.findFileImportHistory(con, path, size);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	public List<FileImportHistory> findAllFileImportHistory() {
		Connection con = null;
		try {
			con = getConnection();
			return fileImportHistoryDao.findAllFileImportHistory(con);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 通过id删除fileimporthistory
	 * 
	 * @param history
	 * @return
	 */
	public int deleteFileHistoryById(FileImportHistory history) {
		Connection con = null;
		try {
			con = getConnection();
			// Only the history's id is used to find the row to delete.
			return fileImportHistoryDao.deleteFileImportHistoryById(con, history.getId());
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	public int clearFileImportHistory() {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			int n = fileImportHistoryDao.clearFileImportHistory(con);
			con.commit();
			return n;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 根据数据源删除fileimport记录
	 * 
	 * @param exchangeName
	 * @return
	 */
	public int deleteFileImportHistoryByLevel(String exchangeName) {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			int n = fileImportHistoryDao.deleteFileImportHistoryByLevel(con, exchangeName);
			con.commit();
			return n;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	public List<QuotaCacheSum> findAllFileQuotaCacheSums(MDLevel level) {
		Connection con = null;
		try {
			con = getConnection();
			return fileQuotaCacheSumFileDao.findAllQuotaCacheSums(con, level.toString());
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	public List<QuotaCacheSum> findAllTsdbQuotaCacheSums(MDLevel level) {
		Connection con = null;
		try {
			con = getConnection();
			// TSDB sums are read through the file sum DAO, unlike findQuotaCacheSums, which uses
			// tsdbSumDao.
			return fileQuotaCacheSumFileDao.findAllTsdbQuotaCacheSums(con, level.toString());
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 通过合约，开始时间，结束时间查询收盘价
	 * 
	 * @param contract
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public Map<String, Double> findQuotaCacheDetailCloseByTime(String contract, CacheMode mode, MDLevel level,
			int startDate, int endDate) {
		Connection con = null;
		try {
			con = getConnection();
			// Any mode other than FILE reads the TSDB detail table.
			if (mode == CacheMode.FILE) {
				return fileQuotaCacheDetailDao.findFileQuotaCacheDetailCloseByTime(con, contract, level.toString(),
						startDate, endDate);
			} else {
				return tsdbDetailDao.findTsdbQuotaCacheDetailCloseByTime(con, contract, level.toString(), startDate,
						endDate);
			}

		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 通过主力合约数量查询指定主力合约的收盘价时间序列
	 * 
	 * @return
	 */
	public Map<String, Double> findTopQuotaCacheDetailCloseByTime(String category, int rank, CacheMode mode,
			MDLevel level, int startDate, int endDate) {
		Connection con = null;
		try {
			con = getConnection();
			// rank picks which main contract of the category to follow, e.g. rank 1 for the first
			// main contract; the closes come from the FILE or TSDB table according to mode.
			if (mode == CacheMode.FILE) {
				return fileQuotaCacheDetailDao.findFileTopQuotaCacheDetailCloseByTime(con, category, rank,
						level.toString(), startDate, endDate);
			} else {
				return tsdbDetailDao.findTsdbTopQuotaCacheDetailCloseByTime(con, category, rank, level.toString(),
						startDate, endDate);
			}

		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 删除指定范围的行情缓存
	 * 
	 * @param exchangeName
	 * @param contract
	 * @param startDate
	 * @param endDate
	 */
	public void removeFileQuotaCache(String exchangeName, String contract, int startDate, int endDate) {
		Connection con = null;
		try {
			con = getConnection();
			// The sum ranges, per-day top rows and detail rows are removed in one transaction;
			// files on disk are deleted only afterwards.
			con.setAutoCommit(false);

			// 更新汇总记录
			fileQuotaCacheSumFileDao.removeQuotaCacheSumsDays(con, exchangeName, contract, startDate, endDate);

			// 遍历后续相邻交易日的行情元数据,返回到下一个交易日及其文件对象列表
			int cur = startDate;
			// 遍历所有交易日
			List<Integer> affectedDays = new ArrayList<Integer>();
			// 需要删除的各交易日各文件对象列表
			List<QuotaCacheDetail> affectedDetails = new ArrayList<QuotaCacheDetail>();
			// Walks every day from startDate to endDate inclusive through QDM.tomorrow, e.g.
			// 20120417 and then 20120418 for a two-day range. When startDate > endDate the loop is
			// skipped but the sum update above has already run.
			while (cur <= endDate) {
				// 删除原排行记录
				fileTopDao.removeQuotaCacheTopOne(con, exchangeName, contract, cur);
				// Detail rows are collected before they are deleted so their file paths are still
				// known once the rows are gone.
				for (QuotaCacheDetail detail : fileQuotaCacheDetailDao.findFileQuotaCacheDetails(con, exchangeName,
						contract, cur)) {
					affectedDetails.add(detail);
				}
				affectedDays.add(cur);

				cur = QDM.tomorrow(cur);
			}

			// 批量删除本缓存范围内的行情元数据
			fileQuotaCacheDetailDao.removeQuotaCacheDetailOne(con, exchangeName, contract, affectedDays);

			// Commit comes before any file deletion, so a failed transaction leaves the cached
			// files in place.
			con.commit();

			// 删除所有本行情缓存的文件
			for (QuotaCacheDetail detail : affectedDetails) {
				// Deletion is per collected detail; a file listed by more than one row is deleted
				// once and later attempts find nothing.
				FileUtil.delete(new File(detail.getFilePath()));
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * TSDB form of removeFileQuotaCache: the same day walk and commit-then-delete order, keyed by
	 * level, category, sampling period and sampling number instead of exchange and contract.
	 */
	public void removeTsdbQuotaCache(String levelName, String categoryName, String samplingPeriod, int samplingNo,
			int startDate, int endDate) {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);

			// 更新汇总记录
			fileQuotaCacheSumFileDao.removeTsdbQuotaCacheSumsDays(con, levelName, categoryName, samplingPeriod,
					samplingNo, startDate, endDate);

			// 遍历后续相邻交易日的行情元数据,返回到下一个交易日及其文件对象列表
			int cur = startDate;
			// 遍历所有交易日
			List<Integer> affectedDays = new ArrayList<Integer>();
			// 需要删除的各交易日各文件对象列表
			List<QuotaCacheDetail> affectedDetails = new ArrayList<QuotaCacheDetail>();
			while (cur <= endDate) {
				// 删除原排行记录
				fileTopDao.removeTsdbQuotaCacheTopOne(con, levelName, categoryName, samplingPeriod, samplingNo, cur);
				for (QuotaCacheDetail detail : fileQuotaCacheDetailDao.findTsdbQuotaCacheDetails(con, levelName,
						categoryName, samplingPeriod, samplingNo, cur)) {
					affectedDetails.add(detail);
				}
				affectedDays.add(cur);
				cur = QDM.tomorrow(cur);
			}

			// 批量删除本缓存范围内的行情元数据
			fileQuotaCacheDetailDao.removeTsdbQuotaCacheDetailOne(con, levelName, categoryName, samplingPeriod,
					samplingNo, affectedDays);

			con.commit();

			// 删除所有本行情缓存的文件
			for (QuotaCacheDetail detail : affectedDetails) {
				// Files are removed with File.delete, whose boolean result is not checked.
				File file = new File(detail.getFilePath());
				file.delete();
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 清除缓存
	 * 
	 * @param exchangeName
	 */
	public void clearFileQuotaCache(String exchangeName) {

		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			// Sums, details and tops for the exchange are cleared together in one commit; the
			// cached files themselves are not touched here.
			fileQuotaCacheSumFileDao.clearQuotaCacheSums(con, exchangeName);
			fileQuotaCacheDetailDao.clearQuotaCacheDetails(con, exchangeName);
			fileTopDao.clearQuotaCacheTops(con, exchangeName);
			con.commit();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	public List<QuotaCacheDetail> findTsdbQuotaCacheDetailsByLevel(MDLevel level) {
		Connection con = null;
		try {
			con = getConnection();
			return tsdbDetailDao.findTsdbQuotaCacheDetailsByLevel(con, level);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	public List<QuotaCacheDetail> findFileQuotaCacheDetailsByLevel(String exchangeName) {
		Connection con = null;
		try {
			con = getConnection();
			return fileQuotaCacheDetailDao.findFileQuotaCacheDetailsByLevel(con, exchangeName);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	public List<QuotaCacheDetail> findTsdbQuotaCacheDetailsByMoreConditions(MDLevel level, String samplingPeriodName,
			String categoryName, int samplingNo) {
		Connection con = null;
		try {
			con = getConnection();
			// Narrows the TSDB details by level, sampling period name, category and sampling
			// number in one query.
			return tsdbDetailDao
					.findTsdbQuotaCacheDetailsByMoreConditions(con, level, samplingPeriodName, categoryName, samplingNo);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	public QuotaFileSeriesBag findByFixedContracts(CacheMode mode, MDLevel level, String period, int startDate,
			int endDate, String... contracts) {
		Connection con = null;
		try {
			con = getConnection();
			return quotaCacheTempDao.findByFixedContracts(con, mode, level.toString(), period, startDate, endDate,
					contracts);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 通过主力合约取得合约系列
	 * 
	 * @param level
	 * @param period
	 * @param startDate
	 * @param endDate
	 * @param categories
	 * @param mainNums
	 * @return
	 */
	public QuotaFileSeriesBag findByMainContracts(CacheMode mode, MDLevel level, String period, int startDate,
			int endDate, String[] categories, int[] mainNums) {
		Connection con = null;
		try {
			con = getConnection();
			return quotaCacheTempDao.findByMainContracts(con, mode, level.toString(), period, startDate, endDate,
					categories, mainNums);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 通过主力合约取得合约系列
	 * 
	 * @param level
	 * @param period
	 * @param startDate
	 * @param endDate
	 * @param categories
	 * @param mainNum
	 * @return
	 */
	public QuotaFileSeriesBag findByMainContracts(CacheMode mode, MDLevel level, String period, int startDate,
			int endDate, String[] categories, int mainNum) {
		// Checked explicitly because categories.length is needed to size the rank array.
		if (categories == null) {
			throw new NullPointerException();
		}

		// The single rank is repeated for each category, e.g. {"cu", "ru"} with mainNum 2 becomes
		// ranks {2, 2} before the array form is called.
		int[] mainNums = new int[categories.length];
		for (int i = 0; i < mainNums.length; i++) {
			mainNums[i] = mainNum;
		}

		return findByMainContracts(mode, level, period, startDate, endDate, categories, mainNums);
	}

	/**
	 * 查询所有缓存配置信息
	 * 
	 * @return
	 */
	public List<TSDBConfig> findAllTsdbQuotaCacheConfig() {
		Connection con = null;
		try {
			con = getConnection();
			return tsdbConfigDao.findAllQuotaCacheConfig(con);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 通过name查询缓存配置信息
	 * 
	 * @param name
	 * @return
	 */
	public TSDBConfig findTsdbQuotaCacheConfigByName(String name) {
		Connection con = null;
		try {
			con = getConnection();
			return tsdbConfigDao.findTsdbQuotaCacheConfigByName(con, name);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 通过主机号和端口号查询缓存配置信息
	 * 
	 * @param tsdbhost
	 * @param tsdbport
	 * @return
	 */
	public TSDBConfig findTsdbQuotaCacheConfigByHostAndPort(String tsdbhost, String tsdbport) {
		Connection con = null;
		try {
			con = getConnection();
			return tsdbConfigDao.findTsdbQuotaCacheConfigByHostAndPort(con, tsdbhost, tsdbport);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 添加缓存配置
	 * 
	 * @param config
	 * @return
	 */
	public int saveTsdbQuotaCacheConfig(TSDBConfig config) {
		Connection con = null;
		try {
			con = getConnection();
			// Runs under whatever commit mode getConnection hands out; unlike
			// removeTsdbQuotaCacheConfig, it does not set auto-commit or commit itself.
			return tsdbConfigDao.saveTsdbQuotaCacheConfig(con, config);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 修改缓存配置
	 * 
	 * @param config
	 * @return
	 */
	public int updateTsdbQuotaCacheConfig(TSDBConfig config) {
		Connection con = null;
		try {
			con = getConnection();
			return tsdbConfigDao.updateTsdbQuotaCacheConfig(con, config);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 删除缓存配置
	 * 
	 * @param config
	 * @return
	 */
	public int removeTsdbQuotaCacheConfig(TSDBConfig config) {
		Connection con = null;
		try {
			con = getConnection();
			// Removal is committed explicitly.
			con.setAutoCommit(false);
			int result = tsdbConfigDao.removeTsdbQuotaCacheConfig(con, config);
			con.commit();

			return result;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 查询缓存汇总行情
	 * 
	 * @param level
	 * @param samplingPeriodName
	 * @param categoryName
	 * @param samplingNo
	 * @return
	 */
	public List<TSDBQuotaCacheSum> findQuotaCacheSums(MDLevel level, String samplingPeriodName, String categoryName,
			int samplingNo) {
		Connection con = null;
		try {
			con = getConnection();
			return tsdbSumDao.findQuotaCacheSums(con, level.toString(), samplingPeriodName, categoryName, samplingNo);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 清除缓存
	 * 
	 * @param level
	 */
	public void clearQuotaCache(MDLevel level) {

		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			tsdbSumDao.clearQuotaCacheSums(con, level);
			tsdbDetailDao.clearQuotaCacheDetails(con, level);
			tsdbTopDao.clearQuotaCacheTops(con, level);
			// The TSDB sum, detail and top rows for the level are committed before any file is
			// touched.
			con.commit();
			// 删除本地文件夹
			QuotaCacheConfig config = findQuotaCacheConfig();
			String rootPath = config.getRoot();
			DeleteFiles deleteFiles = new DeleteFiles();
			// Deletes the folder root/tsdb/<level in lower case>, so the path follows
			// MDLevel.toString; FILE-mode files are outside it.
			deleteFiles.DeleteFolder(rootPath + File.separator + "tsdb" + File.separator + level.toString().toLowerCase());
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 批量保存新行情元数据
	 * 
	 * @param details
	 * @param sums
	 * @param tops
	 */
	public void saveTsdbQuotaMetadatas(List<TSDBQuotaCacheDetail> details, Map<String, TSDBQuotaCacheSum> sums,
			Map<String, TSDBQuotaCacheTop> tops) {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);

			// 保存到清单表中
			tsdbDetailDao.removeQuotaCacheDetails(con, details);
			// As in saveQuotaMetadatas, old detail rows are removed before the insert so a reload
			// replaces rather than duplicates.
			tsdbDetailDao.saveQuotaCacheDetails(con, details);

			// 同步更新汇总表
			for (String key : sums.keySet()) {
				// Sums are matched by level, contract, sampling period and sampling number, then
				// merged with the stored rows by QDM.mergeTradingDay and rewritten as one set.
				TSDBQuotaCacheSum sum = sums.get(key);
				// 查询数据库中是否存在
				List<TSDBQuotaCacheSum> list = tsdbSumDao.findQuotaCacheSums(con, sum.getLevel().toString(),
						sum.getContract(), sum.getSamplingPeriod(), sum.getSamplingNo());
				// 将新的合约添加到list中
				list.add(sum);

				// 对list中的头尾交易日期进行合并
				list = (List<TSDBQuotaCacheSum>) QDM.mergeTradingDay(list);

				// 保存合并后的汇总信息列表
				tsdbSumDao.removeQuotaCacheSums(con, sum.getLevel().toString(), sum.getContract(),
						sum.getSamplingPeriod(), sum.getSamplingNo());
				tsdbSumDao.saveQuotaCacheSums(con, list);
			}

			// 同步更新排行表
			for (String key : tops.keySet()) {
				// Here each map value is one new top row, not a per-category map as in the FILE
				// version.
				TSDBQuotaCacheTop top = tops.get(key);

				// 查询出数据库里该品种的排行信息
				List<TSDBQuotaCacheTop> list = tsdbTopDao.findQuotaCacheTops(con, top.getLevel().toString(),
						top.getCategory(), top.getDateYmd(), top.getSamplingPeriod(), top.getSamplingNo());
				// 同合约覆盖成新的，否则追加
				for (int i = 0; i < list.size(); i++) {
					// A stored row with the same contract is replaced in place by the new row.
					if (top.getContract().equals(list.get(i).getContract())) {
						list.set(i, top);
					}
				}

				// contains uses equals; when no stored row had the contract, the new row is
				// appended as an extra candidate.
				if (!list.contains(top)) {
					list.add(top);
				}

				// 排序
				TSDBQuotaCacheTop[] array = list.toArray(new TSDBQuotaCacheTop[0]);
				// Same rule as the FILE ranking: natural-order sort, first five kept, ranks
				// renumbered 1 to 5.
				Arrays.sort(array);
				// 保留前5个
				list = new ArrayList<TSDBQuotaCacheTop>();
				int max = Math.min(array.length, 5);
				for (int i = 0; i < max; i++) {
					array[i].setTopNum(i + 1);
					list.add(array[i]);
				}

				// 保存排行信息
				tsdbTopDao.removeQuotaCacheTops(con, top.getLevel().toString(), top.getCategory(), top.getDateYmd(),
						top.getSamplingPeriod(), top.getSamplingNo());
				tsdbTopDao.saveQuotaCacheTops(con, list);
			}

			// Details, sums and tops commit together.
			con.commit();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 保存一个加载历史
	 * 
	 * @param history
	 * @return
	 */
	public int saveTsdbImportHistory(TsdbImportHistory history) {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			// Committed straight away, like saveFileImportHistory.
			int result = tsdbImporthistoryDao.saveTsdbImportHistory(con, history);
			con.commit();
			return result;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 查询TsdbImportHistory缓存历史信息
	 */
	public List<TsdbImportHistory> findTsdbImportHistory() {
		Connection con = null;
		try {
			con = getConnection();
			return tsdbImporthistoryDao.findTsdbImportHistory(con);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 通过id删除TsdbImportHistory
	 * 
	 * @param tsdbImportHistory
	 * @return
	 */
	public int deleteTsdbImportHistoryById(TsdbImportHistory tsdbImportHistory) {
		Connection con = null;
		try {
			con = getConnection();
			// Only the id of the given history is passed to the DAO.
			return tsdbImporthistoryDao.deleteTsdbImportHistoryById(con, tsdbImportHistory.getId());
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 通过合约，频率，样本名和样本号查询一条缓存
	 */
	public TSDBQuotaCacheDetail findTsdbQuotaCacheDetailBySampling(MDLevel level, String samplingPeriod,
			int contract_category, String samplingName, int samplingNo) {
		Connection con = null;
		try {
			con = getConnection();
			// contract_category is an int and is passed on unchanged to the DAO.
			return tsdbDetailDao.findTsdbQuotaCacheDetailBySampling(con, level, samplingPeriod, contract_category,
					samplingName, samplingNo);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 通过行情，开始时间，结束时间,TSDBSamplingParam查询多条缓存
	 */
	public QuotaFileSeriesBag findTsdbQuotaCacheDetails(MDLevel level, int startDate, int endDate,
			List<TSDBSamplingParam> tsdbSamplingParams) {
		Connection con = null;
		try {
			con = getConnection();
			return tsdbDetailDao.findTsdbQuotaCacheDetails(con, level, startDate, endDate, tsdbSamplingParams);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 通过行情，dateYmd,TSDBSamplingParam查询缓存
	 */
	public List<QuotaCacheDetail> findTsdbQuotaCacheDetailsByDay(MDLevel level, int dateYmd,
			TSDBSamplingParam tsdbSamplingParam) {

		Connection con = null;
		try {
			con = getConnection();
			return tsdbDetailDao.findTsdbQuotaCacheDetailsByDay(con, level, dateYmd, tsdbSamplingParam);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	public int clearTsdbImportHistory() {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			int n = tsdbImporthistoryDao.clearTsdbImportHistory(con);
			con.commit();
			return n;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	public int deleteTsdbImportHistoryByLevel(String givenLevel) {
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			int n = tsdbImporthistoryDao.deleteTsdbImportHistoryByLevel(con, givenLevel);
			con.commit();
			return n;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 查询所有已载入排行行情 Map<exchange, Map<category+samplingperiod+samplingNo+date, List[rank]>>
	 * 
	 * @return
	 */
	public Map<String, Map<String, List<QuotaCacheTop>>> findLoadedQuotaCacheTops(MDLevel level, CacheMode mode) {
		Connection con = null;
		// pool is reused on each pass to hold the current exchange's inner map.
		Map<String, List<QuotaCacheTop>> pool = null;
		Map<String, Map<String, List<QuotaCacheTop>>> loadedMap = new HashMap<String, Map<String, List<QuotaCacheTop>>>();

		try {
			con = getConnection();
			List<QuotaCacheTop> quotaCacheTops;
			// Top rows come from the FILE or TSDB table by mode, but the grouping below is the
			// same for both.
			if (mode == CacheMode.FILE) {
				quotaCacheTops = fileTopDao.findQuotaCacheTops(con, level);
			} else {
				quotaCacheTops = tsdbTopDao.findQuotaCacheTops(con, level);
			}
			for (QuotaCacheTop top : quotaCacheTops) {
				// exchange name
				String exchange = top.getExchange();

				// category
				// category + "_" + samplingperiod + "_" + samplingNo + "_" + dateYmd
				String categoryName;
				// TSDB keys add period and sampling number to keep rankings of different samplings
				// apart; e.g. FILE gives "cu_20120417", while TSDB gives category, period, number
				// and date joined by "_".
				if (mode == CacheMode.TSDB) {
					categoryName = top.getCategory() + "_" + top.getPeriod() + "_" + top.getSamplingNo() + "_"
							+ top.getDateYmd();
				} else {
					categoryName = top.getCategory() + "_" + top.getDateYmd();
				}

				// 行=交易所
				pool = loadedMap.get(exchange);
				// Exchanges sit in a HashMap, so their order is unspecified; each exchange's keys
				// sit in a TreeMap and are sorted as strings.
				if (pool == null) {
					pool = new TreeMap<String, List<QuotaCacheTop>>();
					loadedMap.put(exchange, pool);
				}
				// 列1=品种
				List<QuotaCacheTop> list = pool.get(categoryName);
				if (list == null) {
					list = new ArrayList<QuotaCacheTop>();
					pool.put(categoryName, list);
				}
				// 列2=top5排行
				if (!list.contains(top)) {
					// Rows already present by equals are not added twice.
					list.add(top);
				}
				pool.put(categoryName, list);
			}
			return loadedMap;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 查询所有已载入排行合约 Map<exchange, Map<category, List[contract]>>
	 * 
	 * @return
	 */
	public Map<String, Map<String, List<String>>> findLoadedQuotaCachecontracts(MDLevel level, CacheMode mode) {
		// Same grouping as findLoadedQuotaCacheTops, but the inner key is the bare category and
		// the leaves are contract names, so one contract ranked on several days appears once.
		Connection con = null;
		Map<String, List<String>> pool = null;
		Map<String, Map<String, List<String>>> loadedMap = new HashMap<String, Map<String, List<String>>>();

		try {
			con = getConnection();
			List<QuotaCacheTop> quotaCacheTops;
			if (mode == CacheMode.FILE) {
				quotaCacheTops = fileTopDao.findQuotaCacheTops(con, level);
			} else {
				quotaCacheTops = tsdbTopDao.findQuotaCacheTops(con, level);
			}
			for (QuotaCacheTop top : quotaCacheTops) {
				// exchange name
				String exchange = top.getExchange();

				// 品种名和合约名
				String categoryName = top.getCategory();
				String contract = top.getContract();

				// 行=交易所
				pool = loadedMap.get(exchange);
				if (pool == null) {
					pool = new TreeMap<String, List<String>>();
					loadedMap.put(exchange, pool);
				}
				// 列1=品种
				List<String> list = pool.get(categoryName);
				if (list == null) {
					list = new ArrayList<String>();
					pool.put(categoryName, list);
				}
				// 列2=合约
				if (!list.contains(contract)) {
					// The list keeps first-seen order from the DAO result.
					list.add(contract);
				}
				pool.put(categoryName, list);
			}
			return loadedMap;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * 迁移行情文件
	 * 
	 * @param oldRoot
	 * @param newRoot
	 * @param handler
	 * @throws Exception
	 */
	public void changeCacheRootPath(String oldRoot, String newRoot, QDMFHandler handler) throws Exception {
		// 将 \\或/ 转换为 根目录手工指定的\\
		oldRoot = oldRoot.replace("/", File.separator);

		// Before this line, every "/" in oldRoot is turned into the platform separator, so oldRoot
		// matches the stored paths in the string replace below.
		File rootFile = new File(oldRoot);
		File newRootFile = new File(newRoot);

		// The target must already exist as a directory; nothing is created here.
		if (!newRootFile.isDirectory()) {
			throw new Exception("新缓存目录不是文件夹");
		}

		long availSpace = newRootFile.getUsableSpace();
		// getUsableSpace is in bytes and is compared with the total size of the old root tree.
		long oldRootSpace = FileUtil.getFileSize(rootFile);

		// 2 GiB (2147483648 bytes) of headroom must remain: with 10 GiB usable and 9 GiB to move,
		// 10 − 2 = 8 < 9, so the move is refused.
		if (availSpace - 2L * 1024 * 1024 * 1024 < oldRootSpace) {
			throw new Exception("新缓存目录空间不足");
		}

		Connection con = null;
		// Maps each old path to its new path for every file already moved, so the catch block can
		// move them back.
		Map<String, String> changedPath = new HashMap<String, String>();

		try {
			con = getConnection();
			con.setAutoCommit(false);

			// Both detail lists are read before any file moves, so the progress total is known up
			// front.
			List<QuotaCacheDetail> tsdbDetails = tsdbDetailDao.findAllTsdbQuotaCacheDetails(con);
			List<QuotaCacheDetail> fileDetails = fileQuotaCacheDetailDao.findAllFileQuotaCacheDetails(con);

			// 首先复制地址，然后更新URL，如果有错，恢复
			// 执行回调操作
			handler.onBegin();
			// cur counts items across both loops and max is their sum, giving the handler one
			// continuous progress bar.
			int cur = 0;
			int max = tsdbDetails.size() + fileDetails.size();
			// 迁移tsdb
			for (QuotaCacheDetail detail : tsdbDetails) {
				String path = detail.getFilePath();

				File old = new File(path);
				if (old.exists()) {
					// 更新文件目录并移动文件
					String newPath = path.replace(oldRoot, newRoot);
					// String.replace swaps every occurrence of oldRoot in the path, e.g. root
					// D:\cache, path D:\cache\file\cu.csv and new root E:\q give E:\q\file\cu.csv.
					File newFile = new File(newPath);
					// The path is recorded only after a successful move; a failed move throws and
					// starts the restore.
					boolean success = FileUtil.copyOrRenameFile(old, newFile);
					if (success) {
						changedPath.put(path, newPath);
					} else {
						throw new RuntimeException("文件移动失败：" + path);
					}

					// Each row's new path is written inside the open transaction. Rows whose file
					// is missing keep their old path but still advance the progress.
					detail.setFilePath(newPath);
					tsdbDetailDao.updateFilePath(con, detail);
				}

				// 执行回调操作
				if (!handler.pgsChange(max, cur++, "正在移动文件：" + path)) {
					// If handler.pgsChange returns false, this throws and goes through the same
					// restore path as an error.
					throw new RuntimeException("文件迁移被取消");
				}
			}

			// 迁移csv
			for (QuotaCacheDetail detail : fileDetails) {
				String path = detail.getFilePath();
				File old = new File(path);
				if (old.exists()) {
					// 更新文件目录并移动文件
					String newPath = path.replace(oldRoot, newRoot);
					File newFile = new File(newPath);

					boolean success = FileUtil.copyOrRenameFile(old, newFile);
					if (success) {
						changedPath.put(path, newPath);
					} else {
						throw new RuntimeException("文件移动失败：" + path);
					}

					detail.setFilePath(newPath);
					fileQuotaCacheDetailDao.updateFilePath(con, detail);
				}

				// 执行回调操作
				if (!handler.pgsChange(max, cur++, "正在移动文件：" + path)) {
					throw new RuntimeException("文件迁移被取消");
				}
			}

			// 最后修改配置
			QuotaCacheConfig config = quotaCacheConfigDao.findQuotaCacheConfig(con);
			// The configured root changes in the same transaction as the paths, so both commit
			// together.
			config.setRoot(newRoot);
			quotaCacheConfigDao.updateQuotaCacheConfig(con, config);
			con.commit();
		} catch (Throwable e) {
			// 把所有已迁移的文件移回去
			for (Map.Entry<String, String> entry : changedPath.entrySet()) {
				// Moved files are renamed from their new path back to their old one; the rename
				// results are not checked.
				new File(entry.getValue()).renameTo(new File(entry.getKey()));
			}

			// The cause is kept inside the checked Exception that callers receive.
			throw new Exception("文件迁移出错。", e);
		} finally {
			close(con);
		}

		// 最后删除现根目录下面的行情文件
		for (CacheMode mode : CacheMode.values()) {
			// Only after a successful commit are the old per-mode folders removed, one per
			// CacheMode value, named oldRoot plus the mode's toString in lower case.
			String cacheRoot = oldRoot + File.separator + mode.toString().toLowerCase();
			FileUtil.deleteFiles(new File(cacheRoot));
		}

		// onEnd is reached only on success; failures leave through the throw above.
		handler.onEnd();

	}

	// 测试方法__________________________________________________________
	public static void main(String[] args) {
		// Manual check harness: it prints fixed-contract and main-contract series for sample dates
		// and looks up one import history by path and size against the configured database.
		QDMLogic qdmFacade = new QDMLogic();

		// 固定测试------------------------------
		// find
		QuotaFileSeriesBag bag = qdmFacade.findByFixedContracts(CacheMode.FILE, MDLevel.LEVEL1, "tick", 20120417,
				20120418, "cu1205", "pb1205");
		System.out.println("固定合约获取，size:" + bag.getTotalSize());
		for (List<QuotaCacheDetail> list : bag.getQuotaFileSeries().values()) {
			for (QuotaCacheDetail f : list) {
				System.out.println(f);
			}
		}

		System.out.println();

		// 主力测试------------------------------
		// find
		bag = qdmFacade.findByMainContracts(CacheMode.FILE, MDLevel.LEVEL1, "tick", 20120417, 20120418,
				new String[] { "cu", "cu", "ru", "ru" }, new int[] { 1, 2, 1, 2 });
		System.out.println("主力合约获取，size:" + bag.getTotalSize());
		for (List<QuotaCacheDetail> list : bag.getQuotaFileSeries().values()) {
			for (QuotaCacheDetail f : list) {
				System.out.println(f);
			}
		}

		System.out.println();

		// 加载历史
		FileImportHistory h = qdmFacade.findFileImportHistory("C:\\test_data.csv", 3259084l);
		System.out.println("加载历史:" + h);
	}
}
