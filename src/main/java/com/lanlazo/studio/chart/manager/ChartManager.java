/*
 * Holds the visible time window of a chart (currentChartRange) and the bounds of the loaded data
 * (timeRange), and moves that window in response to paging, zooming, full-range toggling and jumps
 * to a given time. Most actions first call dateChange to cancel the full-range toggle, then
 * initChartRange, so the very first action only installs the default window from setAutoRange.
 * Actions then shift or resize the window with dateUtil's trade-time arithmetic, clamp it to
 * copies of the data bounds, and return it, or return null when the window cannot or need not
 * move. Zoom-ins record windows on the zoomIns stack for zoomOut, and paging clears that history.
 */
package com.lanlazo.studio.chart.manager;

import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.util.TradingUtil;
import com.lanlazo.studio.chart.ChartDataModel;
import com.lanlazo.studio.chart.dto.DateRange;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.DateSource;
import com.lanlazo.studio.chart.dto.SegementRange;
import com.lanlazo.studio.chart.dto.SeriesDataDto;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * 图表数据范围管理<br>
 * 需要设定初始DateRange<br>
 * 时间范围在不满足条件的时候，只会小于时间范围，不会大于时间范围
 */
public class ChartManager {
	private ChartDataModel dataModel;
	private DateRoundAxis dateUtil; // 时间系统信息
	private static final long MINRANGETIME = 1000L;
	/**
	 * 文件中数据的最小时间和最大时间
	 */
	private DateRange timeRange = new DateRange();
	private DateRange currentChartRange; // 准备对外提供的数据范围
	private Stack<DateRange> zoomIns = new Stack<DateRange>(); // 历史放大
	/**
	 * True right after a zoom-in, meaning the top of zoomIns is the current window itself, which
	 * zoomOut must discard first.
	 */
	private boolean zoomInFlag = false; // 是否放大动作
	/**
	 * lastAll is true while getMaxDateRange is showing the full data range, and lastRange holds
	 * the window to restore.
	 */
	private boolean lastAll;
	private DateRange lastRange;

	/**
	 * 根据数据管理实例实例化自己
	 * 
	 * @param dataModel
	 */
	public ChartManager(ChartDataModel dataModel) {
		this.dataModel = dataModel;
		this.dateUtil = dataModel.getDateUtil();
		this.updateMinStart(dataModel.getData().getFileStartTimeClone()); // 所有数据的最小时间
		this.updateMaxEnd(dataModel.getData().getFileEndTimeClone()); // 所有数据的最大时间
	}

	/**
	 * Unlike the other constructor, this one does not set the data bounds, so updateMinStart and
	 * updateMaxEnd must be called before any action that clamps to them.
	 */
	public ChartManager(ChartDataModel dataModel, boolean is) {
		this.dataModel = dataModel;
		this.dateUtil = dataModel.getDateUtil();
	}

	public ChartDataModel getDataModel() {
		return this.dataModel;
	}

	/**
	 * 初始化currentChartRange，如果【调用】成功初始化currentChartRange返回true；反之初始化失败返回false<br>
	 * 初始化成功后，其他查询动作失效，只刷新行情及相对于仍查询动作。
	 * 
	 * @return
	 */
	public boolean initChartRange() { // 第一次进入图表有效，其他方法都会调用改方法，所以要判断是不是第一次进入图表
		// Only the first call installs the default window; action methods return immediately when
		// this returns true.
		if (currentChartRange == null) {
			setAutoRange();
			return true;
		} else {
			return false;
		}
	}

	public DateRoundAxis getDateUtil() {
		return this.dataModel.getDateUtil();
	}

	/**
	 * 根据各序列最早的数据时间设置currentChartRange
	 */
	private void setAutoRange() {
		currentChartRange = new DateRange();
		Date minstart = null;
		// Finds the earliest first tick across all series, using the middle millisecond of each
		// series' first period; empty series are skipped.
		for (String seriesName : dataModel.getDataDto().keySet()) {
			SeriesDataDto dto = dataModel.getDataDto().get(seriesName);
			SimpleTimeSeries tickSeries = dto.getTickData().getTimeSeries();
			if (tickSeries.isEmpty()) {
				continue;
			}
			Date firstD = new Date(tickSeries.getTimePeriod(0)
					.getMiddleMillisecond());
			if (minstart == null) {
				minstart = firstD;
			} else {
				minstart = minstart != null && firstD != null
						&& minstart.getTime() < firstD.getTime() ? minstart
						: firstD;
			}
		}

		// When no series has ticks, the window starts at the data start.
		if (minstart == null) {
			minstart = timeRange.getStart();
		}

		Date end = new Date();
		// The window length is getFixedAutoRange of trade time counted from the start.
		end.setTime(dateUtil.tradeTimeOperate(new DateSource(minstart, dataModel
				.getFixedAutoRange())));
		// 防止出现右边空白的框
		if (end.after(getDataEnd())) {
			end = getDataEnd();
		}

		currentChartRange.update(minstart, end);
	}

	public void reSetZoomStatus() {
	}

	/**
	 * 在全部数据范围与上一次的范围之间切换
	 * 
	 * @return
	 */
	public synchronized DateRange getMaxDateRange() {
		// The first call saves the current window and shows the whole data range, and the next
		// call restores the saved window. If no window exists yet, the full range is shown but
		// lastAll stays false, so the next call shows the full range again instead of restoring.
		if (!lastAll) {
			if (currentChartRange == null) {
				currentChartRange = new DateRange();
			} else {
				lastRange = currentChartRange.clone();
				lastAll = true;
			}
			currentChartRange.update(getDataStart(), getDataEnd());
			return currentChartRange;
		} else {
			currentChartRange = lastRange.clone();
			lastAll = false;
			return currentChartRange;
		}
	}

	/**
	 * 下一页<br>
	 * dateChange被调用，此方法只能是向前翻，不能往后翻
	 * 
	 * @param settedLeft
	 *            左边刻度是否设置为默认值
	 */
	public synchronized DateRange getNextPageAction(boolean settedLeft) {
		// Paging cancels the full-range toggle and, through pageChange, discards the zoom history,
		// so a later zoomOut falls back to defaultZoomOut.
		dateChange();
		if (initChartRange()) {
			return currentChartRange;
		}
		pageChange();
		Date moveStart = currentChartRange.getStart();
		Date moveEnd = currentChartRange.getEnd();

		// When settedLeft is false and the window already covers all data, the window resets to
		// the default instead of paging.
		if (settedLeft == false
				&& (moveStart.equals(timeRange.getStart()))
				&& (moveEnd.equals(timeRange.getEnd()))) { // 两边都到极限情况下按下了箭头，后退到开始默认状态
			setAutoRange();
			return currentChartRange;

		} else if (!currentChartRange.getEnd().before(timeRange.getEnd())) { // 右边极限后不动
			return null;
		} else {
			// With market args present and a window shorter than getMillonTime, the window slides
			// right by a quarter of its span; with settedLeft true only the end moves, which
			// widens the window. Example: a 4-hour span gives range1 of 1 hour.
			if (dataModel.getData().getMarketArgs() != null
					&& dataModel.getData().getMarketArgs().size() > 0
					&& getMillonTime() > dateUtil
							.tradeTimeBetween(new DateSource(moveStart, moveEnd))) {
				// 到达右边，向右边浮动，左边固定不动
				long range1 = dateUtil.tradeTimeBetween(
						new DateSource(moveStart, moveEnd)) / 4;

				// 左边刻度不变的,时候右边没到达末端右移
				if (settedLeft == false) {
					moveStart.setTime(dateUtil.tradeTimeOperate(new DateSource(
							moveStart, range1)));
				}

				moveEnd.setTime(dateUtil.tradeTimeOperate(new DateSource(
						moveEnd, range1)));

				if (!moveEnd.before(getDataEnd())) {
					moveEnd.setTime(getDataEnd().getTime());
				}
			} else {
				long range1 = dateUtil.tradeTimeBetween(
						new DateSource(moveStart, moveEnd)) / 4; // 4 块，移动1块

				// The start moves first, and the distance it actually moved, spane, is measured
				// back, so the end shift never exceeds the start shift.
				Date oldStart = (Date) moveStart.clone();

				moveStart.setTime(dateUtil.tradeTimeOperate(new DateSource(
						moveStart, range1)));

				long spane = dateUtil.tradeTimeBetween(new DateSource(
						oldStart, moveStart));

				long tmpRange;
				if (spane < range1) {
					tmpRange = spane;
				} else {
					tmpRange = range1;
				}

				moveEnd.setTime(dateUtil.tradeTimeOperate(new DateSource(
						moveEnd, tmpRange)));

				// At the right edge the end is pinned to the data end and the start is placed four
				// shifts before it, roughly restoring the original width, but never before the
				// data start.
				if (!moveEnd.before(getDataEnd())) { // 往右到达极端,左边固定不动
					moveStart.setTime(dateUtil
							.tradeTimeOperate(new DateSource(getDataEnd(), -1
									* tmpRange * 4)));

					if (moveStart.before(getDataStart())) { // 如果起始值越界，停在最左边
						moveStart.setTime(getDataStart().getTime());
					}
					moveEnd.setTime(getDataEnd().getTime());
				}
			}
			currentChartRange.update(moveStart, moveEnd);

			return currentChartRange;
		}
	}

	/**
	 * Returns 200 times the shortest bar cycle in the market args, or 150000 when none is found.
	 * Example: cycles of 60000 and 300000 give 12000000.
	 */
	private long getMillonTime() {
		Map marketArgs = dataModel.getData().getMarketArgs();
		long minPeroid = 0;
		for (Map eachSub : (Collection<Map>) marketArgs.values()) {
			if (eachSub != null) {
				for (BarCycle cycle : (Set<BarCycle>) eachSub.keySet()) {
					minPeroid = minPeroid == 0 ? cycle.getMillis() : Math.min(
							minPeroid, cycle.getMillis());
				}
			}

		}
		if (minPeroid == 0) {
			return 5 * 30 * 1000;
		}
		return minPeroid * 200;
	}

	/**
	 * 向前翻页
	 * 
	 * @return
	 */
	public synchronized DateRange getForwoardPageAction() {
		// Pages left by a quarter of the window span, and returns null when the window already
		// starts at or before the data start.
		dateChange();
		if (initChartRange()) {
			return currentChartRange;
		}
		pageChange();

		Date moveStart = currentChartRange.getStart();
		Date moveEnd = currentChartRange.getEnd();

		// 已经到达数据的最左边
		if (!moveStart.after(timeRange.getStart())) {
			return null;
		}

		long range1 = dateUtil.tradeTimeBetween(
				new DateSource(moveStart, moveEnd)) / 4; // 4 块，移动1块

		moveStart.setTime(dateUtil.tradeTimeOperate(new DateSource(moveStart,
				range1 * -1)));

		// 如果起始值越界，移动到最左边
		if (moveStart.before(getDataStart())) {
			moveStart.setTime((getDataStart().getTime()));
		}
		// 右边界往左移动
		moveEnd.setTime(dateUtil.tradeTimeOperate(new DateSource(moveEnd,
				range1 * -1)));

		// 移动到尽头
		if (!moveStart.after(getDataStart())) {
			moveStart.setTime((getDataStart().getTime()));
			// When the start hits the data start, the end is recomputed as four quarters after it,
			// so the window keeps its width instead of shrinking.
			moveEnd.setTime(dateUtil.tradeTimeOperate(new DateSource(
					getDataStart(), range1 * 4)));

		}
		// 右边右边越界，保持右边在最右边
		if (moveEnd.after(getDataEnd())) {
			moveEnd = getDataEnd();
		}

		currentChartRange.update(moveStart, moveEnd);
		return currentChartRange;
	}

	/**
	 * min ends as the largest of 1000 and every cycle length, so the result is at least 5000.
	 * Example: cycles of 60000 and 300000 give 1500000.
	 */
	private long getMinRange() {
		Map marketArgs = dataModel.getData().getMarketArgs();

		long min = 1000;
		for (String id : (Set<String>) marketArgs.keySet()) {
			Map pipes = (Map) marketArgs.get(id);
			if (pipes != null) {
				for (BarCycle cycle : (Set<BarCycle>) pipes.keySet()) {
					min = min > cycle.getMillis() ? min : cycle.getMillis();
				}
			}
		}
		return min * 5; // 最大周期的5倍
	}

	/**
	 * 按钮选择放大<br>
	 * 每次放大只能在原来范围内放大，不能小于原来范围
	 * 
	 * @return
	 */
	public synchronized DateRange buttonZoomInAction() {
		dateChange();
		if (initChartRange()) {
			return currentChartRange;
		}

		// 放大按钮，以现在chart范围为初始放大范围
		Date start = currentChartRange.getStart();
		Date end = currentChartRange.getEnd();

		// A window already shorter than getMinRange is not zoomed further; null means no change.
		if (dateUtil.tradeTimeBetween(new DateSource(start, end)) < getMinRange()) {
			return null;
		}

		// The pre-zoom window is pushed only when not already zoomed in, because after a zoom-in
		// the top of the stack already equals the current window.
		if (!zoomInFlag) {
			zoomIns.push(currentChartRange.clone());
		}

		// Each side moves in by a quarter, keeping the middle half, and space halves until the new
		// start is before the new end. Example: a span of 400000 gives space 100000 and a new span
		// of about 200000.
		long space = dateUtil.tradeTimeBetween(new DateSource(start, end)) / 4;
		if (space == 0) {
			return null;
		}
		long startTime = dateUtil.tradeTimeOperate(new DateSource(start, space));
		long endTime = dateUtil.tradeTimeOperate(new DateSource(end, space * -1));
		while (startTime >= endTime) {
			space = space / 2;
			startTime = dateUtil.tradeTimeOperate(new DateSource(start, space));
			endTime = dateUtil.tradeTimeOperate(new DateSource(end, space * -1));
		}
		start.setTime(startTime);
		end.setTime(endTime);

		currentChartRange.update(start, end);
		// The new window is pushed too, so zoomOut can drop it and then return the one before.
		zoomIns.push(currentChartRange.clone());
		zoomInFlag = true;
		return currentChartRange;

	}

	/**
	 * 选取区间放大。<br>
	 * 放大范围为选取的范围。
	 * 
	 * @param axisStart
	 * @param axisEnd
	 * @return
	 */
	public synchronized DateRange selectionZoomInAction(double axisStart,
			double axisEnd) {
		dateChange();

		// axisStart and axisEnd are millisecond axis values truncated to long. A selection shorter
		// than getMinRange is rejected even before the first-call initialisation.
		Date start = new Date((long) axisStart);
		Date stop = new Date((long) axisEnd);
		if (dateUtil.tradeTimeBetween(new DateSource(start, stop)) < getMinRange()) {
			return null;
		}
		if (initChartRange()) {
			return currentChartRange;
		}

		if (!zoomInFlag) {
			zoomIns.push(currentChartRange.clone());
		}

		// The window becomes the selection exactly, without clamping to the data bounds.
		DateRange newRange = updateCurrentRange(start, stop);
		zoomIns.push(newRange.clone());
		zoomInFlag = true;
		return newRange;

	}

	/**
	 * 双击放大及鼠标滚轮操作<br>
	 * 以锚点为中心放大
	 * 
	 * @param anchorDate
	 * @return
	 */
	public synchronized DateRange middleZoomInAction(double anchorDate) {
		dateChange();
		if (initChartRange()) {
			return currentChartRange;
		}

		Date currentRangeStart = this.currentChartRange.getStart();
		Date currentRangeEnd = this.currentChartRange.getEnd();
		Date anchorDate2 = new Date((long) anchorDate);

		if (dateUtil.tradeTimeBetween(new DateSource(currentRangeStart,
				currentRangeEnd)) < getMinRange()) {
			return null;
		}

		if (!zoomInFlag) { // 从正常状态到放大的一次操作
			zoomIns.push(currentChartRange.clone());
			zoomInFlag = true;
		}

		if (dateUtil.tradeTimeBetween(new DateSource(currentRangeStart,
				currentRangeEnd)) < 5000) { // 最小系统时间限制
			return null;
		}

		// The new half-width is a quarter of the shorter distance from the anchor to either edge.
		// Example: 40000 to the left and 100000 to the right give 10000, so the window becomes the
		// anchor plus or minus 10000, clamped to the data bounds.
		long leftRange = dateUtil.tradeTimeBetween(new DateSource(
				currentRangeStart, anchorDate2));
		long rightRange = dateUtil.tradeTimeBetween(new DateSource(anchorDate2,
				currentRangeEnd));
		
		long changerange = (long) ((leftRange > rightRange ? rightRange
				: leftRange) * 0.25);

		long startTime = dateUtil.tradeTimeOperate(new DateSource(anchorDate2,
				changerange * -1));
		currentRangeStart.setTime(startTime < getDataStart().getTime() ? getDataStart()
				.getTime() : startTime);
		long endTime = dateUtil.tradeTimeOperate(new DateSource(anchorDate2,
				changerange));
		currentRangeEnd.setTime(endTime > getDataEnd().getTime() ? getDataEnd()
				.getTime() : endTime);

		currentChartRange.update(currentRangeStart, currentRangeEnd);
		zoomIns.push(currentChartRange.clone());
		zoomInFlag = true;

		return currentChartRange;
	}

	/**
	 * 缩小<br>
	 * 1，有放大栈退栈<br>
	 * 2，无放大栈，调用默认缩小<br>
	 * 
	 * @return
	 */
	public DateRange zoomOut() {
		// Example: from window A, two zoom-ins leave the stack as A, B, C with zoomInFlag set.
		// zoomOut drops C and returns B, leaving A; the next call returns A; a third finds the
		// stack empty and widens through defaultZoomOut.
		dateChange();
		if (zoomInFlag) { // 如果刚放大完，要把自己也要退弹
			zoomIns.pop();
		}

		if (zoomIns.isEmpty()) {
			currentChartRange = defaultZoomOut();
		} else {
			currentChartRange = zoomIns.pop();
		}
		zoomInFlag = false;

		return currentChartRange;

	}

	/**
	 * 鼠标滚轮双击外围缩小<br>
	 * 根据距离锚点两边距离大的一边，以锚点为中心缩小<br>
	 * 
	 * @param anchorDate
	 * @return
	 */
	public DateRange middleZoomOut(double anchorDate) {
		new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
		dateChange();
		if (initChartRange()) {
			return currentChartRange;
		}

		Date start = this.currentChartRange.getStart();
		Date end = this.currentChartRange.getEnd();

		// The window already shows all data, so there is nothing to widen, and null means no
		// refresh.
		if (start.equals(getDataStart()) && end.equals(getDataEnd())) { // 不缩小,不刷新
			return null;
		}

		// When the window touches only one bound, the anchor-based zoom is skipped and the window
		// widens through defaultZoomOut.
		if (start.equals(getDataStart()) || end.equals(getDataEnd())) { // 默认缩小
			return defaultZoomOut();
		}

		// 距离锚点最大，后放大的距离取该长度

		Date anchorDate2 = new Date((long) anchorDate);

		long leftRange = Math.abs(dateUtil.tradeTimeBetween(new DateSource(
				new Date(start.getTime()), anchorDate2)));
		long rightRange = Math.abs(dateUtil.tradeTimeBetween(new DateSource(
				anchorDate2, new Date(end.getTime()))));
		// The new half-width is 1.25 times the larger distance from the anchor. Example: 80000 to
		// the left and 40000 to the right give 100000, so the window becomes the anchor plus or
		// minus 100000, clamped to the data bounds.
		long resetRange = (long) ((leftRange > rightRange ? leftRange
				: rightRange) * 1.25);

		start.setTime(dateUtil.tradeTimeOperate(new DateSource(anchorDate2,
				resetRange * -1)));
		end.setTime(dateUtil.tradeTimeOperate(new DateSource(anchorDate2,
				resetRange)));

		if (!start.after(getDataStart())) {
			start = getDataStart();
		}

		if (!end.before(getDataEnd())) {
			end = getDataEnd();
		}

		// Returns null without changing the window if clamping left the end before the start.
		if (end.before(start)) {
			return null;
		}

		currentChartRange.update(start, end);
		return currentChartRange;

	}

	/**
	 * 默认外围缩小<br>
	 * dataChange 被调用
	 * 
	 * @return 缩小后的范围
	 */
	public DateRange defaultZoomOut() {
		dateChange();
		Date start = this.currentChartRange.getStart();
		Date end = this.currentChartRange.getEnd();

		// Each edge moves out by a quarter of the span, so the window grows by half before
		// clamping. Example: a span of 400000 adds 100000 on each side.
		long space = dateUtil.tradeTimeBetween(new DateSource(start, end)) / 4;

		// When the window equals the data bounds, it is reset to copies of those bounds, which
		// leaves its value unchanged.
		if (start.equals(timeRange.getStart()) && end.equals(timeRange.getEnd())) {
			currentChartRange.update(getDataStart(), getDataEnd());
		} else {
			end.setTime(dateUtil.tradeTimeOperate(new DateSource(end, space)));
			if (end.after(getDataEnd())) {
				end.setTime(getDataEnd().getTime());
			}
			start.setTime(dateUtil.tradeTimeOperate(new DateSource(start, space * -1)));

			if (start.before(getDataStart())) {
				start.setTime(getDataStart().getTime());
			}

			currentChartRange.update(start, end);
		}
		return currentChartRange;

	}

	/**
	 * 获取X方向的一笔成交数据<br>
	 * 该方法只结算范围，其他范围不做结算
	 * 
	 * @return
	 */
	public DateRange getNextDealRange(double leftValue, long arrivalTime) {
		dateChange();
		Date arrivalDate = new Date(arrivalTime);
		if (arrivalDate != null) {
			// A time strictly inside the window changes nothing and returns null. A time on or
			// outside either edge recenters the window on it with the same trade-time span,
			// clamped to the data bounds.
			if (arrivalDate.after(currentChartRange.getStart())
					&& arrivalDate.before(currentChartRange.getEnd())) {
				return null;
			} else {
				// 如果超出范围，保持原始范围，对成交点未找之间的范围
				double range = dateUtil
						.tradeTimeBetween(new DateSource(currentChartRange
								.getStart(), currentChartRange.getEnd())) / 2.0;

				double start = dateUtil.tradeTimeOperate(new DateSource(
						arrivalDate, (long) range * -1));
				double end = dateUtil.tradeTimeOperate(new DateSource(arrivalDate, (long)range));
				if (start <= timeRange.getDoubleStart()) {
					start = timeRange.getDoubleStart();
				}

				if (end >= timeRange.getDoubleEnd()) {
					end = timeRange.getDoubleEnd();
				}

				currentChartRange.update(new Date((long) start), new Date(
						(long) end));

				return currentChartRange;

			}
		} else {
			return null;
		}
	}
	
	/**
	 * 获取X方向的一笔成交数据<br>
	 * 该方法只结算范围，其他范围不做结算
	 * 
	 * @return
	 */
	public DateRange getRangeByTime(long arrivalTime) {
		// Recenters exactly as getNextDealRange does, driven only by the arrival time.
		dateChange();
		Date arrivalDate = new Date(arrivalTime);
		if (arrivalDate != null) {
			if (arrivalDate.after(currentChartRange.getStart())
					&& arrivalDate.before(currentChartRange.getEnd())) {
				return null;
			} else {
				// 如果超出范围，保持原始范围，对成交点未找之间的范围
				double range = dateUtil
						.tradeTimeBetween(new DateSource(currentChartRange
								.getStart(), currentChartRange.getEnd())) / 2.0;

				double start = dateUtil.tradeTimeOperate(new DateSource(
						arrivalDate, (long) range * -1));
				double end = dateUtil.tradeTimeOperate(new DateSource(arrivalDate, (long)range));
				if (start <= timeRange.getDoubleStart()) {
					start = timeRange.getDoubleStart();
				}

				if (end >= timeRange.getDoubleEnd()) {
					end = timeRange.getDoubleEnd();
				}

				currentChartRange.update(new Date((long) start), new Date(
						(long) end));

				return currentChartRange;

			}
		} else {
			return null;
		}
	}

	/**
	 * 获取X方向一笔成交数据，上一手<br>
	 * 调用此方法一定要有数据
	 * 
	 * @return
	 */
	public DateRange getLastDealRange(double leftValue,long position) {
		// Recenters exactly as getNextDealRange does on position, treated as a millisecond
		// timestamp.
		dateChange();
		Date arrivalDate = new Date(position);
		if (arrivalDate != null) {
			if (arrivalDate.after(currentChartRange.getStart())
					&& arrivalDate.before(currentChartRange.getEnd())) {
				return null;
			} else {
				// 如果超出范围，保持原始范围，对成交点未找之间的范围
				double range = dateUtil
						.tradeTimeBetween(new DateSource(currentChartRange
								.getStart(), currentChartRange.getEnd())) / 2.0;

				double start = dateUtil.tradeTimeOperate(new DateSource(
						arrivalDate, (long) range * -1));
				double end = dateUtil.tradeTimeOperate(new DateSource(arrivalDate,(long)range));
				if (start <= timeRange.getDoubleStart()) {
					start = timeRange.getDoubleStart();
				}

				if (end >= timeRange.getDoubleEnd()) {
					end = timeRange.getDoubleEnd();
				}

				currentChartRange.update(new Date((long) start), new Date(
						(long) end));

				return currentChartRange;

			}
		} else {
			return null;
		}
	}

	public DateRange rightOneMove() {
		return null;
	}

	public DateRange leftOndeMove() {
		return null;
	}

	public boolean isOutOfDateRange(DateRange range) {
		return false;
	}

	/**
	 * 更新currentRange
	 * 
	 * @param newStart
	 * @param newEnd
	 * @return
	 */
	public DateRange updateCurrentRange(Date newStart, Date newEnd) {

		// Sets the window without clamping it to the data bounds.
		currentChartRange.update(newStart, newEnd);
		return currentChartRange;
	}

	/**
	 * 更新dataStart
	 * 
	 * @param date
	 */
	public void updateMinStart(Date date) {
		// Start bounds move forward to a trading day and end bounds move back to one, through
		// formateDate.
		Date tmpD = formateDate(date, true);
		timeRange.setStart(tmpD);
	}

	public void updateMaxEnd(Date date) {
		Date tmpD = formateDate(date, false);
		timeRange.setEnd(tmpD);
	}

	// -- 日期调整到最近的交易日 --
	private Date formateDate(Date date, boolean isStart) { // isStart true
															// 一直加，反之一直减
		Calendar cal = Calendar.getInstance();
		// Only whole days are stepped, in the default time zone, and the time of day is kept.
		// Example: a start on a non-trading day moves to the same clock time on the next trading
		// day.
		cal.setTimeInMillis(date.getTime());

		int side = 1; // 向后找交易日
		if (!isStart) {
			side = -1; // 向前找交易日
		}
		while (true) {
			if (TradingUtil.isTradingDay(cal)) {
				break;
			}
			cal.add(Calendar.DAY_OF_YEAR, side);
		}
		return cal.getTime();
	}

	public Date getDataStart() {
		// Returns a copy, so calling setTime on the result leaves timeRange unchanged.
		return (Date) this.timeRange.getStart().clone();
	}

	public Date getDataEnd() {
		return (Date) this.timeRange.getEnd().clone();
	}

	/**
	 * 使用任何翻页的方法，移除所有缩小放大操作
	 */
	private void pageChange() {
		// Called only by the paging actions, so a zoomOut after paging falls back to
		// defaultZoomOut.
		zoomInFlag = false;
		zoomIns.clear();
	}

	/**
	 * 使用任何范围变换的方法，清除最大范围切换的记录
	 */
	private void dateChange() {
		// After this, the next getMaxDateRange call shows the full range again instead of
		// restoring a saved window.
		lastAll = false;
		lastRange = null;
	}

	public DateRange getCurrentChartRange() {
		return currentChartRange;
	}

	/**
	 * 获取异常段
	 * 
	 * @return
	 */
	public List<SegementRange> getExceptionSegements() {
		// Flattens the exception segments of every no-trading range from dateUtil into one new
		// list.
		List<SegementRange> result = new ArrayList<SegementRange>();
		for (SegementRange range : dateUtil.getNoTradingTimes()) {
			result.addAll(range.getExceptionSegements());
		}
		return result;
	}

}
