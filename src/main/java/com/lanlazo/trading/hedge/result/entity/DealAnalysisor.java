/*
 * Keeps running state across its calls and writes everything into one TradeResult. That state
 * covers per-contract lot queues for long and short positions, margin frozen by pending open
 * orders, equity with its peak and trough, win/loss streaks, a running mean and variance of trade
 * P&L, flat-time tracking, and the open month and year. Each deal first closes any months or years
 * it has passed, then books fees, realised P&L, margin and a curve point. onStop closes the last
 * periods and derives the return regression and Sharpe ratios from the curve points.
 */
package com.lanlazo.trading.hedge.result.entity;

import com.lanlazo.trading.hedge.result.dealinterface.ICategoryPropertyUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 交易分析器: 把一次回测的委托、成交和撤单转为{@link TradeResult}.
 * <p>
 * 调用顺序: onStart(第一笔行情) → processOrder / processDeal / processOrderCancel → onStop(最后一笔行情).
 * <ul>
 * <li>金额 = 价差 × 手数 × 合约乘数(getCategoryUnit).</li>
 * <li>一笔交易 = 一笔平仓成交, 按先开先平与同合约反方向的开仓批次配对, 盈亏为价差盈亏(不含手续费).</li>
 * <li>权益 = 初始资金 + 已实现盈亏 - 手续费(平仓权益); 每笔成交后记一个资金曲线点.</li>
 * <li>结算报告按月(yyyyMM)和年(yyyy)计: 周期内已实现盈亏 - 手续费 + 持仓按结算价计的浮动盈亏变化.</li>
 * </ul>
 */
public class DealAnalysisor {

    private static Log log = LogFactory.getLog(DealAnalysisor.class);

    /** 开平: 开仓 */
    private static final int OPEN = 1;

    /** 一年的交易日数 */
    private static final double TRADING_DAYS_A_YEAR = 250d;

    private final DataInit init;

    private final ICategoryPropertyUtil util;

    private final TradeResult result;

    // 持仓: 合约 -> 开仓批次(先开先平)
    private final Map<String, LinkedList<Lot>> longs = new HashMap<String, LinkedList<Lot>>();
    /**
     * Each contract maps to its lots in opening order, and a close consumes from the head. Queues
     * are created on first use and stay in the map when empty.
     */
    private final Map<String, LinkedList<Lot>> shorts = new HashMap<String, LinkedList<Lot>>();

    // 未成交完的开仓委托: 本地委托号 -> 委托
    private final Map<String, PendingOrder> orders = new HashMap<String, PendingOrder>();

    // 没有手续费与保证金设置的合约(只警告一次)
    private final Set<String> noMargins = new HashSet<String>();

    // 合约的最新成交价, 结算价未知时用于计算浮动盈亏
    private final Map<String, Double> lastPrices = new HashMap<String, Double>();

    private double equity;// 权益
    private double peak;// 至今的最高权益
    private double trough;// 至今的最低权益
    /**
     * Remembers the deepest point of the current drawdown, so further deepening adds only the
     * extra depth to countBackMoney.
     */
    private double backDepth;// 当前回撤段的深度, 0为不在回撤中
    private int holdNum;// 当前持仓手数
    private int profitStreak;// 当前连续盈利次数
    private int lossStreak;// 当前连续亏损次数
    private int trades;// 交易次数
    /**
     * tradeMean and tradeM2 use Welford's running update, which gives the standard deviation
     * without keeping every trade.
     */
    private double tradeMean;// 交易盈亏的均值
    private double tradeM2;// 交易盈亏的离差平方和
    /**
     * Kept in milliseconds and turned into minutes only for the result.
     */
    private long airMillis;// 已累计的空仓时间
    private Date flatSince;// 本次空仓的开始时间, 有持仓时为null
    private Date startTime;
    /**
     * Numbers the curve points from 0; point 0 is the opening point that ensureStarted adds at the
     * initial fund.
     */
    private int pointNo;
    private boolean started;
    private boolean stopped;
    /**
     * Null until ensureStarted. Only processDeal and onStop use them, and both call ensureStarted
     * first.
     */
    private Period month;
    private Period year;

    /**
     * Peak and trough start at the initial fund, so the first drawdown or rise is measured from
     * it.
     */
    public DealAnalysisor(DataInit init) {
        this.init = init;
        this.util = init.getUtil();
        this.result = new TradeResult(init.getInitFund());
        this.equity = init.getInitFund();
        this.peak = equity;
        this.trough = equity;
    }

    /**
     * 交易结果, 始终是同一个对象, 运行中随时反映最新的资金
     */
    public TradeResult getResult() {
        return result;
    }

    /**
     * 行情开始
     */
    public void onStart(Date firstMarketTime) {
        // Only the first of onStart, processDeal or onStop sets the start time; later onStart
        // calls change nothing.
        ensureStarted(firstMarketTime);
    }

    /**
     * 新委托: 开仓委托按委托价冻结保证金
     */
    public void processOrder(OrderHis order) {
        // Only OPEN (1) counts as opening. Close orders and non-positive volumes freeze nothing.
        if (order.getOpenclose() != OPEN || order.getDeclarationHandNum() <= 0) {
            return;
        }
        String contract = order.getContrID();
        QueryChargeMargin margin = init.getMargins().get(contract);
        // Margin per lot at the declared price, e.g. price 4000, unit 10 and rate 0.1 give 4000
        // per lot, so 3 lots freeze 12000. A contract without settings freezes 0.
        double perLot = margin == null ? 0d
                : order.getDeclarationPrice() * util.getCategoryUnit(contract) * margin.getMarginRate();
        // put replaces any pending entry with the same number. An entry disappears once fills or a
        // cancel use up its volume.
        orders.put(order.getLocalOrderNum(), new PendingOrder(order.getDeclarationHandNum(), perLot));
        result.orderMargin += perLot * order.getDeclarationHandNum();
        updateCapital();
    }

    /**
     * 撤单: 释放未成交部分冻结的保证金
     */
    public void processOrderCancel(String localOrderNum, int remainderVol) {
        // An unknown or null order number releases nothing; the entry is removed afterwards either
        // way.
        releaseOrder(localOrderNum, remainderVol);
        orders.remove(localOrderNum);
        updateCapital();
    }

    /**
     * 成交
     */
    public void processDeal(DealHis deal) {
        Date date = deal.getMarketDate();
        // A deal before onStart still starts the analysis. Periods advance before this deal
        // counts, so an earlier month that gets closed never includes it.
        ensureStarted(date);
        advancePeriods(date);

        String contract = deal.getContrID();
        int vol = deal.getDealHandNum();
        double price = deal.getDealPrice();
        double unit = util.getCategoryUnit(contract);
        QueryChargeMargin margin = init.getMargins().get(contract);
        // Missing settings mean zero margin and zero fee. Set.add returns true only the first
        // time, so each contract warns once per analyser.
        if (margin == null && noMargins.add(contract)) {
            log.warn("没有手续费与保证金设置, 按0计:" + contract);
        }
        // Stored before any lot for this contract exists, so the fallback in floating always finds
        // a price.
        lastPrices.put(contract, price);
        // Counts deals, opens and closes alike, and adds their turnover of price × volume × unit.
        result.countTradeOrders++;
        result.countTurnOver += price * vol * unit;

        double fee = 0d;
        double realised = 0d;
        // Any open/close value other than OPEN is handled as a close.
        if (deal.getOpenClose() == OPEN) {
            // The filled volume stops being frozen order margin and becomes deal margin at the
            // fill price. If 4000 was declared but the fill is 3990, 4000 per lot leaves
            // orderMargin and 3990 per lot enters dealMargin.
            releaseOrder(deal.getLocalOrderNum(), vol);
            double perLot = margin == null ? 0d : price * unit * margin.getMarginRate();
            // bidAsk 1 goes to the long queue and any other value to the short queue; the same
            // value becomes the lot's sign in floating.
            lots(deal.getBidAsk(), contract).add(new Lot(contract, deal.getBidAsk(), price, vol, date, perLot));
            result.dealMargin += perLot * vol;
            if (margin != null) {
                // Opening fees pass false for the same-day flag.
                fee = margin.fee(price * vol * unit, vol, false);
            }
            changeHold(vol, date);
        } else {
            // 买平空头, 卖平多头
            int posDir = -deal.getBidAsk();
            // posDir is the direction of the position being closed: a sell (-1) gives 1 and reads
            // the long queue.
            LinkedList<Lot> queue = lots(posDir, contract);
            int left = vol;
            // Matches the oldest lots first, until either the close volume or the queue runs out.
            while (left > 0 && !queue.isEmpty()) {
                Lot lot = queue.getFirst();
                int n = Math.min(left, lot.vol);
                // Signed by posDir. Closing 2 long lots from 4000 at 4010 with unit 10 gives
                // (4010-4000)×2×10 = 200; a short opened at 4000 and bought back at 3990 gives
                // +100 per lot.
                realised += (price - lot.price) * n * unit * posDir;
                // Margin is released at the per-lot amount fixed when the lot was opened.
                result.dealMargin -= lot.marginPerLot * n;
                if (margin != null) {
                    // The flag is true when the lot was opened on the same calendar day as this
                    // close, compared as yyyyMMdd numbers.
                    fee += margin.fee(price * n * unit, n, dayOf(lot.date) == dayOf(date));
                }
                // Holding time of each matched lot in trading seconds; the maximum is kept for
                // long and short closes alike.
                long cycle = util.getTradingSeconds(contract, lot.date, date);
                result.maxShortPositionCycle = Math.max(result.maxShortPositionCycle, cycle);
                lot.vol -= n;
                left -= n;
                // A partly closed lot stays at the head with its reduced volume.
                if (lot.vol == 0) {
                    queue.removeFirst();
                }
            }
            // Volume with no open lot to match earns no P&L but is still charged a fee, with the
            // same-day flag false.
            if (left > 0) {
                log.warn("平仓手数超过持仓, 多出" + left + "手不计盈亏:" + contract);
                if (margin != null) {
                    fee += margin.fee(price * left * unit, left, false);
                }
            }
            // Lowers the hold count by the matched volume only: closing 5 with 1 unmatched gives
            // -4.
            changeHold(left - vol, date);
            // Records one trade per close deal that matched at least one lot, however many lots it
            // spanned; a close that matched nothing records no trade.
            if (left < vol) {
                addTrade(realised);
            }
        }

        result.countTradeFee += fee;
        // Fees reduce equity and both periods on opens as well as closes.
        equity += realised - fee;
        month.realised += realised - fee;
        year.realised += realised - fee;
        result.netProfit = equity - init.getInitFund();
        result.sumProfitRate = rate(result.netProfit, init.getInitFund());
        // The point is added after equity changes, so it reflects this deal.
        addPoint(date, deal);
        updateCapital();
    }

    /**
     * 行情结束: 结算最后的年和月, 计算资金曲线的统计指标
     */
    public void onStop(Date lastMarketTime) {
        // A second onStop returns at once.
        if (stopped) {
            return;
        }
        // Starting here means onStop alone still yields one month report and one year report.
        ensureStarted(lastMarketTime);
        stopped = true;
        // Closes any months and years between the last deal and the stop time, and then the
        // current ones.
        advancePeriods(lastMarketTime);
        closePeriod(month);
        closePeriod(year);
        // If the position is flat at the end, the open flat interval up to the stop time is added;
        // a stop time not after flatSince adds nothing.
        if (flatSince != null && lastMarketTime.after(flatSince)) {
            airMillis += lastMarketTime.getTime() - flatSince.getTime();
            flatSince = lastMarketTime;
        }
        // Whole minutes, rounded down: 125000 ms gives 2.
        result.countAirHoldTime = airMillis / 60000L;
        computeCurveStats(lastMarketTime);
    }

    private void ensureStarted(Date date) {
        if (started) {
            return;
        }
        started = true;
        startTime = date;
        flatSince = date;
        month = new Period(TradeResult.CLOSE_MONTH, monthOf(date));
        // The year key is the month key divided by 100, e.g. 201412 gives 2014.
        year = new Period(TradeResult.CLOSE_YEAR, monthOf(date) / 100);
        // Point 0 is the initial equity with no deal attached.
        addPoint(date, null);
    }

    private LinkedList<Lot> lots(int direction, String contract) {
        // Only direction 1 means long; every other value selects the short side.
        Map<String, LinkedList<Lot>> side = direction == 1 ? longs : shorts;
        LinkedList<Lot> queue = side.get(contract);
        if (queue == null) {
            queue = new LinkedList<Lot>();
            side.put(contract, queue);
        }
        return queue;
    }

    private void releaseOrder(String localOrderNum, int vol) {
        PendingOrder order = localOrderNum == null ? null : orders.get(localOrderNum);
        if (order == null) {
            return;
        }
        // Releases no more than is still pending: with 3 remaining, a fill of 2 releases 2 ×
        // perLot and leaves 1.
        int n = Math.min(vol, order.remaining);
        result.orderMargin -= order.marginPerLot * n;
        order.remaining -= n;
        if (order.remaining == 0) {
            orders.remove(localOrderNum);
        }
    }

    // 持仓变化, 同时累计空仓时间
    private void changeHold(int delta, Date date) {
        int before = holdNum;
        holdNum += delta;
        // holdNum sums lots over all contracts and both directions.
        result.maxHoldNum = Math.max(result.maxHoldNum, holdNum);
        // Leaving a flat state adds the flat interval, clamped at zero if the date runs backwards;
        // entering a flat state starts a new interval.
        if (before == 0 && holdNum > 0 && flatSince != null) {
            airMillis += Math.max(0L, date.getTime() - flatSince.getTime());
            flatSince = null;
            result.countAirHoldTime = airMillis / 60000L;
        } else if (before > 0 && holdNum == 0) {
            flatSince = date;
        }
    }

    // 一笔交易(平仓成交)的统计
    private void addTrade(double pl) {
        // A zero result counts as fair and breaks both streaks.
        if (pl > 0) {
            result.profitTimes++;
            result.countProfit += pl;
            result.maxProfit = Math.max(result.maxProfit, pl);
            profitStreak++;
            lossStreak = 0;
            result.lastProfitTimes = Math.max(result.lastProfitTimes, profitStreak);
        } else if (pl < 0) {
            result.lossTimes++;
            result.countLoss += pl;
            result.maxLoss = Math.min(result.maxLoss, pl);
            lossStreak++;
            profitStreak = 0;
            result.lastLossTimes = Math.max(result.lastLossTimes, lossStreak);
        } else {
            result.fairTimes++;
            profitStreak = 0;
            lossStreak = 0;
        }
        // Welford update: trades of 100 and then -50 give mean 25 and tradeM2 11250, so the
        // population standard deviation is sqrt(11250/2) = 75.
        trades++;
        double delta = pl - tradeMean;
        tradeMean += delta / trades;
        tradeM2 += delta * (pl - tradeMean);
        result.profitLossStandardDeviation = Math.sqrt(tradeM2 / trades);
        // Fair trades count in the denominator, so they lower the win rate.
        result.winRate = (double) result.profitTimes / trades;
    }

    // 资金曲线加一点, 同时更新权益极值、回撤和升幅
    private void addPoint(Date date, DealHis deal) {
        result.maxEquity = Math.max(result.maxEquity, equity);
        result.minEquity = Math.min(result.minEquity, equity);
        // Reaching or passing the peak ends any drawdown.
        if (equity >= peak) {
            peak = equity;
            backDepth = 0d;
        } else {
            double depth = peak - equity;
            // backDepth 0 marks the start of a new drawdown segment.
            if (backDepth == 0d) {
                result.backNum++;
            }
            // Only deepening adds to countBackMoney. From a peak of 1000, equity 900 adds 100, a
            // recovery to 950 adds nothing, and a fall to 850 adds 50, for a total of 150.
            if (depth > backDepth) {
                result.countBackMoney += depth - backDepth;
                backDepth = depth;
            }
            if (depth > result.maxBack) {
                result.maxBack = depth;
                result.maxBackTime = date;
                result.maxBackBalance = equity;
            }
            // The rate is relative to the peak, e.g. 100 below 1000 gives 0.1; it is skipped when
            // the peak is not positive.
            if (peak > 0d) {
                result.maxBackRate = Math.max(result.maxBackRate, depth / peak);
            }
        }
        // The rise is measured from the lowest equity so far.
        if (equity <= trough) {
            trough = equity;
        } else if (equity - trough > result.maxRise) {
            result.maxRise = equity - trough;
            result.maxRiseTime = date;
            result.maxRiseBalance = equity;
        }
        // Curve values are profit over the initial fund, not the equity itself.
        result.openCloseProfit.add(new ProfitLossPoint(pointNo++, equity - init.getInitFund(), date, deal));
    }

    private void updateCapital() {
        // For example, equity 100000 with deal margin 20000 and order margin 8000 leaves 72000
        // available.
        result.availableCapital = equity - result.dealMargin - result.orderMargin;
        result.maxUsedFund = Math.max(result.maxUsedFund, result.dealMargin + result.orderMargin);
    }

    // 结算跨过的月和年
    private void advancePeriods(Date date) {
        int m = monthOf(date);
        while (month.key < m) {
            closePeriod(month);
            // Month keys roll from 12 to January of the next year, so 201412 becomes 201501. Every
            // skipped month is closed, so months without deals still report their floating change.
            month.key = month.key % 100 == 12 ? (month.key / 100 + 1) * 100 + 1 : month.key + 1;
        }
        // A date before the current period changes nothing, and its deal is booked into the
        // current period.
        while (year.key < m / 100) {
            closePeriod(year);
            year.key++;
        }
    }

    private void closePeriod(Period p) {
        // closeReportMap must already hold a list for this period type.
        double endFloat = floating(p);
        // The report is realised + end float - start float: realised 500 with float moving from
        // 200 to -100 gives 200.
        result.closeReportMap.get(p.type).add(new CloseReport(p.key, p.realised + endFloat - p.startFloat));
        p.realised = 0d;
        // The end float becomes the next period's start, so floating P&L is never counted twice.
        p.startFloat = endFloat;
    }

    // 持仓按周期结算价计的浮动盈亏, 没有结算价时用最新成交价
    private double floating(Period p) {
        Calendar c = Calendar.getInstance();
        c.clear();
        if (p.type == TradeResult.CLOSE_MONTH) {
            // Settlement prices are looked up at noon on the 15th of the month, or on 1 July for a
            // year. Calendar months are 0-based, so 201502 becomes month index 1.
            c.set(p.key / 100, p.key % 100 - 1, 15, 12, 0);
        } else {
            c.set(p.key, Calendar.JULY, 1, 12, 0);
        }
        Date date = c.getTime();
        // Uses the lots open when the period is closed, which is before the deal that triggered
        // the close is applied.
        return floating(longs, date, p.type) + floating(shorts, date, p.type);
    }

    private double floating(Map<String, LinkedList<Lot>> side, Date date, int settleType) {
        double total = 0d;
        for (List<Lot> queue : side.values()) {
            for (Lot lot : queue) {
                double mark = util.getClosePrice(lot.contract, date, settleType);
                // A non-positive settlement price falls back to the last deal price.
                if (mark <= 0d) {
                    mark = lastPrices.get(lot.contract);
                }
                // For example, 2 long lots at 4000 with mark 4050 and unit 10 give +1000; the same
                // short lots give -1000.
                total += (mark - lot.price) * lot.vol * util.getCategoryUnit(lot.contract) * lot.direction;
            }
        }
        return total;
    }

    // 收益率回归与夏普比率
    private void computeCurveStats(Date stopTime) {
        double initFund = init.getInitFund();
        int n = result.openCloseProfit.size();
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        // 相邻两点的收益率
        double sr = 0, srr = 0;
        int m = 0;
        double prevEquity = 0;
        // Fits a least-squares line of return (profit over initial fund) against point number, and
        // collects the returns between neighbouring points.
        for (ProfitLossPoint point : result.openCloseProfit) {
            double x = point.getNo();
            double y = rate(point.getProfitLoss(), initFund);
            sx += x;
            sy += y;
            sxx += x * x;
            sxy += x * y;
            double e = initFund + point.getProfitLoss();
            // Point 0 has no predecessor; each later point's return is relative to the previous
            // equity.
            if (point.getNo() > 0) {
                double r = rate(e - prevEquity, prevEquity);
                sr += r;
                srr += r * r;
                m++;
            }
            prevEquity = e;
        }
        // Slope = (nΣxy - ΣxΣy) / (nΣx² - (Σx)²). With a single point, only the intercept is set,
        // to that point's own return.
        if (n > 1 && n * sxx - sx * sx != 0d) {
            result.earningRateSlope = (n * sxy - sx * sy) / (n * sxx - sx * sx);
            result.earningRateIntercept = (sy - result.earningRateSlope * sx) / n;
        } else if (n > 0) {
            result.earningRateIntercept = sy / n;
        }
        // Fewer than two returns produce no Sharpe ratio.
        if (m < 2) {
            return;
        }
        double mean = sr / m;
        // Population deviation computed as E[r²] - mean², clamped at 0 so rounding cannot make it
        // negative.
        double std = Math.sqrt(Math.max(0d, srr / m - mean * mean));
        // Trading days are divided by 250, so 125 trading days give 0.5 years.
        double years = util.getTradingDay(startTime, stopTime) / TRADING_DAYS_A_YEAR;
        if (std == 0d || years <= 0d) {
            return;
        }
        // The annual risk-free rate over the span is spread evenly across the m intervals: 0.03 ×
        // 0.5 / 100 = 0.00015 per point.
        double noRiskPerPoint = init.getNoRiskRate() * years / m;
        result.sharpRatio = (mean - noRiskPerPoint) / std;
        // Scales by the square root of intervals per year: 100 intervals in 0.5 years gives a
        // factor of sqrt(200).
        result.annualizedSharpRatio = result.sharpRatio * Math.sqrt(m / years);
    }

    private static double rate(double value, double base) {
        // A zero base gives 0 instead of infinity or NaN.
        return base == 0d ? 0d : value / base;
    }

    private static int monthOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Gives yyyyMM as an int in the default time zone, e.g. 31 Dec 2014 gives 201412.
        return c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1;
    }

    private static int dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Gives yyyyMMdd, e.g. 20141231.
        return monthOf(date) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 一批开仓
     */
    private static final class Lot {
        final String contract;
        final int direction;// 1多, -1空
        final double price;
        /**
         * Mutable: partial closes reduce it, and the lot is removed when it reaches 0.
         */
        int vol;
        final Date date;
        /**
         * Fixed at opening, so each lot releases the same amount on close.
         */
        final double marginPerLot;

        Lot(String contract, int direction, double price, int vol, Date date, double marginPerLot) {
            this.contract = contract;
            this.direction = direction;
            this.price = price;
            this.vol = vol;
            this.date = date;
            this.marginPerLot = marginPerLot;
        }
    }

    /**
     * 未成交完的开仓委托
     */
    private static final class PendingOrder {
        /**
         * Decremented by fills; when it reaches 0 the entry is removed.
         */
        int remaining;
        final double marginPerLot;

        PendingOrder(int remaining, double marginPerLot) {
            this.remaining = remaining;
            this.marginPerLot = marginPerLot;
        }
    }

    /**
     * 结算周期
     */
    private static final class Period {
        final int type;// 1年, 2月
        /**
         * Advanced in place by advancePeriods, so the same Period object is reused from one period
         * to the next.
         */
        int key;// yyyy或yyyyMM
        double realised;// 周期内已实现盈亏 - 手续费
        double startFloat;// 周期开始时持仓的浮动盈亏

        Period(int type, int key) {
            this.type = type;
            this.key = key;
        }
    }
}
