/*
 * Caches one service per "host:port" address in a concurrent map. A getter builds a new
 * TSDBServiceImpl when the address has none or when the cached one is disconnected, and puts it
 * under that address. clear and release evict entries and call release on each service they
 * remove.
 */
package com.lanlazo.studio.qdm.tsdb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TSDBServiceFactory {
	final static Map<String, TSDBService> all = new ConcurrentHashMap<>();
	public static TSDBService getTSDBService(String addr) {

		TSDBService service = all.get(addr);
		// An empty address is rejected. An address without ':' fails at strs[1], and a non-numeric
		// port throws NumberFormatException.
		if (service == null || (service!=null && !service.isConnected())) {
			synchronized(all) {
				if (addr.equals("")) {
					throw new IllegalArgumentException("未找到TSDB配置:" + addr);
				}
				String[] strs = addr.split(":");
				service = new TSDBServiceImpl(strs[0], Integer.valueOf(strs[1]));
				all.put(addr, service);
			}
		}
		
		return service;
	}
	
	public static TSDBService getTSDBService(String host,int port) {
		
		String addr = host+":"+port;
		
		TSDBService service = all.get(addr);
		if (service == null || (service!=null && !service.isConnected())) {
			synchronized(all) {
				if (addr.equals("")) {
					throw new IllegalArgumentException("未找到TSDB配置:" + addr);
				}
				String[] strs = addr.split(":");
				service = new TSDBServiceImpl(strs[0], Integer.valueOf(strs[1]));
				all.put(addr, service);
			}
		}
		
		return service;
	}
	/**
	 * 检查tsdb服务是否已创建。
	 */
	public static boolean isContains(String addr) {
		return all.containsKey(addr);
	}

	public static void clear() {
		// Copies the values before clearing, so release runs on a snapshot while the map is
		// already empty for new callers.
		Collection<TSDBService> values = new ArrayList<>(all.values());
		all.clear();
		if(values.size() > 0) {
			for(TSDBService n : values) {
				n.release();
			}
		}
	}

	public static void release(String host, int port) {
		String addr = host+":"+port;
		synchronized(all) {
			if(all.containsKey(addr)) {
				// Removing and releasing under the same lock keeps a concurrent release call from
				// releasing one service twice.
				all.remove(addr).release();
			}
		}
	}
}
