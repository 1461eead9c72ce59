/*
 * A borderless Swing window that shows chart data as a column of coloured text rows, placed next
 * to a given screen point. setValue takes a map from row titles to data items and asks getSize how
 * many rows are needed. It rebuilds the label grid only when that count changes, then walks the
 * keys in the order set by SortItem. Each item type fills its own fixed block of rows, and rows 0
 * and 1 get the date and time. setValue then packs and shows the window, and setLocation places it
 * by that packed size. The row text comes from one shared StringBuffer, and the date fields hold
 * state during a call, so calls to setValue must not overlap.
 */
package com.lanlazo.studio.chart.pannel;

import com.lanlazo.stp.entity.Date;
import com.lanlazo.stp.util.MathUtil;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.chart.dto.KPrice;
import com.lanlazo.studio.chart.dto.MarketDepthDataType;
import com.lanlazo.studio.chart.dto.PositionData;
import com.lanlazo.studio.chart.extend.series.SimpleMarketDepthDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleOHLCItem;
import com.lanlazo.studio.chart.extend.series.SimpleOrderDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTickDataItem;
import com.lanlazo.trading.hedge.result.util.NumberUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.LineBorder;

import org.jfree.data.time.TimeSeriesDataItem;

public class ToolTipWindow extends JWindow {
	/**
	 * Fixed display rank for known keys. SortItem puts these first in this order, unknown keys
	 * after them alphabetically, and the "盈亏" key last.
	 */
	private static final String[] SORT = new String[] { "K", "TICK", "买开委托",
			"买平委托", "卖开委托", "卖平委托", "买开", "买平", "卖开", "卖平" };
	private static final List<String> SORTLIST = Arrays.asList(SORT);

	/**
	 * Rows 0 and 1 hold date and time, and the item rows follow. The same labels are reused across
	 * calls when the row count is unchanged.
	 */
	private List<JLabel> labels = new ArrayList<>();
	private JPanel contentPane;
	/**
	 * The screen size is read once, when the window is built, and is used by setLocation to keep
	 * the window on screen.
	 */
	private Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
	/**
	 * Pixel gap between the given point and the window, applied on whichever side the window ends
	 * up.
	 */
	private static final int HORIZONTAL = 20;
	private static final int VERTICAL = 20;
	private LineBorder lineBorder = (LineBorder) BorderFactory
			.createLineBorder(Color.WHITE);
	private SortItem sort = new SortItem();
	private static final String KTITLE = " K线信息：";
	private static final String TTITLE = " 盘口信息：";
	private static final String SPACE = " ";
	private static final String DATE = " 日期   = ";
	private static final String TIME = " 时间   = ";

	/**
	 * Work buffer for getString, which empties it after every use so the next row starts blank.
	 */
	private StringBuffer sb = new StringBuffer();
	/**
	 * Dates of the K-line item, tick item and other item seen during the current setValue. They
	 * are cleared at its end so a later call never shows a stale date.
	 */
	private Date kDate;
	private Date tDate;
	private Date indDate;

	/**
	 * Black content panel with a white line border, shared by both constructors.
	 */
	public ToolTipWindow() {
		super();
		contentPane = (JPanel) getContentPane();
		contentPane.setBorder(lineBorder);
		contentPane.setBackground(Color.BLACK);
	}

	public ToolTipWindow(JFrame pName) {
		super(pName);
		contentPane = (JPanel) getContentPane();
		contentPane.setBorder(lineBorder);
		contentPane.setBackground(Color.BLACK);
	}

	@Override
	public void setLocation(Point point) {
		// The current size is used, so this should follow setValue, whose pack sets the size for
		// the new content.
		Dimension size = getSize();
		int x;
		int y;
		// Flip to the left if the window would pass the right screen edge. Example: screen width
		// 1920, window width 200, point x 1800 gives 1800+20+200=2020>1920, so x=1800-20-200=1580;
		// at point x 1000, x=1020.
		if (point.getLocation().getX() + HORIZONTAL + size.getWidth() > (int) scrSize
				.getWidth()) {
			x = (int) (point.getLocation().getX() - HORIZONTAL - size
					.getWidth());
		} else {
			x = (int) point.getLocation().getX() + HORIZONTAL;
		}
		// The same test vertically: the window goes above the point if it would pass the bottom
		// edge.
		if (point.getLocation().getY() + VERTICAL + size.getHeight() > (int) scrSize
				.getHeight()) {
			y = (int) (point.getLocation().getY() - VERTICAL - size.getHeight());
		} else {
			y = (int) point.getLocation().getY() + VERTICAL;
		}
		super.setBounds(x, y, (int) size.getWidth(), (int) size.getHeight());

	}

	/**
	 * 按数据项填充提示窗口的各行标签并显示窗口
	 * 
	 * @param items
	 * @param digits
	 * @param time
	 */
	public void setValue(Map<String, Object> items, int digits, long time) {
		// This count must match the rows written below, or labels.get(i) runs past the list.
		// Example: one K item plus two other items gives 8+1+1+2=12 rows.
		int size = getSize(items);
		if (labels.size() != size) {
			contentPane.removeAll();
			labels.clear();
			// One column with one row per label, so pack sizes the window to the text.
			contentPane.setLayout(new GridLayout(size, 1));
			for (int i = 0; i < size; i++) {
				JLabel label = new JLabel();
				contentPane.add(label);
				labels.add(label);
			}
		}
		// 前两行留给日期和时间
		int i = 2;
		Set keyset = items.keySet();
		// Keys are re-sorted through SortItem rather than taken in the map's own order, which
		// gives a stable row order.
		Set<String> titleSet = new TreeSet<String>(sort);
		titleSet.addAll(keyset);
		for (String key : titleSet) {
			Object obj = items.get(key);
			// The K-line block writes 8 rows, a title plus open, high, low, close, volume, change
			// and open interest, matching the 8 counted by getSize.
			if (obj instanceof SimpleOHLCItem) {
				SimpleOHLCItem item = (SimpleOHLCItem) obj;
				// The middle of the bar's period becomes the date shown in rows 0 and 1.
				kDate = new Date(item.getPeriod().getMiddleMillisecond());
				labels.get(i).setForeground(Color.YELLOW);
				labels.get(i++).setText(KTITLE);
				labels.get(i).setForeground(
						(Color) item.getColorMap().get(KPrice.OPEN));
				labels.get(i++).setText(
						getString(SPACE, "开盘价   = ",
								NumberUtil.formatByDig(item.getBar().getOpen(),
										digits), SPACE));
				labels.get(i).setForeground(Color.RED);
				labels.get(i++).setText(
						getString(SPACE, "最高价   = ",
								NumberUtil.formatByDig(item.getBar().getHigh(),
										digits), SPACE));
				labels.get(i).setForeground(Color.GREEN);
				labels.get(i++).setText(
						getString(SPACE, "最低价   = ",
								NumberUtil.formatByDig(item.getBar().getLow(),
										digits), SPACE));
				labels.get(i).setForeground(
						(Color) item.getColorMap().get(KPrice.CLOSE));
				labels.get(i++).setText(
						getString(SPACE, "收盘价   = ",
								NumberUtil.formatByDig(item.getBar()
										.getClose(), digits), SPACE));
				labels.get(i).setForeground(Color.RED);
				labels.get(i++).setText(
						getString(SPACE, "成交量   = ", item.getBar().getVol(),
								SPACE));
				labels.get(i).setForeground(
						(Color) item.getColorMap().get(KPrice.CLOSE));
				// Change and change rate use fixed 2 and 4 decimals, not the digits argument.
				labels.get(i++)
						.setText(
								getString(SPACE,
										"涨跌   = ",
										NumberUtil.formatByDig(item.getBar()
												.getPriceChange(), 2),
										"(",
										NumberUtil.formatByDig(item.getBar()
												.getPriceChangeRate(), 4), "%)"));
				labels.get(i).setForeground(
						(Color) item.getColorMap().get(KPrice.HOLD));
				labels.get(i++).setText(
						getString(SPACE, "持仓   = ", item.getBar()
								.getOpenInt(), SPACE));
			}

			else if (obj instanceof SimpleTickDataItem) {
				// The tick block writes 11 rows, a title plus ten values, matching the 11 in
				// getSize.
				SimpleTickDataItem item = (SimpleTickDataItem) obj;
				tDate = new Date(item.getPeriod().getMiddleMillisecond());
				labels.get(i).setForeground(Color.YELLOW);
				labels.get(i++).setText(TTITLE);
				labels.get(i).setForeground(
						(Color) item.getColorMap().get(PositionData.NEWPRICE));
				labels.get(i++).setText(
						getString(SPACE, "最新价    = ", NumberUtil
								.formatByDig(
										item.getMd().getLatestPrice(), digits),
								SPACE));
				labels.get(i).setForeground(Color.WHITE);
				labels.get(i++).setText(
						getString(SPACE, "开盘价    = ", NumberUtil.formatByDig(
								item.getMd().getOpen(), digits), SPACE));
				labels.get(i).setForeground(Color.RED);
				labels.get(i++).setText(
						getString(SPACE, "最高价    = ", NumberUtil.formatByDig(
								item.getMd().getHigh(), digits), SPACE));
				labels.get(i).setForeground(Color.GREEN);
				labels.get(i++).setText(
						getString(SPACE, "最低价    = ", NumberUtil.formatByDig(
								item.getMd().getLow(), digits), SPACE));
				labels.get(i).setForeground(Color.RED);
				labels.get(i++).setText(
						getString(SPACE, "成交量    = ", item.getMd()
								.getLatestVol(), SPACE));
				labels.get(i).setForeground(
						(Color) item.getColorMap().get(PositionData.HOLDVOL));
				labels.get(i++).setText(
						getString(SPACE, "持仓量    = ", item.getMd().getOpenInt(),
								SPACE));
				labels.get(i).setForeground(Color.RED);
				// Turnover is formatted with 0 decimals whatever digits is.
				labels.get(i++).setText(
						getString(SPACE, "成交额    = ", NumberUtil
								.standardFormatByDig(
										item.getMd().getTurnover(), 0), SPACE));
				labels.get(i).setForeground(
						(Color) item.getColorMap().get(PositionData.INCREASE));
				labels.get(i++).setText(
						getString(SPACE, "日增     = ", item.getIncrease(), SPACE));
				labels.get(i).setForeground(Color.WHITE);
				labels.get(i++).setText(
						getString(SPACE, "现手     = ", item.getPartyaksa(), SPACE));
				labels.get(i).setForeground(
						(Color) item.getColorMap().get(PositionData.AVERAGE));
				labels.get(i++).setText(
						getString(SPACE, "均价     = ", NumberUtil.formatByDig(
								item.getMd().getAvgLatestPrice(), digits),
								SPACE));
			} else if (obj instanceof ResultChartPannel.ItemCache) {
				// A cached series item writes exactly one row, the 1 that getSize counts for any
				// other value.
				ResultChartPannel.ItemCache data = (ResultChartPannel.ItemCache) obj;
				Object o = data.getItem();
				if (o instanceof SimpleOrderDataItem) {
					SimpleOrderDataItem item = (SimpleOrderDataItem) o;
					indDate = new Date(item.getPeriod().getMiddleMillisecond());
					labels.get(i).setForeground((Color) data.getLabelColor());
					// The nearest item is marked with " > ", and the others use " : ".
					if (data.isNearest())
						labels.get(i++).setText(
								getString(SPACE, key, " > ", item
										.getLocalOrder(), "#", NumberUtil
										.formatByDig(item.getValue()
												.doubleValue(), digits), "(",
										item.getDealVol(), ") "));
					else
						labels.get(i++).setText(
								getString(SPACE, key, " : ", item
										.getLocalOrder(), "#", NumberUtil
										.formatByDig(item.getValue()
												.doubleValue(), digits), "(",
										item.getDealVol(), ") "));
				} else {
					// Any cached item that is not an order item is cast here, so another type
					// would throw ClassCastException.
					TimeSeriesDataItem item = (TimeSeriesDataItem) o;
					indDate = new Date(item.getPeriod().getMiddleMillisecond());
					labels.get(i).setForeground((Color) data.getLabelColor());
					if(o instanceof SimpleMarketDepthDataItem){
						MarketDepthDataType type = ((SimpleMarketDepthDataItem)item).getType();
						// Buy and sell volumes are rounded to 2 decimals, while other depth values
						// are prices formatted with digits.
						if(MarketDepthDataType.BUYVOL == type || MarketDepthDataType.SELLVOL == type)
							labels.get(i++).setText(
									getString(SPACE, key, " = ", MathUtil.roundFromPoint(item.getValue().doubleValue(),2), " "));
						else
							labels.get(i++).setText(
									getString(SPACE, key, " = ", NumberUtil.formatByDig((Double)item.getValue(), digits), " "));
					}else
						labels.get(i++).setText(
								getString(SPACE, key, " = ", MathUtil.roundFromPoint(item.getValue().doubleValue(),2), " "));
				}
			}
		}
		labels.get(0).setForeground(Color.WHITE);
		labels.get(1).setForeground(Color.WHITE);
		// Date source by priority: the K-line item, then the tick item, then the time argument
		// when a "盈亏" key is present, and otherwise the last cached item.
		if (kDate != null) {
			labels.get(0).setText(
					getString(DATE, StringUtil.date2string(kDate, "yyyy/MM/dd"),
							SPACE));
			labels.get(1).setText(
					getString(TIME, StringUtil.date2string(kDate, "HH:mm:ss.SSS"),
							SPACE));
		} else if (tDate != null) {
			labels.get(0).setText(
					getString(DATE, StringUtil.date2string(tDate, "yyyy/MM/dd"),
							SPACE));
			labels.get(1).setText(
					getString(TIME, StringUtil.date2string(tDate, "HH:mm:ss.SSS"),
							SPACE));
		} else if(items.containsKey("盈亏")){
			Date date = new Date(time);
			labels.get(0).setText(
					getString(DATE, StringUtil.date2string(date, "yyyy/MM/dd"),
							SPACE));
			labels.get(1).setText(
					getString(TIME, StringUtil.date2string(date, "HH:mm:ss.SSS"),
							SPACE));
		}else{
			labels.get(0).setText(
					getString(DATE, StringUtil.date2string(indDate, "yyyy/MM/dd"),
							SPACE));
			labels.get(1).setText(
					getString(TIME, StringUtil.date2string(indDate, "HH:mm:ss.SSS"),
							SPACE));
		}
		kDate = null;
		tDate = null;
		indDate = null;
		// Pack after the text is set so the window width fits the longest row.
		this.pack();
		this.setVisible(true);
	}

	/**
	 * Rows needed: 8 per K-line item, 11 per tick item, 1 per other value, plus 2 for date and
	 * time. An empty map gives 2.
	 */
	public int getSize(Map<String, Object> items) {
		int size = 0;
		for (Object obj : items.values()) {
			if (obj instanceof SimpleOHLCItem) {
				size += 8;
			} else if (obj instanceof SimpleTickDataItem) {
				size += 11;
			} else {
				size += 1;
			}
		}
		return size + 2;
	}

	/**
	 * 拼接字符串，复用同一个 StringBuffer
	 * 
	 * @param objs
	 */
	private String getString(Object... objs) {
		// Appends every part, takes the text and resets the length to 0, so the shared buffer
		// never carries text into the next call.
		for (Object obj : objs) {
			sb.append(obj);
		}
		String result = sb.toString();
		sb.setLength(0);
		return result;
	}

	/**
	 * Shows the reuse that getString relies on: it prints "aaabbb", then "cccddd" after
	 * setLength(0).
	 */
	public static void main(String[] args) {
		StringBuffer sb = new StringBuffer();
		sb.append("aaa").append("bbb");
		System.out.println(sb.toString());
		sb.setLength(0);
		sb.append("ccc").append("ddd");
		System.out.println(sb.toString());
	}

	/**
	 * Example: keys {"盈亏","卖开","MA5","K","ABC"} sort to K, 卖开, ABC, MA5, 盈亏. Listed keys come
	 * first by their index, unlisted ones by string order, and "盈亏" last.
	 */
	class SortItem implements Comparator<Object> {

		@Override
		public int compare(Object m, Object n) {
			if (m.equals("盈亏"))
				return 1;
			if (n.equals("盈亏"))
				return -1;
			if (SORTLIST.indexOf(m) < 0 && SORTLIST.indexOf(n) < 0)
				return m.toString().compareTo(n.toString());
			else if (SORTLIST.indexOf(m) < 0)
				return 1;
			else if (SORTLIST.indexOf(n) < 0)
				return -1;
			else
				return (SORTLIST.indexOf(m) - SORTLIST.indexOf(n));
		}

	}

}
