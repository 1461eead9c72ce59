/*
 * Adapts TSDB tick callbacks to per-contract quote importers. processTick takes the contract from
 * the first tick field, creates a Level 1 or Level 2 importer according to the request level if
 * none is cached, and hands the batch to it. Failures are turned into result statuses. An importer
 * is dropped from the cache once it ends with END, EXCEPTION or STOP, so later ticks for that
 * contract start a new one.
 */
package com.lanlazo.studio.qdm.tsdb;

import com.lanlazo.mds.tsdb.Handler;
import com.lanlazo.mds.tsdb.ResultStatus;
import com.lanlazo.mds.tsdb.TSDBQueryRequest;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.studio.qdm.ImportKilledException;
import com.lanlazo.studio.qdm.QuotaLoaderHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TickImpl implements Handler {

	private static final Log log = LogFactory.getLog(TickImpl.class);

	private QuotaLoaderHandler qlHandler;
	private Map<String, TSDBQuotaImporter> importerCache = new HashMap<>();

	public TickImpl(QuotaLoaderHandler qlHandler) {
		this.qlHandler = qlHandler;
	}

	public ResultStatus processTick(TSDBQueryRequest request, String[] ticks) {
		String contract = ticks[0]; // 0 contract
		TSDBQuotaImporter importer = importerCache.get(contract);
		ResultStatus rs = null;
		if (importer == null) {
			if (request.getLevel() == MDLevel.LEVEL1) {
				importer = new TSDBLevel1QuotaImporter(qlHandler, request);
			} else {
				importer = new TSDBLevel2QuotaImporter(qlHandler, request);
			}
			importerCache.put(contract, importer);
		}
		try {
			rs = importer.doImport(request, ticks);
		} catch (IllegalArgumentException e) {
			log.warn(null, e);
			rs = ResultStatus.START;
		} catch (ImportKilledException e) {
			log.warn("导入被中止", e);
			rs = ResultStatus.STOP;
		} catch (Throwable e) {
			log.error(e);
			rs = ResultStatus.EXCEPTION;
		}
		if (rs == ResultStatus.END || rs == ResultStatus.EXCEPTION || rs == ResultStatus.STOP) {
			importerCache.remove(contract);
		} else {
			// Any other status, including null from the importer, is reported as START.
			rs = ResultStatus.START;
		}
		return rs;
	}

	public void setQlHandler(QuotaLoaderHandler qlHandler) {
		this.qlHandler = qlHandler;
	}
}
