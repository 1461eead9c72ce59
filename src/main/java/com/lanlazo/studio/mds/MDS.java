/*
 * Defines one replay engine: its replay dates, initialization, listener registration for quotes,
 * bars and progress, start and stop, and read-only settings for cache mode, level, sampling number
 * and name.
 */
package com.lanlazo.studio.mds;

import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.CandleListener;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.stp.market.MDListener;
import com.lanlazo.studio.qdm.CacheMode;

import java.util.Date;
import java.util.Map;

/**
 * 行情数据服务：一次回放的行情引擎。
 * 先设置时间范围，再 initialize、添加监听，最后 start 在后台线程回放，结束时通知 ProgressListener.onCompleted。
 */
public interface MDS {

    /**
     * The final and actual start and end dates are separate values; each implementation decides
     * how they relate.
     */
    void setStartInFinal(Date start);

    Date getStartInFinal();

    void setStartActual(Date start);

    Date getStartActual();

    void setEndActual(Date end);

    Date getEndActual();

    void setEndInFinal(Date end);

    Date getEndInFinal();

    /**
     * @param objs FILE 模式为合约代码 String[]，TSDB 模式为 TSDBSamplingParam[]
     * @param topContractMap 主力合约表，可为 null
     */
    void initialize(Object objs, Map topContractMap);

    void start();

    void stop();

    CacheMode getCacheMode();

    MDLevel getLevel();

    int getSamplingNo();

    /**
     * TSDB 地址 host:port
     */
    String getName();

    void addProgressListener(ProgressListener l);

    void removeProgressListener(ProgressListener l);

    void addMarketListener(String[] codes, MDListener l);

    void removeMarketListener(String[] codes, MDListener l);

    void addCandleListener(BarCycle c, CandleListener l);

    void removeCandleListener(BarCycle c, CandleListener l);

    /**
     * @return 行情回放进度 0..100，未知为 -1
     */
    double getProgress(MD md);
}
