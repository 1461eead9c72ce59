/*
 * An OHLCSeries for candlestick data that owns a candlestick renderer and a high-low renderer and
 * picks one by the style's show type. Items are added without firing change events, and lookups by
 * period run a binary search over the sorted item list. getNextItem and getLastItem step through
 * bars from a remembered cursor that persists across calls until resetDate clears it. Restyling
 * needs setPlot to have been called first, because it pushes the chosen renderer into the plot.
 */
package com.lanlazo.studio.chart.extend.series;

import com.lanlazo.studio.chart.SeriesPointMove;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.DateSource;
import com.lanlazo.studio.chart.dto.KStyle;
import com.lanlazo.studio.chart.util.MyHighLowRenderer;
import com.lanlazo.studio.chart.util.MySimpleCanlestickRenderer;
import com.lanlazo.studio.util.SearchUtil;

import java.awt.BasicStroke;
import java.util.Collections;
import java.util.Date;

import org.jfree.chart.plot.SampleXYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.ComparableObjectItem;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.ohlc.OHLCSeries;

/**
 * 自定义K线SERIESDATA
 */
public class SimpleOHLCSeries extends OHLCSeries implements SeriesPointMove {

    private static final long serialVersionUID = 1L;
    /**
     * Cursor for stepping with getNextItem and getLastItem; while it is null, the next step starts
     * from the date passed in.
     */
    private Date lastRequestDate;
    private DateRoundAxis dateUtil;
    private KStyle kStyle;
    private MySimpleCanlestickRenderer kRenderer;
    private MyHighLowRenderer amerRenderer;
    private SampleXYPlot kPlot;

    public SimpleOHLCSeries(Comparable<?> key, DateRoundAxis dateUtil, KStyle kStyle) {
        super(key);
        this.dateUtil = dateUtil;
        // The series works on its own cloned style. initRenderer reads that style, so the style
        // must be assigned before initRenderer is called.
        this.kStyle = kStyle.clone();
        initRenderer();
    }

    public void setPlot(SampleXYPlot kPlot) {
        this.kPlot = kPlot;
    }

    public SampleXYPlot getPlot() {
        return kPlot;
    }

    /**
     * 初始化render
     */
    private void initRenderer() {
        kRenderer = new MySimpleCanlestickRenderer();
        kRenderer.setAutoWidthMethod(1);
        kRenderer.setBaseToolTipGenerator(null);
        kRenderer.setSeriesPaint(0, kStyle.getCandles().getCenter());
        kRenderer.setSeriesStroke(0, new BasicStroke(0.5f));
        kRenderer.setUseOutlinePaint(true);
        kRenderer.setUpPaint(kStyle.getCandles().getUp());
        kRenderer.setDownPaint(kStyle.getCandles().getDown());

        amerRenderer = new MyHighLowRenderer();
        amerRenderer.setSeriesStroke(0, new BasicStroke(1.0f));
        amerRenderer.setSeriesToolTipGenerator(0, null);
        amerRenderer.setSeriesPaint(0, kStyle.getAmerStyle().getAmer());
        amerRenderer.setAutoPopulateSeriesOutlinePaint(true);
    }

    public KStyle getkStyle() {
        return kStyle;
    }

    /**
     * Unlike the constructor, this keeps the given style without cloning it. It updates both
     * renderers' colours, then installs the selected renderer at plot index i. kPlot must already
     * be set, or this throws NullPointerException.
     */
    public void setkStyle(KStyle kStyle, int i) {
        this.kStyle = kStyle;
        kRenderer.setSeriesPaint(0, kStyle.getCandles().getCenter());
        kRenderer.setUpPaint(kStyle.getCandles().getUp());
        kRenderer.setDownPaint(kStyle.getCandles().getDown());
        amerRenderer.setSeriesPaint(0, kStyle.getAmerStyle().getAmer());
        XYItemRenderer xyItemRenderer = getRenderer();
        kPlot.setRenderer(i, xyItemRenderer);
    }

    /**
     * After setkStyle places the renderer at index i, this also passes it to the plot's
     * single-argument setRenderer.
     */
    public void setIndkStyle(KStyle kStyle, int i) {
        setkStyle(kStyle, i);
        XYItemRenderer xyItemRenderer = getRenderer();
        kPlot.setRenderer(xyItemRenderer);
    }

    /**
     * 返回线型render
     */
    public XYItemRenderer getRenderer() {
        // Only this exact show type selects the candlestick renderer. Every other value, including
        // null, gets the high-low renderer.
        if ("蜡烛线".equals(kStyle.getShowType())) {
            return kRenderer;
        } else {
            return amerRenderer;
        }
    }

    /**
     * 不触发刷新
     */
    @SuppressWarnings("unchecked")
    public void add(SimpleOHLCItem item) {
        // Passing false suppresses the series-changed notification, so listeners do not learn of
        // the addition from this call.
        super.add(item, false);
    }

    /**
     * 根据时间获取准确对象
     */
    public ComparableObjectItem getRealDataItem(RegularTimePeriod period) {
        // Binary search returns a non-negative index only on an exact period match; a miss returns
        // null rather than a neighbouring item.
        int index = getRealIndex(period);
        if (index >= 0) {
            return (ComparableObjectItem) this.data.get(index);
        } else {
            return null;
        }
    }

    /**
     * 根据时间获取具体对象index
     */
    @SuppressWarnings("unchecked")
    private int getRealIndex(RegularTimePeriod period) {
        if (period == null) {
            throw new IllegalArgumentException("Null 'period' argument.");
        }
        // Items compare by their period, so only the period of this probe matters; the search
        // relies on the item list being sorted by period.
        ComparableObjectItem candidate = new ComparableObjectItem(period, (double) Integer.MIN_VALUE);
        return Collections.binarySearch(this.data, candidate);
    }

    /**
     * 根据时间获取最近时间对象
     */
    @SuppressWarnings("unchecked")
    public ComparableObjectItem getNearestDataItem(long time) {
        SimpleOHLCItem metime = new SimpleOHLCItem(new Millisecond(new Date(time)));
        if (super.data.isEmpty()) {
            return null;// 数据为空
        }
        if (super.data.size() == 1) {
            return (SimpleOHLCItem) super.data.get(0);// 数据只有一个
        }
        // The result is then handled in cases: index 0 returns the first item, an index past the
        // end returns the last item, and an index inside the list chooses between the two
        // neighbouring items.
        int index = SearchUtil.searchNext(super.data, metime);
        if (index == 0) {
            return (SimpleOHLCItem) data.get(index);
        } else if (index < super.data.size()) {// 数据在中间
            SimpleOHLCItem front = (SimpleOHLCItem) data.get(index - 1);
            SimpleOHLCItem later = (SimpleOHLCItem) data.get(index);

            // Distance to each neighbour is measured from its period start with
            // dateUtil.tradeTimeBetween. The later bar wins only when it is strictly closer, so
            // ties go to the earlier bar.
            if (dateUtil.tradeTimeBetween(new DateSource(front.getPeriod().getFirstMillisecond(), time))
                    > dateUtil.tradeTimeBetween(new DateSource(time, later.getPeriod().getFirstMillisecond()))) {
                return later;
            } else {
                return front;
            }
        } else if (index >= super.data.size()) {
            return (SimpleOHLCItem) super.data.get(super.data.size() - 1);
        } else {
            return null;
        }
    }


    /**
     * 查找匹配的时间
     */
    public int getIndex(RegularTimePeriod period) {
        // Same search as getRealIndex, but public. A miss returns binarySearch's encoded insertion
        // point, -(insertion point) - 1; for example, a period that belongs before item 2 gives
        // -3.
        if (period == null) {
            throw new IllegalArgumentException("Null 'period' argument.");
        }
        ComparableObjectItem candidate = new ComparableObjectItem(period, (double) Integer.MIN_VALUE);
        return Collections.binarySearch(this.data, candidate);
    }

    /**
     * 根据时间查找下一个数据
     */
    @SuppressWarnings("unchecked")
    @Override
    public Date getNextItem(Date date) {
        // Once the cursor exists, the date argument is ignored, so callers must call resetDate to
        // start from a new date.
        Date d = lastRequestDate == null ? date : lastRequestDate;
        SimpleOHLCItem mdate = new SimpleOHLCItem(new Millisecond(d));
        int index = SearchUtil.searchNext(super.data, mdate);
        if (index < super.data.size()) {
            SimpleOHLCItem item = (SimpleOHLCItem) super.data.get(index);
            // The cursor moves to the found bar's last millisecond, so the next call searches from
            // there.
            this.lastRequestDate = new Date(item.getPeriod().getLastMillisecond());
            return this.lastRequestDate;
        }
        // Returns null when no bar is found after the cursor, and leaves the cursor where it was.
        return null;
    }

    /**
     * 查找上一个数据
     */
    @SuppressWarnings("unchecked")
    @Override
    public Date getLastItem(Date date) {
        // Mirrors getNextItem and shares its cursor, so alternating the two calls steps from
        // whichever bar was returned last.
        Date d = lastRequestDate == null ? date : lastRequestDate;
        SimpleOHLCItem mdate = new SimpleOHLCItem(new Millisecond(d));
        int index = SearchUtil.searchLast(super.data, mdate);
        // A negative index means nothing earlier was found, and the cursor stays unchanged.
        if (index >= 0) {
            SimpleOHLCItem item = (SimpleOHLCItem) super.data.get(index);
            this.lastRequestDate = new Date(item.getPeriod().getLastMillisecond());
            return this.lastRequestDate;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public SimpleOHLCItem getLastItemByDate(Date date) {
        SimpleOHLCItem mdate = new SimpleOHLCItem(new Millisecond(date));
        int index = SearchUtil.searchLast(super.data, mdate);
        if (index == 0 && data.size() > 0) {
            return (SimpleOHLCItem) data.get(index);
        } else if (index > 0 && index < super.data.size()) {
            return (SimpleOHLCItem) data.get(index);
        } else {
            return null;
        }
    }

    @Override
    public void resetDate() {
        // Clears the cursor, so the next step starts from the date argument again.
        this.lastRequestDate = null;
    }

    /**
     * 获得组装数据
     */
    public String getDataSting(int index) {
        StringBuffer buffer = new StringBuffer();
        // Line order is the series key, the period's middle millisecond, high, low, open, close,
        // vol, openInt, price change and change rate. Unlike the item classes' layouts, this line
        // includes the key.
        long tam = getPeriod(index).getMiddleMillisecond();
        double high = ((SimpleOHLCItem) getDataItem(index)).getHighValue();
        // The casts expect every item to be a SimpleOHLCItem with a bar; a placeholder item has no
        // bar and would throw here.
        int vol = ((SimpleOHLCItem) getDataItem(index)).getBar().getVol();
        double open = ((SimpleOHLCItem) getDataItem(index)).getOpenValue();
        double low = ((SimpleOHLCItem) getDataItem(index)).getLowValue();
        double close = ((SimpleOHLCItem) getDataItem(index)).getCloseValue();
        int openint = ((SimpleOHLCItem) getDataItem(index)).getBar().getOpenInt();
        double chaze = ((SimpleOHLCItem) getDataItem(index)).getBar().getPriceChange();
        double textChaze = ((SimpleOHLCItem) getDataItem(index)).getBar().getPriceChangeRate();
        buffer.append(this.getKey().toString()).append(",");
        buffer.append(tam).append(",");
        buffer.append(high).append(",");
        buffer.append(low).append(",");
        buffer.append(open).append(",");
        buffer.append(close).append(",");
        buffer.append(vol).append(",");
        buffer.append(openint).append(",");
        buffer.append(chaze).append(",");
        buffer.append(textChaze);
        return buffer.toString();
    }
}
