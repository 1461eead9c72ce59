/*
 * Sends a heartbeat request to each connected service in TSDBServiceFactory.all, at most once per
 * service in any 59 seconds. It has to be run repeatedly, since one run sends at most one
 * heartbeat per service.
 */
package com.lanlazo.studio.qdm.tsdb;

import com.lanlazo.stp.util.ID;
import com.lanlazo.stp.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TSDBKeepAliveMonitor implements Runnable{
	private final static Log log = LogFactory
			.getLog(TSDBKeepAliveMonitor.class);
	
	private Map<TSDBService, Date> lastSendTimes = new HashMap<TSDBService, Date>();
	
	@Override
	public void run(){
		try {
			for(TSDBService svr:TSDBServiceFactory.all.values()){
				trySend(svr);
			}
		} catch (Throwable e) {
			// A failure ends the rest of this pass and is only logged, so the next run starts
			// over.
			log.warn(null, e);	
		}
	}
	
	private void trySend(TSDBService svr){
		if(!svr.isConnected()){
			return;
		}
		
		Date lastDt = lastSendTimes.get(svr);
		if(lastDt!=null){
			// Skips a service whose last heartbeat was 59000 ms ago or less. The send time is
			// recorded only after send returns.
			if(new Date().getTime()-lastDt.getTime()<=59000L){
				return;
			}
		}
		
		String reqId = ID.nextRequestId("hb");
		String req = StringUtil.join(new Object[]{"hb",reqId});
		svr.send(req);
		lastSendTimes.put(svr, new Date());
	}

}
