/*
 * Implements the source-independent part of a market-data replay engine. Registering a listener
 * fills maps keyed by contract code or bar cycle, then calls the abstract sub/unsub hooks so a
 * subclass can subscribe at its source. The subclass's reading thread calls the notify methods,
 * which look up the same maps and pass each quote, bar or Level2 item to the listeners found.
 * Quote dispatch also records the last quote per contract.
 */
package com.lanlazo.studio.mds;

import com.lanlazo.stp.market.AbstractMD;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.CandleEvent;
import com.lanlazo.stp.market.CandleListener;
import com.lanlazo.stp.market.Level2MDBestQuantity;
import com.lanlazo.stp.market.Level2MDDealStat;
import com.lanlazo.stp.market.Level2MDOrderStat;
import com.lanlazo.stp.market.Level2MDSettlementPrice;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDEvent;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.stp.market.MDListener;
import com.lanlazo.studio.qdm.CacheMode;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 行情数据服务的公共部分：时间范围、配置和监听器的登记与分发。
 * 监听器在主线程登记、在读取线程分发，所以都放在线程安全的集合里。
 */
public abstract class AbstractMDS implements MDS {

    private static Log log = LogFactory.getLog(AbstractMDS.class);

    /**
     * Defaults to LEVEL1; it is protected so subclasses can read it when querying data.
     */
    protected MDLevel level = MDLevel.LEVEL1;

    /** 行情订阅范围，只用于日志 */
    protected Object actual = "";

    /** 每个合约的上一笔行情 */
    protected Map<String, MD> lastQuotas = new ConcurrentHashMap<String, MD>();

    /**
     * Defaults to FILE, and samplingNo defaults to -1; both are only stored here and read back
     * through the getters.
     */
    private CacheMode cacheMode = CacheMode.FILE;

    private int samplingNo = -1;

    private String name = "";

    /**
     * The four replay dates are independent. No setter checks their order, and only
     * getStartInFinal combines two of them.
     */
    private Date startInFinal;

    private Date startActual;

    private Date endActual;

    private Date endInFinal;

    /**
     * Copy-on-write lists and sets let the dispatch loops iterate while another thread adds or
     * removes listeners, with no locking and no ConcurrentModificationException.
     */
    private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<ProgressListener>();

    /** 合约代码 -> 行情监听器 */
    private final Map<String, Set<MDListener>> marketListeners = new ConcurrentHashMap<String, Set<MDListener>>();

    /** K线周期 -> K线监听器 */
    private final Map<BarCycle, Set<CandleListener>> candleListeners = new ConcurrentHashMap<BarCycle, Set<CandleListener>>();

    /**
     * Hooks called after the listener maps are updated, so a subclass can subscribe or unsubscribe
     * at its data source.
     */
    protected abstract void subMarket(String[] contracts);

    protected abstract void unsubMarket(String[] contracts);

    protected abstract void subK(BarCycle c);

    protected abstract void unsubK(BarCycle c);

    /**
     * 一次回放结束后清理状态；endInFinal 保留，回放结束后还要读
     */
    protected void cleanUp() {
        // Clears only the last-quote cache; listeners and dates are kept.
        lastQuotas.clear();
    }

    public void addProgressListener(ProgressListener l) {
        progressListeners.add(l);
    }

    public void removeProgressListener(ProgressListener l) {
        progressListeners.remove(l);
    }

    /**
     * When a code has no set yet, putIfAbsent followed by a second get makes racing threads share
     * whichever set was stored first. After the loop, subMarket receives the whole array. actual
     * is then rebuilt from every key in the map; keys stay even after their sets become empty,
     * because removal never deletes them.
     */
    public void addMarketListener(String[] codes, MDListener l) {
        for (String code : codes) {
            Set<MDListener> ls = marketListeners.get(code);
            if (ls == null) {
                marketListeners.putIfAbsent(code, new CopyOnWriteArraySet<MDListener>());
                ls = marketListeners.get(code);
            }
            ls.add(l);
        }
        subMarket(codes);
        actual = Arrays.toString(marketListeners.keySet().toArray());
    }

    /**
     * Removes the listener from each code's set but leaves the set in the map. It then passes
     * every given code to unsubMarket, whether or not other listeners remain on that code.
     */
    public void removeMarketListener(String[] codes, MDListener l) {
        for (String code : codes) {
            Set<MDListener> ls = marketListeners.get(code);
            if (ls != null) {
                ls.remove(l);
            }
        }
        unsubMarket(codes);
    }

    /**
     * Uses the same get, putIfAbsent, get pattern as for contracts, keyed by cycle. subK runs on
     * every call, even when the cycle already had listeners.
     */
    public void addCandleListener(BarCycle c, CandleListener l) {
        Set<CandleListener> ls = candleListeners.get(c);
        if (ls == null) {
            candleListeners.putIfAbsent(c, new CopyOnWriteArraySet<CandleListener>());
            ls = candleListeners.get(c);
        }
        ls.add(l);
        subK(c);
    }

    public void removeCandleListener(BarCycle c, CandleListener l) {
        Set<CandleListener> ls = candleListeners.get(c);
        if (ls != null) {
            ls.remove(l);
        }
        unsubK(c);
    }

    /**
     * Each listener call is wrapped, so one that throws is logged and the rest are still notified;
     * every notify method does the same.
     */
    protected void notifyProgressListenerOnStart() {
        for (ProgressListener l : progressListeners) {
            try {
                l.onStart(this);
            } catch (Throwable t) {
                log.error(null, t);
            }
        }
    }

    protected void notifyProgressListenerOnChange(double percent) {
        for (ProgressListener l : progressListeners) {
            try {
                l.onChange(this, percent);
            } catch (Throwable t) {
                log.error(null, t);
            }
        }
    }

    protected void notifyProgressListenerOnCompleted() {
        for (ProgressListener l : progressListeners) {
            try {
                l.onCompleted(this);
            } catch (Throwable t) {
                log.error(null, t);
            }
        }
    }

    /**
     * K线发给订阅了该周期的监听器
     */
    protected void notifyAllListeners(Bar bar) {
        // Bars whose cycle has no entry are dropped. One CandleEvent is built and shared by all
        // listeners of that cycle.
        Set<CandleListener> ls = candleListeners.get(bar.getBarCycle());
        if (ls == null) {
            return;
        }
        CandleEvent e = new CandleEvent(this, bar);
        for (CandleListener l : ls) {
            try {
                l.onCandle(e);
            } catch (Throwable t) {
                log.error(null, t);
            }
        }
    }

    /**
     * 行情记下为该合约的上一笔，并发给订阅了该合约的监听器
     */
    protected void notifyAllListeners(MD md) {
        // Stores the quote before the listener lookup, so the last quote is kept even for
        // contracts that have no listener.
        lastQuotas.put(md.getContractCode(), md);
        Set<MDListener> ls = marketListeners.get(md.getContractCode());
        if (ls == null) {
            return;
        }
        MDEvent e = new MDEvent(this, md);
        for (MDListener l : ls) {
            try {
                l.onMD(e);
            } catch (Throwable t) {
                log.error(null, t);
            }
        }
    }

    /**
     * Level2 的其他行情按实际类型分发
     */
    protected void notifyAllListenersByAbstractMarket(AbstractMD m) {
        // A null contract code is checked first because ConcurrentHashMap.get throws
        // NullPointerException on a null key.
        Set<MDListener> ls = m.getContractCode() == null ? null : marketListeners.get(m.getContractCode());
        if (ls == null) {
            return;
        }
        for (MDListener l : ls) {
            try {
                // Only these four Level2 types are delivered; any other AbstractMD subclass
                // matches no branch and is skipped for every listener.
                if (m instanceof Level2MDBestQuantity) {
                    l.onLevel2((Level2MDBestQuantity) m);
                } else if (m instanceof Level2MDSettlementPrice) {
                    l.onLevel2((Level2MDSettlementPrice) m);
                } else if (m instanceof Level2MDOrderStat) {
                    l.onLevel2((Level2MDOrderStat) m);
                } else if (m instanceof Level2MDDealStat) {
                    l.onLevel2((Level2MDDealStat) m);
                }
            } catch (Throwable t) {
                log.error(null, t);
            }
        }
    }

    public void setStartInFinal(Date start) {
        this.startInFinal = start;
    }

    /**
     * 未设置时取 startActual
     */
    public Date getStartInFinal() {
        // For example, if only setStartActual was called, this returns the same date as
        // getStartActual.
        return startInFinal != null ? startInFinal : startActual;
    }

    public void setStartActual(Date start) {
        this.startActual = start;
    }

    public Date getStartActual() {
        return startActual;
    }

    public void setEndActual(Date end) {
        this.endActual = end;
    }

    public Date getEndActual() {
        return endActual;
    }

    public void setEndInFinal(Date end) {
        this.endInFinal = end;
    }

    public Date getEndInFinal() {
        return endInFinal;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    public MDLevel getLevel() {
        return level;
    }

    public void setLevel(MDLevel level) {
        this.level = level;
    }

    public int getSamplingNo() {
        return samplingNo;
    }

    public void setSamplingNo(int samplingNo) {
        this.samplingNo = samplingNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
