/*
 * Wraps a JFreeChart TimeSeries with lookups by time: the nearest item, the item at or before a
 * time, and stepping to the next or previous item relative to a date. Each lookup builds a probe
 * TimeSeriesDataItem at the requested millisecond, passes it with the series' internal data list
 * to SearchUtil, and then interprets the returned index. getNextItem and getLastItem share
 * lastRequestDate, so repeated getNextItem calls keep moving forward until resetDate clears it.
 */
package com.lanlazo.studio.chart.extend.series;

import com.lanlazo.studio.chart.SeriesPointMove;
import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.DateSource;
import com.lanlazo.studio.util.SearchUtil;

import java.util.Date;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

/**
 * 支持按日期搜索的TimeSeries
 */
public class SimpleTimeSeries extends TimeSeries implements SeriesPointMove {
	private static final long serialVersionUID = 1L;
	private ChartPanelType timeSeriesType;
	private Date lastRequestDate; // 获取下一条记录时，上一次请求的Date
	/**
	 * Axis helper whose tradeTimeBetween measures the two gaps compared in getNearestDataItem.
	 */
	private DateRoundAxis dateUtil;

	public SimpleTimeSeries(Comparable<?> name, ChartPanelType type,
			DateRoundAxis axis) {
		super(name);
		timeSeriesType = type;
		dateUtil = axis;
	}

	public ChartPanelType getTimeSeriesType() {
		return timeSeriesType;
	}

	/**
	 * Passes false as the notify flag of TimeSeries.add, so no SeriesChangeEvent is sent for each
	 * added item.
	 */
	public void add(TimeSeriesDataItem item) {
		super.add(item, false);
	}

	/**
	 * 搜索离传入时间最近的数据
	 * 
	 * @param currentTime
	 * @return
	 */
	public TimeSeriesDataItem getNearestDataItem(long currentTime) {
		// The probe's value does not affect ordering, since TimeSeriesDataItem compares by period
		// only.
		TimeSeriesDataItem testD = new TimeSeriesDataItem(
				new Millisecond(new Date(currentTime)), Integer.MAX_VALUE);

		if (data.isEmpty()) {
			return null;
		}
		// With a single item no search is needed; it is the nearest whatever the time.
		if (data.size() == 1) {
			return (TimeSeriesDataItem) data.get(0);
		}
		int index = SearchUtil.searchNext(data, testD); // 搜索后一个
		// Index 0 means no item lies before the probe, so the first item is the nearest.
		if (index == 0) {
			return (TimeSeriesDataItem) data.get(index);
		} else if (index < data.size()) {
			TimeSeriesDataItem backOne = (TimeSeriesDataItem) data.get(index - 1);
			TimeSeriesDataItem forwardOne = (TimeSeriesDataItem) data.get(index);

			long backOneSpare = dateUtil.tradeTimeBetween(new DateSource(
					backOne.getPeriod().getFirstMillisecond(), currentTime));

			long forwardOneSpare = dateUtil
					.tradeTimeBetween(new DateSource(currentTime, forwardOne
							.getPeriod().getFirstMillisecond()));
			// Ties go to the earlier item: equal gaps fail the strict comparison, so backOne is
			// returned.
			if (backOneSpare > forwardOneSpare) { // choose forwardOne
				return forwardOne;
			} else { // choose backone
				return backOne;
			}
		} else if (index >= data.size()) {
			return (TimeSeriesDataItem) data.get(data.size() - 1); // 超出范围时返回最后一条记录
		} else {
			return null;
		}
	}

	/**
	 * 获取搜索时间的数据
	 * 
	 * @param currentTime
	 * @return
	 */
	public TimeSeriesDataItem getLastDataItem(long currentTime) {
		TimeSeriesDataItem testD = new TimeSeriesDataItem(
				new Millisecond(new Date(currentTime)), Integer.MAX_VALUE);
		// A negative or out-of-range index from searchLast yields null, and so does an empty
		// series.
		int index = SearchUtil.searchLast(data, testD);
		if (index == 0 && data.size() > 0) {
			return (TimeSeriesDataItem) data.get(index);
		} else if (index > 0 && index < data.size()) {
			return (TimeSeriesDataItem) data.get(index);
		} else {
			return null;
		}
	}

	/*
	 * 获取destingDate之后的一条记录
	 */
	@Override
	public Date getNextItem(Date destingDate) {
		Date dateToSearch = destingDate;
		// If the previous result is at or after destingDate, the search starts from it instead, so
		// repeated calls step forward through the items rather than returning the same one.
		if (lastRequestDate != null && !lastRequestDate.before(destingDate)) {
			dateToSearch = lastRequestDate; // 上一次请求的数据在destingDate
											// 之后，则把lastRequestDate 作为搜索参数的日期
		}

		TimeSeriesDataItem testD = new TimeSeriesDataItem(new Millisecond(
				dateToSearch), 0);
		int index = SearchUtil.searchNext(data, testD);
		if (index < data.size()) {
			TimeSeriesDataItem d = (TimeSeriesDataItem) data.get(index);
			// The returned date is the last millisecond of the found item's period, and it is
			// remembered as the starting point for the next call.
			lastRequestDate = new Date(d.getPeriod().getLastMillisecond());
			return lastRequestDate;
		} else {
			return null;
		}
	}

	/*
	 * 获取destingDate之前的一条记录
	 */
	@Override
	public Date getLastItem(Date destingDate) {
		TimeSeriesDataItem testD = new TimeSeriesDataItem(new Millisecond(
				destingDate), 0);
		int index = SearchUtil.searchLast(data, testD);
		if (index >= 0) {
			TimeSeriesDataItem d = (TimeSeriesDataItem) data.get(index);
			// This also overwrites lastRequestDate, so a following getNextItem continues from the
			// item found here whenever that item is not before its destingDate.
			lastRequestDate = new Date(d.getPeriod().getLastMillisecond());
			return lastRequestDate;
		} else {
			return null;
		}
	}

	@Override
	public void resetDate() {
		lastRequestDate = null;
	}

}
