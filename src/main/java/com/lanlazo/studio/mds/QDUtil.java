/*
 * Builds the market-data service for a run from properties. It picks the TSDB or the file
 * implementation, then sets cache mode, level, sampling count and the replay time range. In TSDB
 * mode the configured name is turned into a host:port address through a database lookup.
 */
package com.lanlazo.studio.mds;

import com.lanlazo.mds.biz.TSDBConfig;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.stp.util.PropertyUtil;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.qdm.CacheMode;
import com.lanlazo.studio.qdm.QDMLogic;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 按运行配置创建行情数据服务。配置项(都可省略):
 * <pre>
 * mds.cache.mode    FILE(默认) 或 TSDB
 * mds.level         LEVEL1(默认) 或 LEVEL2
 * mds.sampling.no   采样数，默认-1(不采样)
 * mds.tsdb.name     TSDB模式下TSDB配置的名称(表 quota_cache_config_tsdb)
 * bar.calc.mode     K线补齐方式 inside(默认) 或 outside
 * </pre>
 * 时间范围取 strategy.param.mds.value/.max，没有时取 mds.time.start/.end，格式 yyyy/MM/dd HH:mm:ss.SSS。
 */
public class QDUtil {

    private static Log log = LogFactory.getLog(QDUtil.class);

    private static final String TIME_PATTERN = "yyyy/MM/dd HH:mm:ss.SSS";

    public static MDS createMDS(PropertyUtil properties) {
        // Upper-casing makes the value case-insensitive, so "tsdb" works; a value that names no
        // CacheMode makes valueOf throw IllegalArgumentException.
        CacheMode mode = CacheMode.valueOf(properties.getString("mds.cache.mode", "FILE").toUpperCase());
        // The fill mode string goes to the constructor unchanged and is not checked against
        // inside/outside here.
        String fillTag = properties.getString("bar.calc.mode", "inside");

        AbstractMDS mds;
        if (mode == CacheMode.TSDB) {
            mds = new TsdbMDS(fillTag);
            // An unknown or empty TSDB name gives an empty name instead of an exception;
            // findTsdbAddress only logs a warning.
            mds.setName(findTsdbAddress(properties.getString("mds.tsdb.name", "")));
        } else {
            mds = new FileMDS(fillTag);
        }
        mds.setCacheMode(mode);
        // Follows the same upper-casing and valueOf rule as the cache mode.
        mds.setLevel(MDLevel.valueOf(properties.getString("mds.level", "LEVEL1").toUpperCase()));
        mds.setSamplingNo(properties.getInt("mds.sampling.no", -1));

        // The optimiser's mds parameter takes precedence: mds.time.start is read only as the
        // default used when strategy.param.mds.value is absent. The end time works the same way
        // with .max and mds.time.end.
        Date start = StringUtil.string2date(properties.getString("strategy.param.mds.value",
                properties.getString("mds.time.start", "")), TIME_PATTERN);
        Date end = StringUtil.string2date(properties.getString("strategy.param.mds.max",
                properties.getString("mds.time.end", "")), TIME_PATTERN);
        mds.setStartActual(start);
        mds.setEndActual(end);
        return mds;
    }

    /**
     * @return TSDB配置的 host:port，没有该配置时为""
     */
    private static String findTsdbAddress(String name) {
        TSDBConfig config = new QDMLogic().findTsdbQuotaCacheConfigByName(name);
        if (config == null) {
            log.warn("未找到TSDB配置:" + name);
            return "";
        }
        // Host and port are joined with a colon, e.g. host h with port 9000 gives "h:9000".
        return config.getHost() + ":" + config.getPort();
    }
}
