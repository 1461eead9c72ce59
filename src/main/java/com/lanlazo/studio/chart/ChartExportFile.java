/*
 * Writes a chart's data model to a UTF-8 text file at the export path plus .txt, then beeps and
 * shows a completion dialog. exportFile writes header and name sections, then hands each part of
 * the model to a pw helper. Per-contract series go through pwSeries, which writes a fixed sequence
 * of section markers; indicator and profit series follow. Each helper writes one line per item,
 * prefixed by contract or indicator name where there is one, and flushes after every line. Any
 * exception is printed, the writer is closed and no dialog appears.
 */
package com.lanlazo.studio.chart;

import com.lanlazo.stp.STPC;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.studio.chart.SeriesData.IndicatorSeriesData;
import com.lanlazo.studio.chart.dto.SeriesDataDto;
import com.lanlazo.studio.chart.extend.series.SimpleMarketDepthDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleOHLCSeries;
import com.lanlazo.studio.chart.extend.series.SimpleOrderDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTickDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class ChartExportFile {
	/**
	 * Appended to ChartData's export path to form the output file name.
	 */
	private static final String EXPORT = ".txt";

	public void exportFile(ChartDataModel chartDataModel) {
		// FileOutputStream truncates an existing file, so each export replaces the previous one.
		File file = new File(chartDataModel.getData().getExportPath() + EXPORT);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(
					file), STPC.CHARSET_UTF8));
			// The first header line marks the mode, Str for a strategy chart and ind otherwise;
			// chart name and file start and end times as epoch milliseconds follow.
			if (chartDataModel.isStrategy()) {
				pw.println("Str");
			} else {
				pw.println("ind");
			}

			pw.println(chartDataModel.getData().getChartName());
			pw.println(chartDataModel.getData().getFileStartTime().getTime());
			pw.println(chartDataModel.getData().getFileEndTime().getTime());
			pw.flush();
			if (chartDataModel.getIndicatorDataList() != null
					&& chartDataModel.getIndicatorDataList().size() != 0) {
				// Lists composed indicator names in list order, the same order as the later -ind
				// section.
				pw.println("-indName");
				for (IndicatorSeriesData data : chartDataModel
						.getIndicatorDataList()) {
					pw.println(data.getContract());
				}
			}
			if (chartDataModel.getData().getMarketArgs() != null
					&& chartDataModel.getData().getMarketArgs().size() != 0) {
				// A contract with a null cycle map writes just its name, one with an empty map
				// writes nothing, and otherwise each cycle writes contract,unitLength,unit.
				pw.println("-cycle");
				for (String name : chartDataModel.getData().getMarketArgs()
						.keySet()) {
					if (chartDataModel.getData().getMarketArgs().get(name) == null) {
						pw.println(name);
					} else {
						for (BarCycle bc : chartDataModel.getData()
								.getMarketArgs().get(name).keySet()) {
							pw.println(name + "," + bc.getUnitLength() + ","
									+ bc.getUnit());
						}
					}

				}
			}

			if (chartDataModel.getDataDto() != null
					|| chartDataModel.getDataDto().size() != 0) {
				pwSeries(chartDataModel.getDataDto(), pw);
			}

			if (chartDataModel.getIndicatorDataList() != null
					&& chartDataModel.getIndicatorDataList().size() != 0) {
				// Indicator and profit sections are written only when present; profit data exists
				// only for strategy charts.
				pw.println("-ind");
				pwIndicatorSeries(chartDataModel.getIndicatorDataList(), pw);
			}

			if (chartDataModel.getProfitData() != null) {
				pw.println("-profit");
				pwProfitSeries(chartDataModel.getProfitData().getTimeSeries(),
						pw);
			}
			pw.flush();
			pw.close();
			// Reached only when every write succeeded; an exception skips the beep and the dialog.
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(null, "数据导出已完成", "提示",
					JOptionPane.PLAIN_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the writer is still closed so the partly written file is released.
			try {
				if (pw != null) {
					pw.close();
				}
			} catch (Exception ex) {
				e.printStackTrace();
			}
		}

	}

	private void pwSeries(Map<String, SeriesDataDto> dto, PrintWriter pw) {
		// Every contract writes all 21 markers in a fixed order, each followed by its data lines
		// when present, so a reader can split the data by marker even when series are empty.
		for (String key : dto.keySet()) {
			pw.println("-k");
			if (dto.get(key).getkData() != null) {
				pwKSeries(dto.get(key).getkData().getkSeries(), pw, key);
			}

			// Tick 点线
			pw.println("-tick");
			if (dto.get(key).getTickData() != null) {
				pwTickSeries(dto.get(key).getTickData().getTimeSeries(), pw,
						key);
			}

			// Size
			pw.println("-buySeries");
			if (dto.get(key).getBuyVolData() != null) {
				pwSellOrBuySeries(dto.get(key).getBuyVolData().getTimeSeries(),
						pw, key);
			}

			// Size
			pw.println("-sellSeries");
			if (dto.get(key).getSellVolData() != null) {
				pwSellOrBuySeries(dto.get(key).getSellVolData().getTimeSeries(),
						pw, key);
			}

			// Price
			pw.println("-buyPriceSeries");
			if (dto.get(key).getBuyPriceData() != null) {
				pwSellOrBuySeries(dto.get(key).getBuyPriceData()
						.getTimeSeries(), pw, key);
			}

			// Price
			pw.println("-sellPriceSeries");
			if (dto.get(key).getSellPriceData() != null) {
				pwSellOrBuySeries(dto.get(key).getSellPriceData()
						.getTimeSeries(), pw, key);
			}

			// Buy 成交Open点
			pw.println("-bo");
			if (dto.get(key).getBuyOpenData() != null) {
				pwOpenCloseSeries(dto.get(key).getBuyOpenData().getTimeSeries(),
						pw, key);
			}

			// Buy 成交 Close点
			pw.println("-bc");
			if (dto.get(key).getBuyCloseData() != null) {
				pwOpenCloseSeries(dto.get(key).getBuyCloseData()
						.getTimeSeries(), pw, key);
			}

			// Sell 成交Open
			pw.println("-so");
			if (dto.get(key).getSellOpenData() != null) {
				pwOpenCloseSeries(dto.get(key).getSellOpenData()
						.getTimeSeries(), pw, key);
			}

			// Sell 成交Close
			pw.println("-sc");
			if (dto.get(key).getSellCloseData() != null) {
				pwOpenCloseSeries(dto.get(key).getSellCloseData()
						.getTimeSeries(), pw, key);
			}

			// Buy Open 报单
			pw.println("-boOrder");
			if (dto.get(key).getBuyOpenOrderData() != null) {
				pwOpenCloseSeries(dto.get(key).getBuyOpenOrderData()
						.getTimeSeries(), pw, key);
			}

			// Buy Close 报单
			pw.println("-bcOrder");
			if (dto.get(key).getBuyCloseOrderData() != null) {
				pwOpenCloseSeries(dto.get(key).getBuyCloseOrderData()
						.getTimeSeries(), pw, key);
			}

			// Sell Open 报单
			pw.println("-soOrder");
			if (dto.get(key).getSellOpenOrderData() != null) {
				pwOpenCloseSeries(dto.get(key).getSellOpenOrderData()
						.getTimeSeries(), pw, key);
			}
			// Sell Close 报单
			pw.println("-scOrder");
			if (dto.get(key).getSellCloseOrderData() != null) {
				pwOpenCloseSeries(dto.get(key).getSellCloseOrderData()
						.getTimeSeries(), pw, key);
			}

			// Buy Part Open 未成报单
			pw.println("-boPartOrder");
			if (dto.get(key).getBuyOpenOrderData() != null) {
				pwOpenCloseSeries(dto.get(key).getBuyOpenPartOrderData()
						.getTimeSeries(), pw, key);
			}

			// Buy Part Close 未成报单
			pw.println("-bcPartOrder");
			if (dto.get(key).getBuyCloseOrderData() != null) {
				pwOpenCloseSeries(dto.get(key).getBuyClosePartOrderData()
						.getTimeSeries(), pw, key);
			}
			// Sell Part Open 未成报单
			pw.println("-soPartOrder");
			if (dto.get(key).getSellOpenOrderData() != null) {
				pwOpenCloseSeries(dto.get(key).getSellOpenPartOrderData()
						.getTimeSeries(), pw, key);
			}

			// Sell Part Close 未成报单
			pw.println("-scPartOrder");
			if (dto.get(key).getSellCloseOrderData() != null) {
				pwOpenCloseSeries(dto.get(key).getSellClosePartOrderData()
						.getTimeSeries(), pw, key);
			}
			// latest volume
			pw.println("-latestVolSeries");
			if (dto.get(key).getLatestData() != null) {
				pwLatestVolSeriesSeries(dto.get(key).getLatestData()
						.getTimeSeries(), pw, key);
			}
			pw.println("-newHoldVolSeries");
			if (dto.get(key).getHoldVolData() != null) {
				pwSimpleTimeSeries(dto.get(key).getHoldVolData()
						.getTimeSeries(), pw, key);
			}

			pw.println("-newLatestVolSeries");
			if (dto.get(key).getNewLatestData() != null) {
				pwSimpleTimeSeries(dto.get(key).getNewLatestData()
						.getTimeSeries(), pw, key);
			}

		}

	}

	/**
	 * Each map entry is one K-line cycle; every bar is written as contract-->row, with the row
	 * text from getDataSting(i).
	 */
	private void pwKSeries(Map<String, SimpleOHLCSeries> kSeries,
			PrintWriter pw, String key) {
		for (String k : kSeries.keySet()) {
			for (int i = 0; i < kSeries.get(k).getItemCount(); i++) {
				pw.println(key + "-->" + kSeries.get(k).getDataSting(i));
				pw.flush();
			}
		}
	}

	private void pwTickSeries(SimpleTimeSeries series, PrintWriter pw,
			String key) {
		List<?> list = series.getItems();
		for (Object one : list) {
			// Every item must be a SimpleTickDataItem; another type throws ClassCastException,
			// which ends the export through exportFile's catch.
			pw.println(key + "," + ((SimpleTickDataItem) one).getDataSting());
			pw.flush();
		}
	}

	private void pwSellOrBuySeries(SimpleTimeSeries series, PrintWriter pw,
			String key) {
		// Used for both volume and price depth series; each line is contract,row.
		List<?> list = series.getItems();
		for (Object one : list) {
			pw.println(key + ","
					+ ((SimpleMarketDepthDataItem) one).getDataSting());
			pw.flush();
		}
	}

	public void pwSimpleTimeSeries(SimpleTimeSeries series, PrintWriter pw,
			String key) {
		List<?> list = series.getItems();
		for (Object one : list) {
			pw.println(key + "," + ((SimpleTimeDataItem) one).getDataSting());
			pw.flush();
		}
	}

	/**
	 * 输出bar latest volume数据
	 */
	public void pwLatestVolSeriesSeries(Map<String, SimpleTimeSeries[]> series,
			PrintWriter pw, String key) {
		// Each map value is an array of series; i counts array positions and restarts for each
		// key, so a line reads contract-->seriesKey,row,position, ending in 0 or 1 for an array of
		// two.
		for (String k : series.keySet()) {
			int i = 0;
			for (int j = 0; j < series.get(k).length; j++) {
				for (Object one : series.get(k)[j].getItems()) {
					pw
							.println(key + "-->" + series.get(k)[j].getKey().toString() + "," + ((SimpleTimeDataItem) one).getDataSting() + ","
									+ i);
					pw.flush();
				}
				i++;
			}
		}
	}

	public void pwOpenCloseSeries(SimpleTimeSeries series, PrintWriter pw,
			String key) {
		// Serves both fill and order sections; every item must be a SimpleOrderDataItem.
		List<?> list = series.getItems();
		for (Object one : list) {
			pw.println(key + "," + ((SimpleOrderDataItem) one).getDataSting());
			pw.flush();
		}
	}

	public void pwIndicatorSeries(List<IndicatorSeriesData> list, PrintWriter pw) {

		// Writes indicatorName-->seriesKey,row for each point of every value series of each
		// indicator.
		for (IndicatorSeriesData ori : list) {
			for (SimpleTimeSeries series : ori.getSeriesList()) {
				List<?> list1 = series.getItems();
				for (Object one : list1) {
					pw.println(ori.getContract() + "-->"
							+ series.getKey().toString()
							+ "," + ((SimpleTimeDataItem) one).getDataSting());
					pw.flush();
				}
			}

		}
	}

	public void pwProfitSeries(SimpleTimeSeries series, PrintWriter pw) {
		// Profit rows carry no prefix because there is only one profit series; the raw List cast
		// lets items be read as SimpleTimeDataItem, and any other item type fails with
		// ClassCastException when the loop reaches it.
		for (SimpleTimeDataItem simpleTimeDataItem : (List<SimpleTimeDataItem>) (List) series
				.getItems()) {
			pw.println(simpleTimeDataItem.getDataSting());
			pw.flush();
		}
	}
}
