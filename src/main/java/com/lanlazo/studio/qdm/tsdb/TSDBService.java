/*
 * Connection to a TSDB server as handed out by TSDBServiceFactory. The factory builds a new
 * instance when a cached one reports isConnected false, and calls release when it evicts one.
 */
package com.lanlazo.studio.qdm.tsdb;

import com.lanlazo.mds.tsdb.QuotaRange;
import com.lanlazo.mds.tsdb.QuotaTop;
import com.lanlazo.mds.tsdb.TSDBSamplingParam;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.studio.qdm.QDService;
import com.lanlazo.studio.qdm.QuotaLoaderHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface TSDBService extends QDService {
	public void load(QuotaLoaderHandler handler, List<QuotaRange> ranges) throws Throwable;

	@Deprecated
	public void load(QuotaLoaderHandler handler, MDLevel level, int startDate, int endDate, Set<TSDBSamplingParam> params) throws Throwable;
	
	public List<QuotaRange> filterExists(MDLevel level, int startDate, int endDate, Set<TSDBSamplingParam> params);
	
	public boolean isConnected();
	
	@Deprecated
	public void send(String msg);
	
	public Map<String, Set<QuotaTop>> getTopContractMap();
	
	public void release();
}
