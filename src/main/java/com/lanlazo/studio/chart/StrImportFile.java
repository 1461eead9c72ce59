/*
 * Reads a strategy or indicator result text file line by line, fills a chart data model from it
 * and opens a chart window. readFile first parses a fixed header: a type marker, a name, and start
 * and end timestamps in epoch milliseconds. It then reads indicator-name and cycle blocks into
 * indValues and marketArgs, which must be complete before ChartDataModel is built. After that,
 * each section header line picks a section reader by its suffix. Each reader consumes data lines
 * up to one starting with "-" and returns that line as the next header, so sections chain. The
 * readers share count, which with fileLen drives the progress bar, and exit, which windowClosing
 * sets to stop reading.
 */
package com.lanlazo.studio.chart;

import com.lanlazo.stp.STPC;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.market.DepthMDItem;
import com.lanlazo.stp.market.Unit;
import com.lanlazo.studio.chart.dto.BarSimple;
import com.lanlazo.studio.chart.dto.ChartData;
import com.lanlazo.studio.chart.dto.MDSimple;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.SeriesDataDto;
import com.lanlazo.studio.chart.dto.TimeSeriesType;
import com.lanlazo.studio.chart.extend.series.SimpleOrderDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimePositionDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;
import com.lanlazo.studio.chart.manager.ChartManager;
import com.lanlazo.studio.chart.pannel.SeriesChartFrame;

import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.UIManager;

import org.jfree.data.time.Millisecond;

public class StrImportFile extends DataFileImportProgressReadFile {
	private static final long serialVersionUID = 1L;
	/**
	 * Maps an instrument key to an insertion-ordered map of its bar cycles and their position
	 * numbers; the value is null when the cycle line held only the key.
	 */
	Map<String, Map<BarCycle,Integer>> marketArgs = new HashMap<String, Map<BarCycle,Integer>>();
	private String straName;//策略名称
	private Date fileStartDate;//文件开始时间
	private Date fileEndDate;//文件结束时间
	/**
	 * True for a "Str" first line and false for "ind"; it picks the window title and is passed to
	 * ChartDataModel.
	 */
	private boolean isStr = false;
	/**
	 * Each entry holds the expanded indicator names from one line of an indName block.
	 */
	private List<String[]> indValues = new ArrayList<String[]>();
	private ChartDataModel model;
	private String path;
	/**
	 * Running estimate of characters consumed: each line adds its length plus 2 for an assumed
	 * two-character line ending, and the total is compared with fileLen to get a percentage.
	 */
	private double count = 0;
	private double fileLen ;
	/**
	 * Set by windowClosing; readString checks it before every line.
	 */
	private boolean exit;
	private String chartConfigPath;

	/**
	 * Parses the whole file into model and shows the chart; any exception, including a bad first
	 * line or the RuntimeException from readString after the window closes, is printed and no
	 * chart frame is built.
	 */
	public void readFile(String path) throws Exception {
		File file = new File(path);
		BufferedReader reader = null;
		fileLen = file.length();
 		try {
			// Tries the Windows look and feel; any failure is ignored and the current look and
			// feel stays.
			UIManager
					.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Throwable e) {
		}
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), STPC.CHARSET_UTF8));
			String temp = null;
			if ((temp = readString(reader)) != null) {
				// Strips a leading byte order mark, which would otherwise make the "Str" and "ind"
				// comparisons fail.
				temp = temp.replaceAll("\uFEFF", "");
				if ("Str".equals(temp)) {
					isStr = true;
				} else if("ind".equals(temp)){
					isStr = false;
				}else{
					// Any other first line aborts the import through the catch block below.
					throw new Exception();
				}
				straName = readString(reader);
					// The type line and the name line are not added to count, but the two
					// timestamp lines and the first section header are.
					fileStartDate = new Date(Long.parseLong(temp = readString(reader)));
					count += temp.length()+2;
					fileEndDate = new Date(  Long.parseLong(temp = readString(reader)));
					count += temp.length()+2;
					temp = readString(reader);
					count+=temp.length()+2;
				// header sections: any number of indicator name blocks, then at most one cycle block
				while (temp!=null) {
					// getValues returns the "-" line that ended its block and the loop tests it
					// again, so several indName blocks may follow one another; a cycle block or
					// any other header ends the header loop.
					if(temp.endsWith("indName")){
						temp = getValues(reader);
						continue;
					}else if(temp.endsWith("cycle")){
						temp = readCycle(reader);
					}
					break;
				}
				// Export, interval and multiplier settings are fixed here; only the name, dates,
				// market arguments, indicator names and optional style file come from input.
				ChartData data = new ChartData();
				data.setFileStartTime(fileStartDate);
				data.setFileEndTime(fileEndDate);
				data.setChartName(straName);
				data.setMarketArgs(marketArgs);
				data.setIndValues(indValues);
				data.setTitle(isStr?"策略测试":"指标测试");
				data.setExportPath("D:/");
				data.setAutoExport(false);
				data.setInterval(2);
				data.setkMul(300L);
				data.setChartConfigFile(chartConfigPath);
				// The directory is relative to the working directory and is created when missing.
				File file2 = new File("resultConfig");
				if(!file2.exists()){
					file2.mkdirs();
				}
				data.setDataFileDir(file2);
				// Built only after the header, so the cycles and indicator names are in it; every
				// section reader below looks up its target series in this model.
				model = new ChartDataModel(data,isStr);
			// Each reader returns the line that ended its section, which becomes the next header
			// tested here; the loop ends when a reader reaches end of file and returns null.
			while (temp != null) {
				if (temp.endsWith("-k")) {
					temp = readK(reader);
				} else if (temp.endsWith("tick")) {
					temp =readTick(reader);
				} else if (temp.endsWith("buySeries")) {
					temp = readBuySellSeries(reader, TimeSeriesType.BUYVOL);
				} else if (temp.endsWith("sellSeries")) {
					temp =readBuySellSeries(reader, TimeSeriesType.SELLVOL);
				} else if (temp.endsWith("buyPriceSeries")) {
					temp =readBuySellSeries(reader, TimeSeriesType.BUYPRICE);
				} else if (temp.endsWith("sellPriceSeries")) {
					temp =readBuySellSeries(reader, TimeSeriesType.SELLPRICE);
				} else if (temp.endsWith("bo")) {
					temp =readBuySellOpenClose(reader, TimeSeriesType.BUYOPEN);
				} else if (temp.endsWith("bc")) {
					temp =readBuySellOpenClose(reader, TimeSeriesType.BUYCLOSE);
				}else if (temp.endsWith("so")) {
					temp =readBuySellOpenClose(reader, TimeSeriesType.SELLOPEN);
				}else if (temp.endsWith("sc")) {
					temp =readBuySellOpenClose(reader, TimeSeriesType.SELLCLOSE);
				}else if (temp.endsWith("boOrder")) {
					temp =readBuySellOpenClose(reader, TimeSeriesType.BUYOPENORDER);
				}else if (temp.endsWith("bcOrder")) {
					temp =readBuySellOpenClose(reader, TimeSeriesType.BUYCLOSEORDER);
				}else if (temp.endsWith("soOrder")) {
					temp =readBuySellOpenClose(reader, TimeSeriesType.SELLOPENORDER);
				}else if (temp.endsWith("scOrder")) {
					temp =readBuySellOpenClose(reader, TimeSeriesType.SELLCLOSEORDER);
				}else if (temp.endsWith("boPartOrder")) {
					temp =readBuySellOpenClose(reader, TimeSeriesType.BUYOPENPARTORDER);
				}else if (temp.endsWith("bcPartOrder")) {
					temp =readBuySellOpenClose(reader, TimeSeriesType.BUYCLOSEPARTORDER);
				}else if (temp.endsWith("soPartOrder")) {
					temp =readBuySellOpenClose(reader, TimeSeriesType.SELLOPENPARTORDER);
				}else if (temp.endsWith("scPartOrder")) {
					temp =readBuySellOpenClose(reader, TimeSeriesType.SELLCLOSEPARTORDER);
				}else if (temp.endsWith("ind")) {
					temp =readInd(reader);
				}else if(temp.endsWith("latestVolSeries")){
					temp = readLatestVol(reader);
				}else if(temp.endsWith("profit")){
					temp = readProfit(reader);
				}else if(temp.endsWith("newHoldVolSeries")){
					temp =readSimpleVolSeries(reader, TimeSeriesType.POSITIONVOLUMN);
				}else if(temp.endsWith("newLatestVolSeries")){
					temp =readSimpleVolSeries(reader, TimeSeriesType.NEWLATESTVOLUME);
				}
			}
			}
					// The frame is built only after all sections are read; the progress bar is
					// then forced to 100 and this import dialog is disposed.
					ChartManager m = new ChartManager(model);
					SeriesChartFrame frame = new SeriesChartFrame(m);
					setProgressValue(100);
					frame.noSystemExitDisplay();
					dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Data lines have the form "millis,profit" and are appended to the model's single profit
	 * series; i starts at 1, so the first progress update comes on the 50th line rather than the
	 * first as in the other readers.
	 */
	private String readProfit(BufferedReader reader) throws IOException {
		String temp = null;
		String[] data = null;
		int i = 1;
		while ((temp = readString(reader)) != null) {
			if (temp.startsWith("-")) {
				break;
			}
			count+=temp.length()+2;
			if(i++%50 == 0 ){
				setProgressValue(temp);
			}
			data = temp.split(",");
				long lDate = Long.parseLong(data[0]);
				Date da = new Date(lDate);
				Millisecond date = new Millisecond(da);
				double profit = Double.valueOf(data[1]);
				model.getProfitData().getTimeSeries().add(new SimpleTimeDataItem(date,profit));
			
		}
		return temp;
	}

	/**
	 * Data lines have the form "key,millis,value"; type chooses whether the value goes into the
	 * key's hold-volume series or its new-latest series, and a key with no entry in the model
	 * skips the line.
	 */
	private String readSimpleVolSeries(BufferedReader reader,TimeSeriesType type) throws IOException {
		String temp = null;
		String[] data = null;
		int i = 0;
		while ((temp = readString(reader)) != null) {
			if (temp.startsWith("-")) {
				break;
			}
			count+=temp.length()+2;
			if(i++%50 == 0 ){
				setProgressValue(temp);
			}
				data = temp.split(",");
				String pidKey = data[0];
				long lDate = Long.parseLong(data[1]);
				Date da = new Date(lDate);
				Millisecond date = new Millisecond(da);
				double vol = Double.valueOf(data[2]);
				SeriesDataDto dto= getSeriesDataDto(pidKey);
				if(dto == null){
					continue;
				}
				if(TimeSeriesType.POSITIONVOLUMN.equals(type)){
					dto.getHoldVolData().getTimeSeries().add(new SimpleTimePositionDataItem(date, vol));
				}else if(TimeSeriesType.NEWLATESTVOLUME.equals(type)){
					dto.getNewLatestData().getTimeSeries().add(new SimpleTimePositionDataItem(date, vol));
				}
		}
		
		return temp;
	}

	/**
	 * Once exit is true this throws instead of reading, which unwinds the current reader into
	 * readFile's catch block and ends the import; the finally block still closes the reader.
	 */
	private String readString(BufferedReader reader) throws IOException {
		if (!exit) {
			return	reader.readLine();
		}else{
			throw new RuntimeException();
		}
		
		
	}


	/**
	 * Lines are "key" or "key,n,UNIT". The first cycle of a key gets 0 and later ones get nums,
	 * which restarts at 1 on each new key: "A,1,MINUTE", "A,5,MINUTE", "B,1,DAY" give A as {1
	 * MINUTE=0, 5 MINUTE=1} and B as {1 DAY=0}. A key that reappears after another key continues
	 * from that key's nums.
	 */
	private String readCycle(BufferedReader reader) throws IOException {
		String temp = null;
		String[] cycle = null;
		int nums = 1;
		while ((temp = readString(reader)) != null) {
			if (temp.startsWith("-")) {
				break;
			}
			count+=temp.length()+2;
			cycle = temp.split(",");
			String codeAndMarket = cycle[0];
			if(cycle.length ==1){
				// A key-only line stores a null map; a later "key,n,UNIT" line for the same key
				// finds null and starts a fresh map.
				marketArgs.put(codeAndMarket, null);
				continue;
			}
			int n = Integer.parseInt(cycle[1]);
			BarCycle bar = null;
			// A unit name outside the five handled in getBarCycle yields a null BarCycle, which is
			// still stored as a map key.
			bar = getBarCycle(cycle[2], codeAndMarket, n);
			if(marketArgs.get(codeAndMarket)!=null){
				marketArgs.get(codeAndMarket).put(bar,nums++);
			}else{
				Map<BarCycle,Integer> map = new LinkedHashMap<BarCycle, Integer>();
				map.put(bar, 0);
				marketArgs.put(codeAndMarket, map);
				nums = 1;
			}
			
		}
		return temp;
	}

	/**
	 * Data lines are "key-->prefix,millis,vol,index". For each entry in the key's latest-data map,
	 * the series at array position index receives the point only if its key starts with prefix.
	 */
	private String readLatestVol(BufferedReader reader) throws IOException {
		String temp = null;
		String[] data = null;
		String[] dataKey = null;
		int i = 0;
		while ((temp = readString(reader)) != null) {
			if (temp.startsWith("-")) {
				break;
			}
			count+=temp.length()+2;
			if(i++%50 == 0 ){
				setProgressValue(temp);
			}
			data = temp.split(",");
			dataKey = data[0].split("-->");
			long lDate = Long.parseLong(data[1]);
			Date da = new Date(lDate);
			Millisecond date = new Millisecond(da);
			double vol = Double.valueOf(data[2]);
			SeriesDataDto dto= getSeriesDataDto(dataKey[0]);
			if(dto ==null){
				continue;
			}
			for (String pidKey : dto.getLatestData().getTimeSeries().keySet()) {
				if(dto.getLatestData().getTimeSeries().get(pidKey)[Integer.parseInt(data[3])].getKey().toString().startsWith(dataKey[1])){
					dto.getLatestData().getTimeSeries().get(pidKey)[Integer.parseInt(data[3])].add(new SimpleTimePositionDataItem(date, vol));
				}
			}
		}
		return temp;
	}

	/**
	 * Data lines are "group-->seriesName,millis,value"; the point is added to every series in the
	 * indicator group whose key equals seriesName. The time and value are parsed only on a match,
	 * so unmatched lines cost no parsing.
	 */
	private String readInd(BufferedReader reader) throws IOException {
		String temp = null;
		String[] data = null;
		String[] dataKey = null;
		int i = 0;
		while ((temp = readString(reader)) != null) {
			if (temp.startsWith("-")) {
				break;
			}
			count+=temp.length()+2;
			if(i++%50 == 0 ){
				setProgressValue(temp);
			}
			data = temp.split(",");
			dataKey = data[0].split("-->");
				for (SimpleTimeSeries series : model.getIndecatorSeries(dataKey[0]).getSeriesList()) {
					if(series.getKey().toString().equals(dataKey[1])){
						long lDate = Long.parseLong(data[1]);
						Date da = new Date(lDate);
						Millisecond date = new Millisecond(da);
						double value = Double.parseDouble(data[2]);
						series.add(new SimpleTimeDataItem(date, value));
					}
				}
		}
		return temp;
	}

	
	/**
	 * Data lines are "key,millis,price,vol,text" and need all five fields, since data[4] is passed
	 * into every order item; type picks which one of the twelve open, close, order and part-order
	 * series receives the item.
	 */
	private String readBuySellOpenClose(BufferedReader reader,TimeSeriesType type) throws IOException {
		String temp = null;
		String[] data = null;
		int i = 0;
		while ((temp = readString(reader)) != null) {
			if (temp.startsWith("-")) {
				break;
			}
			count+=temp.length()+2;
			if(i++%50 == 0 ){
				setProgressValue(temp);
			}
				data = temp.split(",");
				String pidKey = data[0];
				long lDate = Long.parseLong(data[1]);
				Date da = new Date(lDate);
				Millisecond date = new Millisecond(da);
				double price = Double.valueOf(data[2]);
				int vol = Integer.parseInt(data[3]);
				SeriesDataDto dto= getSeriesDataDto(pidKey);
				if(dto ==null){
					continue;
				}
				if(TimeSeriesType.BUYOPEN.equals(type)){
					dto.getBuyOpenData().getTimeSeries().add(new SimpleOrderDataItem(date, price, vol,data[4]));
				}else if(TimeSeriesType.BUYCLOSE.equals(type)){
					dto.getBuyCloseData().getTimeSeries().add(new SimpleOrderDataItem(date, price, vol,data[4]));
				}else if(TimeSeriesType.SELLOPEN.equals(type)){
					dto.getSellOpenData().getTimeSeries().add(new SimpleOrderDataItem(date, price, vol,data[4]));
				}
				else if(TimeSeriesType.SELLCLOSE.equals(type)){
					dto.getSellCloseData().getTimeSeries().add(new SimpleOrderDataItem(date, price, vol,data[4]));
				}else if(TimeSeriesType.BUYOPENORDER.equals(type)){
					dto.getBuyOpenOrderData().getTimeSeries().add(new SimpleOrderDataItem(date, price, vol,data[4]));
				}
				else if(TimeSeriesType.BUYCLOSEORDER.equals(type)){
					dto.getBuyCloseOrderData().getTimeSeries().add(new SimpleOrderDataItem(date, price, vol,data[4]));
				}else if(TimeSeriesType.SELLOPENORDER.equals(type)){
					dto.getSellOpenOrderData().getTimeSeries().add(new SimpleOrderDataItem(date, price, vol,data[4]));
				}
				else if(TimeSeriesType.SELLCLOSEORDER.equals(type)){
					dto.getSellCloseOrderData().getTimeSeries().add(new SimpleOrderDataItem(date, price, vol,data[4]));
				}else if(TimeSeriesType.BUYOPENPARTORDER.equals(type)){
					dto.getBuyOpenPartOrderData().getTimeSeries().add(new SimpleOrderDataItem(date, price, vol,data[4]));
				}
				else if(TimeSeriesType.BUYCLOSEPARTORDER.equals(type)){
					dto.getBuyClosePartOrderData().getTimeSeries().add(new SimpleOrderDataItem(date, price, vol,data[4]));
				}else if(TimeSeriesType.SELLOPENPARTORDER.equals(type)){
					dto.getSellOpenPartOrderData().getTimeSeries().add(new SimpleOrderDataItem(date, price, vol,data[4]));
				}
				else if(TimeSeriesType.SELLCLOSEPARTORDER.equals(type)){
					dto.getSellClosePartOrderData().getTimeSeries().add(new SimpleOrderDataItem(date, price, vol,data[4]));
				}
			
		
		}
		return temp;
	}

	/**
	 * Data lines are "key,millis,v1,v2,v3,v4,v5"; the five values become depth levels, stored as
	 * bids for the buy types and as asks for the sell types, each wrapped in a fresh MDSimple.
	 */
	private String readBuySellSeries(BufferedReader reader,TimeSeriesType type) throws IOException {
		String temp = null;
		String[] data = null;
		int i = 0;
		while ((temp = readString(reader)) != null) {
			if (temp.startsWith("-")) {
				break;
			}
			count+=temp.length()+2;
			if(i++%50 == 0 ){
				setProgressValue(temp);
			}
				data = temp.split(",");
				SeriesDataDto dto= getSeriesDataDto(data[0]);
				if(dto ==null){
					continue;
				}
				DepthMDItem[] vol = getL2MDData(type, data);
				if(vol ==null){
					continue;
				}
				MDSimple md = new MDSimple();
				Millisecond date = new Millisecond(new Date(Long.parseLong(data[1])));
				if(TimeSeriesType.BUYVOL.equals(type)){
					md.setL2MDBidArray(vol);
					dto.getBuyVolData().addData(new SeriesData(date,md,null));
				}else if(TimeSeriesType.SELLVOL.equals(type)){
					md.setL2MDAskArray(vol);
					dto.getSellVolData().addData(new SeriesData(date,md,null));
				}else if(TimeSeriesType.BUYPRICE.equals(type)){
					md.setL2MDBidArray(vol);
					dto.getBuyPriceData().addData(new SeriesData(date,md,null));
				}else if(TimeSeriesType.SELLPRICE.equals(type)){
					md.setL2MDAskArray(vol);
					dto.getSellPriceData().addData(new SeriesData(date,md,null));
				}
		}
		return temp;
	}

	/**
	 * Volume types use the five values as volumes with price 0.0, and price types use them as
	 * prices with volume 0. The int cast truncates, so "12.7" becomes volume 12. Any other type
	 * returns null, and the caller skips the line. All five values are parsed before the type is
	 * checked, so a line with fewer than seven fields fails even when the result would be null.
	 */
	private DepthMDItem[] getL2MDData(TimeSeriesType type, String[] data) {
		double d1 = Double.valueOf(data[2]);
		double d2= Double.valueOf(data[3]);
		double d3 = Double.valueOf(data[4]);
		double d4 = Double.valueOf(data[5]);
		double d5 = Double.valueOf(data[6]);
		if(TimeSeriesType.BUYVOL.equals(type)||TimeSeriesType.SELLVOL.equals(type)){
			return new DepthMDItem[]{new DepthMDItem(0.0, (int)d1),new DepthMDItem(0.0, (int)d2),
					new DepthMDItem(0.0, (int)d3),new DepthMDItem(0.0, (int)d4),new DepthMDItem(0.0, (int)d5)};
		}
		if(TimeSeriesType.BUYPRICE.equals(type)||TimeSeriesType.SELLPRICE.equals(type)){
			return new DepthMDItem[]{new DepthMDItem(d1, 0),new DepthMDItem(d2, 0),
					new DepthMDItem(d3, 0),new DepthMDItem(d4, 0),new DepthMDItem(d5, 0)};
		}
		return null;
	}

	/**
	 * Data lines have thirteen fields: key, millis, then latest price, average latest price,
	 * latest volume, open, open interest, high, low, upper limit, lower limit, previous settlement
	 * and turnover, in that order.
	 */
	private String readTick(BufferedReader reader) throws IOException {
		String temp = null;
		String[] data = null;
		int i = 0;
		while ((temp = readString(reader)) != null) {
			if (temp.startsWith("-")) {
				break;
			}
			count+=temp.length()+2;
			if(i++%50 == 0 ){
				setProgressValue(temp);
			}
			data = temp.split(",");
			SeriesDataDto dto= getSeriesDataDto(data[0]);
			if(dto ==null){
				continue;
			}
			Millisecond date = new Millisecond(new Date(Long.parseLong(data[1])));
			MDSimple md = new MDSimple();
			md.setLatestPrice(Double.valueOf(data[2]));
			md.setAvgLatestPrice(Double.valueOf(data[3]));
			md.setLatestVol(Integer.valueOf(data[4]));
			md.setOpen(Double.valueOf(data[5]));
			md.setOpenInt(Integer.valueOf(data[6]));
			md.setHigh(Double.valueOf(data[7]));
			md.setLow(Double.valueOf(data[8]));
			md.setUpperLimitPrice(Double.valueOf(data[9]));
			md.setLowerLimitPrice(Double.valueOf(data[10]));
			md.setPreSettlementPrice(Double.valueOf(data[11]));
			md.setTurnover(Double.valueOf(data[12]));
			dto.getTickData().addData(new SeriesData(date,md,null));
		}
		return temp;
	}

	/**
	 * Data lines are "key-->seriesKey,millis,a,b,close,open,vol,openInt,change,changeRate"; fields
	 * 2 and 3 go to the BarSimple constructor ahead of close and open.
	 */
	private String readK(BufferedReader reader) throws IOException {
		String temp = null;
		String[] data = null;
		String[] dataKey = null;
		int i = 0;
		while ((temp = readString(reader)) != null) {
			if (temp.startsWith("-")) {
				break;
			}
			count+=temp.length()+2;
			if(i++%50 == 0 ){
				setProgressValue(temp);
			}
			data = temp.split(",");
			dataKey = data[0].split("-->");
			SeriesDataDto dto= getSeriesDataDto(dataKey[0]);
			if(dto ==null){
				continue;
			}
			Millisecond date = new Millisecond(new Date(Long.parseLong(data[1])));
			double close = Double.valueOf(data[4]);
			double open = Double.valueOf(data[5]);
			BarSimple bar = new BarSimple(Double.valueOf(data[2]).doubleValue(), Double.valueOf(data[3]).doubleValue(), close,open);
			bar.setVol(Integer.valueOf(data[6]));
			bar.setOpenInt(Integer.valueOf(data[7]));
			bar.setPriceChange(Double.valueOf(data[8]));
			bar.setPriceChangeRate(Double.valueOf(data[9]));
			// The cycle name is the part of seriesKey between its first and second underscores, so
			// "X_Y_Z" passes "Y" to Cycle.valueOf; a key without an underscore throws
			// ArrayIndexOutOfBoundsException.
			bar.setBarCycle(new BarCycle(dataKey[0],Cycle.valueOf(dataKey[1].split("_")[1])));
			// The same bar is added once for each k series whose key equals seriesKey, so it is
			// not added when none matches.
			for (String pidKey : dto.getkData().getkSeries().keySet()) {
				if(dto.getkData().getkSeries().get(pidKey).getKey().equals(dataKey[1])){
					dto.getkData().addKData(new SeriesData( bar, date));
				}
			}
			
		}
		return temp;
	}

	private BarCycle getBarCycle(String cycleUnit, String pidKey, int value) {
		BarCycle bar = null;
		if ("DAY".equals(cycleUnit)) {
			bar = new BarCycle(pidKey, Unit.DAY, value);
		} else if ("HOUR".equals(cycleUnit)) {
			bar = new BarCycle(pidKey, Unit.HOUR, value);
		} else if ("MILLISECOND".equals(cycleUnit)) {
			bar = new BarCycle(pidKey, Unit.MILLISECOND, value);
		} else if ("MINUTE".equals(cycleUnit)) {
			bar = new BarCycle(pidKey, Unit.MINUTE, value);
		} else if ("SECOND".equals(cycleUnit)) {
			bar = new BarCycle(pidKey, Unit.SECOND, value);
		}
		return bar;
	}

	/**
	 * Each line becomes one indValues entry. A line with "&" is split into one name per parameter,
	 * so "MA(5&10)" gives "MA(5)" and "MA(10)"; the last part already carries the closing
	 * parenthesis, so none is appended to it. A line without "&" is kept whole.
	 */
	private String getValues(BufferedReader reader) throws IOException {
		String temp = null;
		String tempy = null;
		String[] indname = null;
		while ((tempy = temp =readString(reader)) != null) {
			if(temp.startsWith("-")){
				break;
			}
			count+=temp.length()+2;
			if(temp.contains("&")){
				indname = temp.split("\\(");
				String pre = indname[0];
				String[] values = indname[1].split("\\&"); 
				indname = new String[values.length];
				for(int i = 0;i<values.length;i++){
					StringBuffer sb = new StringBuffer();
					if(i ==indname.length-1){
						sb.append(pre).append("(").append(values[i]);
					}else{
					sb.append(pre).append("(").append(values[i]).append(")");
					}
					indname[i]= sb.toString();
				}
			}else{
			indname = new String[1];
			indname[0] = temp;
			}
			indValues.add(indname);
		}
		return tempy;
	}

	@Override
	protected void close() {
	}
	
	/**
	 * The string argument is not used. The bar moves only when the computed percentage has risen
	 * by at least one point: count 5000 with fileLen 100000 gives 5, which is set only if the bar
	 * shows 4 or less.
	 */
	private void setProgressValue(String temp) {
		if((int)(count/fileLen*100)-getProgressValue()>=1){
			setProgressValue((int)(count/fileLen*100));
		}
		
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setChartConfigPath(String chartConfigPath) {
		this.chartConfigPath = chartConfigPath;
	}
	/**
	 * Reads the path stored by setPath, so setPath must be called first.
	 */
	public void startRead() throws Exception{
		readFile(path);
	}
	
	/**
	 * args[0] is the result file and must be present; args[1] is an optional chart style file. The
	 * dialog is shown before reading starts so progress is visible.
	 */
	public static void main(String[] args) {
		StrImportFile import1 = new StrImportFile();
		import1.setPath(args[0]);// 导出的结果图文件
		import1.setChartConfigPath(args.length > 1 ? args[1] : null);// 图表风格文件(可选)
		import1.display();
		try {
			import1.startRead();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private SeriesDataDto getSeriesDataDto(String pidKey) {
		return model.getDataDto().get(pidKey);
	}

	/**
	 * Only sets exit; reading stops at the next readString call, not at once.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		exit = true;
	}
}
