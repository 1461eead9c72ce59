// 本地替代品：代替厂商的TSDB客户端(stp-mds-client)，只含本程序用到的成员。
package com.lanlazo.mds.tsdb;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个 host:port 一个TSDB。本地替代品里 host 是行情文件夹的路径，port 不使用。
 */
public class TSDBFactory {

    private static final Map<String, TSDB> all = new ConcurrentHashMap<String, TSDB>();

    public static TSDB getTSDB(String host, int port) {
        String key = host + ":" + port;
        TSDB tsdb = all.get(key);
        if (tsdb == null) {
            all.putIfAbsent(key, new TSDB(new File(host)));
            tsdb = all.get(key);
        }
        return tsdb;
    }

    public static void release(String host, int port) {
        all.remove(host + ":" + port);
    }
}
