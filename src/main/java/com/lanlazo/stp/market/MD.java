/*
 * One market snapshot of a contract, with level-1 best bid/ask and optional level-2 depth and
 * statistics filled in through setters. update(previous) carries over session constants that a
 * short-format line leaves at zero, taken from the prior tick of the same actual contract.
 * isValid() screens out ticks without a time or a usable price. The five-level depth arrays are
 * built lazily from the first bid/ask level on first read, so the values at that moment fix their
 * contents unless a setter replaces the array.
 */
package com.lanlazo.stp.market;

import java.util.concurrent.atomic.AtomicLong;

import com.lanlazo.stp.util.StringUtil;

/**
 * 一笔行情快照（tick）。
 * latestVol 为当日累计成交量，逐笔成交量需由前后两笔之差求得。
 * 深度数组不会为 null，固定 5 档；未设置时第 0 档取买一/卖一。
 */
public class MD extends AbstractMD {

    /** 深度档数 */
    private static final int DEPTH = 5;

    /**
     * Static and shared by every instance, so ids are unique within the process and count up from
     * 1 in creation order.
     */
    private static final AtomicLong SEQ = new AtomicLong();

    /**
     * Assigned once at construction, so copies of the same market data built separately get
     * different ids.
     */
    private final String id = String.valueOf(SEQ.incrementAndGet());

    private double latestPrice;
    private double open;
    private double high;
    private double low;
    private double todayClosePrice;
    private double yesterdayClosePrice;
    private double settlementPrice;
    private double preSettlementPrice;
    private double upperLimitPrice;
    private double lowerLimitPrice;
    private double avgLatestPrice;
    private double turnover;
    /**
     * Cumulative for the day; the volume traded between two ticks is the difference, for example
     * 1250 − 1200 = 50.
     */
    private int latestVol;
    private int openInt;
    private int yesterdayOpenInt;

    private double bidPrice1;
    private int bidVol1;
    private double askPrice1;
    private int askVol1;

    private DepthMDItem[] l2MDBidArray;
    private DepthMDItem[] l2MDAskArray;

    private double l2MDLowInHistory;
    private double l2MDHighInHistory;
    private int l2MDLatestIncreasedVol;
    private int l2MDInitOpenInt;
    private int l2MDOpenIntChange;

    public MD() {
        // Every instance starts marked as level 1 until setMdLevel is called with another level.
        setMdLevel(MDLevel.LEVEL1);
    }

    /** 每笔行情唯一的标识 */
    public String getId() {
        return id;
    }

    /**
     * 合并同一合约的上一笔行情：短格式行情行中没有的字段（涨跌停、昨结算、昨收、昨持仓）取自上一笔。
     * @param previous 上一笔行情，可为 null
     */
    public void update(MD previous) {
        // Nothing is copied when there is no previous tick, when this tick lacks an actual
        // contract code, or when the codes differ, so values never leak across contract months.
        if (previous == null || getActualContractCode() == null
                || !getActualContractCode().equals(previous.getActualContractCode())) {
            return;
        }
        // Zero counts as missing. For example, a current upper limit of 0 with a previous value of
        // 5120 becomes 5120, while a non-zero current value is kept. A genuine zero cannot be told
        // apart from a missing value.
        if (upperLimitPrice == 0) {
            upperLimitPrice = previous.upperLimitPrice;
        }
        if (lowerLimitPrice == 0) {
            lowerLimitPrice = previous.lowerLimitPrice;
        }
        if (preSettlementPrice == 0) {
            preSettlementPrice = previous.preSettlementPrice;
        }
        if (yesterdayClosePrice == 0) {
            yesterdayClosePrice = previous.yesterdayClosePrice;
        }
        if (yesterdayOpenInt == 0) {
            yesterdayOpenInt = previous.yesterdayOpenInt;
        }
    }

    /** 有成交价和时间的行情才有效 */
    public boolean isValid() {
        // NaN fails the greater-than test, so NaN, zero, negative and infinite prices all make the
        // tick invalid, as does a null timestamp.
        return getTimeStamp() != null && latestPrice > 0 && !Double.isInfinite(latestPrice);
    }

    /**
     * Level 0 takes the given price and volume; levels 1 to 4 are default items with price 0 and
     * volume 0.
     */
    private static DepthMDItem[] depth(double price1, int vol1) {
        DepthMDItem[] items = new DepthMDItem[DEPTH];
        items[0] = new DepthMDItem(price1, vol1);
        for (int i = 1; i < DEPTH; i++) {
            items[i] = new DepthMDItem();
        }
        return items;
    }

    public DepthMDItem[] getL2MDBidArray() {
        // Built only on the first read. Later calls to setBidPrice1 or setBidVol1 do not change an
        // array that was already built, unless setL2MDBidArray replaces it, for example with null.
        if (l2MDBidArray == null) {
            l2MDBidArray = depth(bidPrice1, bidVol1);
        }
        return l2MDBidArray;
    }

    public void setL2MDBidArray(DepthMDItem[] l2MDBidArray) {
        this.l2MDBidArray = l2MDBidArray;
    }

    public DepthMDItem[] getL2MDAskArray() {
        // Same lazy rule as the bid side, built from askPrice1 and askVol1 at first read.
        if (l2MDAskArray == null) {
            l2MDAskArray = depth(askPrice1, askVol1);
        }
        return l2MDAskArray;
    }

    public void setL2MDAskArray(DepthMDItem[] l2MDAskArray) {
        this.l2MDAskArray = l2MDAskArray;
    }

    public double getLatestPrice() {
        return latestPrice;
    }

    public void setLatestPrice(double latestPrice) {
        this.latestPrice = latestPrice;
    }

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getTodayClosePrice() {
        return todayClosePrice;
    }

    public void setTodayClosePrice(double todayClosePrice) {
        this.todayClosePrice = todayClosePrice;
    }

    public void setYesterdayClosePrice(double yesterdayClosePrice) {
        this.yesterdayClosePrice = yesterdayClosePrice;
    }

    public void setSettlementPrice(double settlementPrice) {
        this.settlementPrice = settlementPrice;
    }

    public double getPreSettlementPrice() {
        return preSettlementPrice;
    }

    public void setPreSettlementPrice(double preSettlementPrice) {
        this.preSettlementPrice = preSettlementPrice;
    }

    public double getUpperLimitPrice() {
        return upperLimitPrice;
    }

    public void setUpperLimitPrice(double upperLimitPrice) {
        this.upperLimitPrice = upperLimitPrice;
    }

    public double getLowerLimitPrice() {
        return lowerLimitPrice;
    }

    public void setLowerLimitPrice(double lowerLimitPrice) {
        this.lowerLimitPrice = lowerLimitPrice;
    }

    public double getAvgLatestPrice() {
        return avgLatestPrice;
    }

    public void setAvgLatestPrice(double avgLatestPrice) {
        this.avgLatestPrice = avgLatestPrice;
    }

    public double getTurnover() {
        return turnover;
    }

    public void setTurnover(double turnover) {
        this.turnover = turnover;
    }

    /** 当日累计成交量 */
    public int getLatestVol() {
        return latestVol;
    }

    public void setLatestVol(int latestVol) {
        this.latestVol = latestVol;
    }

    public int getOpenInt() {
        return openInt;
    }

    public void setOpenInt(int openInt) {
        this.openInt = openInt;
    }

    public void setYesterdayOpenInt(int yesterdayOpenInt) {
        this.yesterdayOpenInt = yesterdayOpenInt;
    }

    public double getBidPrice1() {
        return bidPrice1;
    }

    public void setBidPrice1(double bidPrice1) {
        this.bidPrice1 = bidPrice1;
    }

    public int getBidVol1() {
        return bidVol1;
    }

    public void setBidVol1(int bidVol1) {
        this.bidVol1 = bidVol1;
    }

    public double getAskPrice1() {
        return askPrice1;
    }

    public void setAskPrice1(double askPrice1) {
        this.askPrice1 = askPrice1;
    }

    public int getAskVol1() {
        return askVol1;
    }

    public void setAskVol1(int askVol1) {
        this.askVol1 = askVol1;
    }

    public void setL2MDLowInHistory(double l2MDLowInHistory) {
        this.l2MDLowInHistory = l2MDLowInHistory;
    }

    public void setL2MDHighInHistory(double l2MDHighInHistory) {
        this.l2MDHighInHistory = l2MDHighInHistory;
    }

    /** 最近一笔成交量（Level2） */
    public int getL2MDLatestIncreasedVol() {
        return l2MDLatestIncreasedVol;
    }

    public void setL2MDLatestIncreasedVol(int l2MDLatestIncreasedVol) {
        this.l2MDLatestIncreasedVol = l2MDLatestIncreasedVol;
    }

    public void setL2MDInitOpenInt(int l2MDInitOpenInt) {
        this.l2MDInitOpenInt = l2MDInitOpenInt;
    }

    public void setL2MDOpenIntChange(int l2MDOpenIntChange) {
        this.l2MDOpenIntChange = l2MDOpenIntChange;
    }

    @Override
    public String toString() {
        // A tick without a timestamp prints "-" in place of the date.
        String time = getTimeStamp() == null ? "-" : StringUtil.getStandardDate(getTimeStamp());
        return "MD[" + getContractCode() + "(" + getActualContractCode() + ") " + time
                + " last=" + latestPrice + " open=" + open + " high=" + high + " low=" + low
                + " vol=" + latestVol + " openInt=" + openInt
                + " bid=" + bidPrice1 + "x" + bidVol1 + " ask=" + askPrice1 + "x" + askVol1
                + " turnover=" + turnover + "]";
    }
}
