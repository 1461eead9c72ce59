/*
 * Replays market data from quote cache files. start() builds a QDReader over the bag, which calls
 * back onBegin, then line() for each text record, then onEnd. line() turns each record into a
 * market object, relabels ranked records with their virtual contract code, reports progress, and
 * hands valid MD quotes to processMarket. processMarket feeds the candle computer for every
 * subscribed BarCycle of that contract and notifies listeners. A subclass has to fill bag, and
 * mainConts for virtual contracts, before start() is called.
 */
package com.lanlazo.studio.mds;

import com.lanlazo.stp.entity.Date;
import com.lanlazo.stp.market.AbstractMD;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.CandleComputer;
import com.lanlazo.stp.market.CandleOutsideComputer;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.qdm.CacheMode;
import com.lanlazo.studio.qdm.Level1Builder;
import com.lanlazo.studio.qdm.Level2Builder;
import com.lanlazo.studio.qdm.QDMLogic;
import com.lanlazo.studio.qdm.QDMPHandler;
import com.lanlazo.studio.qdm.QDReader;
import com.lanlazo.studio.qdm.QuotaCacheDetail;
import com.lanlazo.studio.qdm.QuotaFileSeriesBag;
import com.lanlazo.studio.util.DataConfusionUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 基于行情文件的行情数据服务引擎
 *
 */
public abstract class QdmMDS extends AbstractMDS implements QDMPHandler {

    private static Log log = LogFactory.getLog(QdmMDS.class);

    /**
     * Subscribed bar cycles keyed by contract code; the LinkedHashSet keeps subscription order, so
     * the bars one quote completes reach listeners in that order.
     */
    private Map<String, Set<BarCycle>> barCycles = new HashMap<String, Set<BarCycle>>();

    private Set<String> conts = new HashSet<String>();

    /**
     * The most recent MD passed to processMarket. Level-2 "c" records borrow its actual contract
     * code, and start() checks it together with stop to tell that a replay is already running.
     */
    private MD lastMarket;

    private boolean stop;

    private int currentProgress;

    /**
     * Progress keyed by MD id. A value is stored only when progress changes, so getProgress gives
     * -1 for quotes that did not move it.
     */
    private Map<String, Double> progressMap = new ConcurrentHashMap<String, Double>();

    private final CandleComputer candleComputer;

    private QDReader reader;

    protected QuotaFileSeriesBag bag;

    protected static final QDMLogic logic = new QDMLogic();

    /**
     * Maps "category-topNum" to a virtual contract code; line() relabels ranked records with that
     * code.
     */
    protected Map<String, String> mainConts = new HashMap<String, String>();

    public QdmMDS() {
        candleComputer = new CandleComputer();
    }

    /**
     * "outside" in any letter case selects CandleOutsideComputer; any other tag, null included,
     * keeps the default CandleComputer.
     */
    public QdmMDS(String fillInMissingTimeTag) {
        if ("outside".equalsIgnoreCase(fillInMissingTimeTag)) {
            candleComputer = new CandleOutsideComputer();
        } else {
            candleComputer = new CandleComputer();
        }
    }


    public void subMarket(String[] contracts) {
        for (String string : contracts) {
            conts.add(string);
        }
    }

    public void unsubMarket(String[] contracts) {
        log.warn("Method not supported");
    }

    public void subK(BarCycle c) {
        // A null cycle is ignored, and an equal cycle subscribed twice is kept once by the set.
        if (c == null) {
            return;
        }
        Set<BarCycle> cs = barCycles.get(c.getContractCode());
        if (cs == null) {
            cs = new LinkedHashSet<BarCycle>();
            barCycles.put(c.getContractCode(), cs);
        }
        cs.add(c);
    }

    public void unsubK(BarCycle c) {
        log.warn("Method not supported");
    }


    /**
     * Resets subscriptions, progress, candle state and virtual mappings after the base cleanup.
     * Failures are only logged, so stop() still goes on to set the flag and stop the reader.
     */
    protected void cleanUp() {
        super.cleanUp();
        try {
            barCycles.clear();
            conts.clear();
            currentProgress = 0;
            lastMarket = null;
            candleComputer.resetAll();
            progressMap.clear();
            mainConts.clear();
        } catch (Throwable e) {
            log.warn(e, null);
        }
    }


    public void stop() {
        // Repeated calls return at once. cleanUp clears barCycles and mainConts, so subscriptions
        // and virtual mappings must be set up again before a later start().
        if (stop) {
            return;
        }
        cleanUp();
        stop = true;
        if (reader != null) {
            reader.stop();
        }
    }

    public void start() {
        // Returns without a new reader while a replay that has already delivered a quote is not
        // stopped; otherwise it reads the current bag with this object as the handler.
        if (lastMarket != null && !stop) {
            return;
        }
        stop = false;
        reader = new QDReader(bag, this);
        reader.start();
        log.info("行情订阅范围:" + actual);
    }


    @Override
    public void onBegin() {
        notifyProgressListenerOnStart();
    }

    @Override
    public boolean line(String txt, QuotaCacheDetail detail, int progress, Date time)
            throws Throwable {
        // Returning false once stopped tells the reader to quit. Every other path returns true so
        // reading goes on, even for records that are skipped.
        if (stop) {
            return false;
        }
        AbstractMD m = null;
        if (detail.getLevel() == MDLevel.LEVEL2) {
            // A level-2 record starts with a type letter before its first ';'. For example "b;..."
            // builds a full market and "c;..." a best-price record; unknown letters are skipped.
            String c = txt.substring(0, txt.indexOf(";"));
            if ("h".equals(c)) {
                m = Level2Builder.createRealTimeClearPrice(txt);
            } else if ("f".equals(c)) {
                m = Level2Builder.createOrderStatistics(txt);
            } else if ("g".equals(c)) {
                m = Level2Builder.createSubPriceVol(txt);
            } else if ("c".equals(c)) {
                // Best-price records carry no contract of their own, so they are dropped until
                // some quote has set lastMarket.
                if (lastMarket == null) {
                    return true;
                }
                m = Level2Builder.createBestPriceOrderQuantity(txt, lastMarket.getActualContractCode());
            } else if ("b".equals(c)) {
                m = Level2Builder.createMarket(txt);
                //解密字段
                if (getCacheMode() == CacheMode.TSDB) {
                    DataConfusionUtil.decryptLevel2Market((MD) m);
                }
            } else if ("e".equals(c)) {
                m = Level2Builder.createArbMarket(txt);
            } else {
                return true;
            }
        } else {
            // Level-1 records are parsed with the TSDB layout or the file layout, depending on the
            // cache mode.
            if (getCacheMode() == CacheMode.TSDB) {
                m = Level1Builder.createLevel1TsdbMarket(txt);
            } else {
                m = Level1Builder.createLevel1Market(txt);
            }
        }
        m.setTimeStamp(time);

        //修正主力合约
        if (detail.getTopNum() != -1) {
            // Details with a topNum come from a ranked virtual contract. For example, category
            // "rb" with topNum 1 looks up "rb-1" and relabels the quote with the code stored
            // there; a record without a mapping is logged and skipped.
            String key = detail.getCategory() + "-" + detail.getTopNum();
            String mainCont = mainConts.get(key);
            if (mainCont == null) {
                log.warn("无效行情:" + txt);
                return true;
            }
            m.setContractCode(mainCont);
        }

        // The end time moves forward for every accepted record, non-MD ones included, so onEnd
        // logs the time of the last one.
        setEndInFinal(m.getTimeStamp());

        // Market objects other than MD go straight to listeners and take no part in progress or
        // bars.
        if (!(m instanceof MD)) {
            notifyAllListenersByAbstractMarket(m);
            return true;
        }
        MD md = (MD) m;
        // Listeners hear of progress only when the integer value changes, and the new value is
        // also stored under this quote's id.
        if (progress != currentProgress) {
            progressMap.put(md.getId(), (double) progress);
            this.currentProgress = progress;
            notifyProgressListenerOnChange(currentProgress);
        }
        // Each quote is updated with the previous quote of the same contract from lastQuotas. A
        // quote that is then invalid is dropped before bars or listeners see it.
        md.update(lastQuotas.get(md.getContractCode()));
        if (!md.isValid()) {
            return true;
        }
        processMarket(md);

        return true;
    }

    @Override
    public void onEnd() {
        // After the last record, each subscribed cycle's open bar is closed through updateLast and
        // sent out before completion is reported.
        for (Set<BarCycle> cs : barCycles.values()) {
            for (BarCycle c : cs) {
                Bar b = candleComputer.updateLast(c);
                if (b != null) {
                    notifyAllListeners(b);
                }
            }
        }
        log.info("文件读取结束:" + StringUtil.getStandardDate(getEndInFinal()));
        notifyProgressListenerOnCompleted();
    }


    private void processMarket(MD m) throws ParseException {

        // Bars completed by this quote are sent before the quote itself, in subscription order for
        // each cycle. A contract with no subscribed cycles only notifies the quote.
        lastMarket = m;
        Set<BarCycle> cs = barCycles.get(m.getContractCode());
        if (cs != null) {
            for (BarCycle c : cs) {
                Bar b = candleComputer.update(c, m, "ctp");
                if (b != null) {
                    notifyAllListeners(b);
                }
            }
        }
        notifyAllListeners(m);
    }


    public double getProgress(MD md) {
        // The stored progress for the quote's id, or -1 when none was recorded.
        Double p = progressMap.get(md.getId());
        if (p == null) {
            return -1;
        }
        return p;
    }

}
