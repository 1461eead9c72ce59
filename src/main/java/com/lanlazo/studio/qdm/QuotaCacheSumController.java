/*
 * Holds the last-loaded cache summaries for the time-series store and for file caches, each list
 * replaced by reloadTsdb or reloadFile for a given level, and forwards removal and clearing to one
 * shared QDMLogic. Remove and clear calls do not refresh the held lists; call the matching reload
 * afterwards to see the result.
 */
package com.lanlazo.studio.qdm;

import com.lanlazo.stp.market.MDLevel;

import java.util.ArrayList;
import java.util.List;

public class QuotaCacheSumController {

	private List<QuotaCacheSum> tsdbQuotaCacheSums = new ArrayList<QuotaCacheSum>();

	private List<QuotaCacheSum> fileQuotaCacheSums = new ArrayList<QuotaCacheSum>();
	
	private QDMLogic logic = new QDMLogic();

	public void reloadTsdb(MDLevel level) {
		// As in reloadFile, clearing empties any list previously returned to a caller before the
		// field is swapped.
		tsdbQuotaCacheSums.clear();
		tsdbQuotaCacheSums = logic.findAllTsdbQuotaCacheSums(level);
	}

	public List<QuotaCacheSum> tsdbQuotaCacheSums() {
		return tsdbQuotaCacheSums;
	}

	public void removeTsdbQuotaCacheSum(MDLevel level, String category,
			String contract, int startYmd, int endYmd, int samplingNo) {
		logic.removeTsdbQuotaCache(level.toString(), category, contract, startYmd, endYmd, samplingNo);
	}

	public void clearTsdbQuotaCacheSums(MDLevel level) {
		logic.clearQuotaCache(level);
	}

	public void reloadFile(MDLevel level) {
		fileQuotaCacheSums.clear();
		fileQuotaCacheSums = logic.findAllFileQuotaCacheSums(level);
	}

	public List<QuotaCacheSum> fileQuotaCacheSums() {
		return fileQuotaCacheSums;
	}

	public void removeFileQuotaCacheSum(MDLevel level, String contract,
			int startYmd, int endYmd) {
		logic.removeFileQuotaCache(level.toString(), contract, startYmd, endYmd);
	}

	public void clearFileQuotaCacheSums(MDLevel level) {
		logic.clearFileQuotaCache(level.toString());
	}

}
