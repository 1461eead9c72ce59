/*
 * Holds the chart's series data and routes incoming bars, ticks, indicator values and position
 * changes to the series objects for each contract. The constructor builds a date axis from the
 * contract codes. It then creates one indicator series per indicator, and one series holder per
 * contract with K-line, latest-volume, tick and order series as configured. Along the way it
 * derives the auto-range width and makes sure the chart's config file exists. Recorded deal times
 * act as a cursor: getLastDealTime and getNextDealTime step backwards and forwards through them,
 * sharing lastRequestDealTime.
 */
package com.lanlazo.studio.chart;

import com.lanlazo.stp.indicator.Indicator;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.studio.chart.SeriesData.BuySumPositionVolSeriesData;
import com.lanlazo.studio.chart.SeriesData.IndicatorSeriesData;
import com.lanlazo.studio.chart.SeriesData.KSeriesData;
import com.lanlazo.studio.chart.SeriesData.LatestVolSeriesData;
import com.lanlazo.studio.chart.SeriesData.ProfitSeriesData;
import com.lanlazo.studio.chart.SeriesData.SellSumPositionVolSeriesData;
import com.lanlazo.studio.chart.dto.ChartData;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.SeriesDataDto;
import com.lanlazo.studio.chart.dto.SimpleDeal;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChartDataModel {

	private ChartData data;
	private boolean isStrategy; // 是否在运行策略
	private long fixedAutoRange;
	private File configFile;
	private static final String CONFIG = ".config";
	private boolean isSample = false;
	/**
	 * Deal times in arrival order, with no two consecutive entries at the same time.
	 */
	private LinkedList<SimpleDeal> dealTimes = new LinkedList<SimpleDeal>();
	/**
	 * The last deal time returned by either lookup; getNextDealTime only returns times after it,
	 * and resetCacheDealTime clears it.
	 */
	private Date lastRequestDealTime;
	// 日期模型处理对象（根据频率自动调整日期坐标轴）
	private DateRoundAxis dateUtil;
	/** 记录指标的id和最后更新次数 */
	private Map<Indicator, Integer> updateCountMap = new HashMap<Indicator, Integer>();
	/** 数据集 */
	private Map<String, SeriesDataDto> dataDto = new HashMap<String, SeriesDataDto>();
	/**
	 * Profit, buy and sell position series are created only in strategy mode and stay null
	 * otherwise.
	 */
	private ProfitSeriesData profitData;
	private BuySumPositionVolSeriesData buySumPosition;
	private SellSumPositionVolSeriesData sellSumPosition;

	private List<IndicatorSeriesData> indicatorDataList = new ArrayList<IndicatorSeriesData>();;
	/**
	 * Counts every indicator sub-series added, across all indicators.
	 */
	private int indicatorSize = 0;
	private List<String> indicatorNames = new ArrayList<String>();

	public ChartDataModel(ChartData data, boolean isStrategy) {
		this.data = data;
		this.isStrategy = isStrategy;
		// The axis needs the contract list, so it must be built before init, which passes it to
		// every series.
		dateUtil = new DateRoundAxis(getContracts());
		init();
	}

	public DateRoundAxis getDateUtil() {
		return dateUtil;
	}

	private void init() {
		if (isStrategy) {
			profitData = new ProfitSeriesData(dateUtil);
		}
		if (isStrategy) {
			buySumPosition = new BuySumPositionVolSeriesData(dateUtil);
			sellSumPosition = new SellSumPositionVolSeriesData(dateUtil);
		}
		try {
			String ino = "";
			// Each entry of getIndValues is one indicator's sub-series names; they merge into one
			// display name. For example, "MA(5)" then "MA(10)": index of "(" is 2, so mas is
			// "10)". Replacing ")" gives "MA(5&10)".
			for (int i = 0; i < data.getIndValues().size(); i++) {
				IndicatorSeriesData d = new IndicatorSeriesData(dateUtil);
				ino = "";
				for (int j = 0; j < data.getIndValues().get(i).length; j++) {
					String value = (String) data.getIndValues().get(i)[j];
					d.addSeries(value, i);
					indicatorSize++;
					if ("".equals(ino)) {
						// MA(5)
						ino = value;
					} else {
						// MA(5)+MA(10) = MA(5&10)
						int mai = value.indexOf("(");
						String mas = value.substring(mai + 1, value.length());
						ino = ino.replace(")", "&" + mas);
					}
				}
				// A repeated display name gets the indicator's position as a suffix, e.g. a second
				// "MA(5&10)" at index 3 becomes "MA(5&10)_3"; addIndicatorData rebuilds names the
				// same way to find the series.
				if (indicatorNames.contains(ino)) {
					// 如果已经包含了 则认为此指标是重复的 那么 在此处加上下标
					ino = ino + "_" + String.valueOf(i);
				}
				indicatorNames.add(ino);
				d.setContract(ino);
				indicatorDataList.add(d);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The width is kMul times the span of the selected cycle in milliseconds, truncated to a
		// long. For example, kMul 100 with a 1-minute cycle gives 6,000,000.
		fixedAutoRange = new BigDecimal(data.getkMul()).multiply(
				new BigDecimal(initMarketArgs())).longValue();
	}

	private long initMarketArgs() {
		BarCycle maxCycle = null;
		try {
			for (String contract : data.getMarketArgs().keySet()) {
				SeriesDataDto dto = new SeriesDataDto(dateUtil, contract, data);
				Map<BarCycle, Integer> cycle = data.getMarketArgs()
						.get(contract);
				// Every contract gets a tick series; contracts with bar cycles also get K-line and
				// latest-volume series, the rest get a simple quote series.
				dto.addTickSeries();
				if (cycle != null && !cycle.isEmpty()) {
					// K线
					KSeriesData kSeriesData = new KSeriesData(dateUtil,
							contract);
					LatestVolSeriesData latestVolSeriesData = new LatestVolSeriesData(
							dateUtil, contract);
					for (BarCycle bc : cycle.keySet()) {
						kSeriesData.addSeries(bc.getName(), data.getkStyle());
						// for bar latest vol
						latestVolSeriesData.addSeries(bc.getName());
						// The comparison replaces the kept cycle whenever the new one spans fewer
						// milliseconds. With 5-minute and 1-minute cycles, 300000 > 60000, so the
						// 1-minute cycle is kept.
						if (maxCycle == null
								|| maxCycle.getUnitLength()
										* maxCycle.getUnit().getMillis() > bc
										.getUnitLength()
										* bc.getUnit().getMillis()) {
							maxCycle = bc;
						}
					}
					dto.setkData(kSeriesData);
					dto.setLatestData(latestVolSeriesData);
				} else {
					// quote
					dto.addSimpleSeries();
				}
				if (isStrategy) {
					dto.addOrderSeries();
				}
				dataDto.put(contract, dto);
			}

			// The config file is named after the chart plus ".config" in the data directory and is
			// created empty if absent; a failure is only printed.
			configFile = new File(data.getDataFileDir(), data
					.getChartName()
					+ CONFIG);
			if (!configFile.exists()) {
				try {
					configFile.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Falls back to 500 ms when no contract has a bar cycle.
		return (null != maxCycle) ? maxCycle.getUnitLength()
				* maxCycle.getUnit().getMillis() : 500;
	}

	public List<String> getIndicatorNames() {
		return indicatorNames;
	}

	public ChartData getData() {
		return data;
	}

	public Map<String, SeriesDataDto> getDataDto() {
		return dataDto;
	}

	public ProfitSeriesData getProfitData() {
		return profitData;
	}

	public List<IndicatorSeriesData> getIndicatorDataList() {
		return indicatorDataList;
	}

	public boolean isStrategy() {
		return isStrategy;
	}

	public long getFixedAutoRange() {
		return fixedAutoRange;
	}

	public File getConfigFile() {
		return configFile;
	}

	public BuySumPositionVolSeriesData getBuySumPosition() {
		return buySumPosition;
	}

	public SellSumPositionVolSeriesData getSellSumPosition() {
		return sellSumPosition;
	}

	/**
	 * 接受有成交的时间片，与上一个时间片相同的不再加入
	 */
	public void addSimpleDeal(SimpleDeal deal) {
		// Only the immediately preceding entry is compared, so a time equal to an older,
		// non-adjacent entry is still added.
		SimpleDeal last = dealTimes.peekLast();
		if (last != null) {
			if (!last.getDealTime().equals(deal.getDealTime())) {
				dealTimes.add(deal);
			}
		} else {
			dealTimes.add(deal);
		}
	}

	public boolean isSample() {
		return isSample;
	}

	public void setSample(boolean isSample) {
		this.isSample = isSample;
	}

	/**
	 * 获取上次成交时间
	 */

	public Date getLastDealTime(double time) {
		// Finds the first deal at or after the given time and returns the one before it. With
		// deals at 10, 20, 30: time 25 returns 20, time 5 returns null, time 40 returns 30.
		Date date = new Date((long) time);
		int n = 0; // 表示索引
		for (SimpleDeal deal : dealTimes) {
			if (deal.getDealTime() != null
					&& (deal.getDealTime().equals(date) || deal.getDealTime()
							.after(date))) {
				if (n == 0) {
					return null;
				}

				lastRequestDealTime = dealTimes.get(n - 1).getDealTime();
				return lastRequestDealTime;
			}
			n++;
		}
		if (!dealTimes.isEmpty()) {
			// 所有成交时间都早于该时间 所以 取离该时间最近的成交时间
			lastRequestDealTime = dealTimes.peekLast().getDealTime();
			return dealTimes.peekLast().getDealTime();
		}

		return null;
	}

	/**
	 * 获取下次成交时间
	 */

	public Date getNextDealTime(double time) {
		// Returns the first deal strictly after both the given time and the last returned time, so
		// repeated calls move forward even when the axis time has not changed.
		Date date = new Date((long) time);
		for (SimpleDeal deal : dealTimes) {
			if (deal.getDealTime() != null && deal.getDealTime().after(date)
					&& (lastRequestDealTime == null || deal.getDealTime().after(lastRequestDealTime))) {
				lastRequestDealTime = deal.getDealTime();
				return deal.getDealTime();
			}
		}

		return null;
	}

	public String[] getContracts() {
		Set<String> set = data.getMarketArgs().keySet();
		return set.toArray(new String[set.size()]);
	}

	/**
	 * 根据指标名称获取指标数据
	 */
	public IndicatorSeriesData getIndecatorSeries(String name) {
		for (IndicatorSeriesData ori : indicatorDataList) {
			if (name.equals(ori.getContract())) {
				return ori;
			}
		}
		return null;
	}

	public int getIndicatorSize() {
		return indicatorSize;
	}

	public void resetCacheDealTime() {
		this.lastRequestDealTime = null;
	}

	/**
	 * The bar's contract must be a key built in initMarketArgs.
	 */
	public void addKData(SeriesData sd) {
		String contract = sd.getBar().getBarCycle().getContractCode();
		// K线
		dataDto.get(contract).addKData(sd);

		// 将指标值加入
		addIndicatorData(sd);

	}

	/**
	 * Profit is updated only from ticks, not from bars.
	 */
	public void addData(SeriesData sd) {
		String contract = sd.getMd().getContractCode();

		dataDto.get(contract).addTickData(sd);

		// 将指标值加入
		addIndicatorData(sd);

		// 盈亏变化数据
		if (profitData != null) {
			profitData.addData(sd);
		}
	}

	private void addIndicatorData(SeriesData sd) {
		// 指标数据
		for (int i = 0; i < sd.getIndValuesResult().size(); i++) {

			Indicator v = sd.getIndValuesResult().get(i);
			int uc = v.getUpdateCount();
			// An indicator is skipped when its update count matches the last one recorded, so one
			// result is not added twice when both a bar and a tick carry it.
			if (updateCountMap.containsKey(v)
					&& uc == updateCountMap.get(v)) {
				continue;
			} else {
				if (!v.isCalculated()) {
					continue;
				}
				// The display name is rebuilt from the indicator's class simple name and its
				// result names, the same way init merges names. The "_i" suffix is tried with the
				// indicator's position in this list.
				double[] vl = v.getIndicatorResults().clone();
				String[] ina = v.getIndicatorNames();
				String fname = "";
				for (int j = 0; j < ina.length; j++) {
					if ("".equals(fname)) {
						fname = v.getClass().getSimpleName() + "("
								+ ina[j] + ")";
					} else {
						fname = fname.replace(")", "&" + ina[j] + ")");
					}
				}
				if (indicatorNames.contains(fname + "_" + String.valueOf(i))) {
					// 如果已经包含了 则认为此指标是重复的 那么 在此处加上下标
					fname = fname + "_" + String.valueOf(i);
				}
				// Each result value j goes to sub-series j at the tick's time.
				for (int j = 0; j < vl.length; j++) {
					getIndecatorSeries(fname).addIndicatorData(vl[j],
							sd.getRtp(), j);
				}
				updateCountMap.put(v, uc);
				fname = "";
			}
		}
	}

	/**
	 * Valid only in strategy mode, since both position series are null otherwise.
	 */
	public void addSumPositionData(SeriesData sd) {
		buySumPosition.addData(sd);
		sellSumPosition.addData(sd);
	}

	public void buyPositionChange(SeriesData sd) {
		buySumPosition.addData(sd);
	}

	public void sellPositionChange(SeriesData sd) {
		sellSumPosition.addData(sd);
	}
}
