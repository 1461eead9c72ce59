/*
 * Answers contract and category questions: unit size, minimum price move, close prices from
 * CloseCache, and trading seconds or trading days between two points. Time spans walk calendar
 * days with QDM.tomorrow, skip QDM holidays, and count full daily trading seconds for inner days
 * and partial seconds on the end days. A category whose first session starts after its last
 * session ends goes to a separate night-session routine. Second counts become day, hour, minute
 * and second via TimeInterval, given the category's daily trading seconds capped at 86400.
 */
package com.lanlazo.studio.util;

import com.lanlazo.stp.entity.Category;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.entity.TimeRange;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.TimeInterval;
import com.lanlazo.studio.qdm.QDM;
import com.lanlazo.trading.hedge.result.dealinterface.ICategoryPropertyUtil;

import java.util.Date;

@SuppressWarnings("deprecation")
public class CgyUtilImpl implements ICategoryPropertyUtil{

	@Override
	public double getCategoryUnit(String contractCode) {
		Contract contract = Contract.valueOf(contractCode);
		Category categroy = contract.getCategory();
		// Example: contract size 300 with price factor 1.0 gives a unit of 300.0.
		return categroy.getContractSize().getSize() * categroy.getPriceFactor();
	}

	@Override
	public double getMinMove(String contractCode) {
		Contract contract = Contract.valueOf(contractCode);
		return contract.getMinMove();
	}
	
	@Override
	public String getTradingDHMSString(String contractCode, Date tradingStart, Date tradingEnd) {
		int trds = getTradingSeconds(contractCode, tradingStart, tradingEnd);
		return getTradingDHMSString(contractCode, trds);
	}
	
	@Override
	public String getTradingDHMSString(String contractCode, long tradingSeconds) {
		if(contractCode == null) return "0秒";
		// Narrows the long to int before building the interval.
		int trds = (int)tradingSeconds;
		int tradingViewSeconds = Contract.valueOf(contractCode).getCategory().getTradingSeconds();
		tradingViewSeconds = Math.min(tradingViewSeconds, 86400);
		TimeInterval tti = new TimeInterval(tradingViewSeconds, trds);
		return tti.toString();
	}
	
	@Override
	public int[] getTradingDHMSArray(String contractCode, Date tradingStart, Date tradingEnd) {
		if(contractCode == null || tradingStart == null || tradingEnd == null) return new int[]{0, 0, 0, 0};
		int trds = getTradingSeconds(contractCode, tradingStart, tradingEnd);
		int tradingViewSeconds = Contract.valueOf(contractCode).getCategory().getTradingSeconds();
		tradingViewSeconds = Math.min(tradingViewSeconds, 86400);
		TimeInterval tti = new TimeInterval(tradingViewSeconds, trds);
		// Fills the array in the order day, hour, minute, second.
		return new int[]{(int)tti.getDay(), (int) tti.getHour(), (int) tti.getMinute(), (int) tti.getSecond()};
	}
	
	@Override
	public int getTradingSeconds(String contractCode, Date begin, Date end) {
		if(contractCode == null || begin == null || end == null)return 0;
		// A begin after end gives 0; equal dates go on and are counted.
		if(begin.after(end))return 0;
		Contract contract = Contract.valueOf(contractCode);
		Category cgy = contract.getCategory();
		// A first session starting after the last one ends means the sessions cross midnight.
		if(cgy.getTradingTimes().getFirst().getStart().after(cgy.getTradingTimes().getLast().getEnd())){
			return getNightTradingSeconds(cgy, begin, end);
		}else{
			return getNormalTradingSeconds(cgy, begin, end);
		}
	}

	@Override
	public int getTradingSeconds(String contractCode, int startTradingDay, int endTradingDay) {
		if(contractCode == null) return 0;
		if(startTradingDay > endTradingDay) return 0;
		Contract contract = Contract.valueOf(contractCode);
		Category cgy = contract.getCategory();
		int tds = 0;
		int current = startTradingDay;
		// Both end days are included; example: three days with one holiday and 16200 daily seconds
		// give 32400.
		while(current <= endTradingDay){
			boolean isHoliday = QDM.holiday(current);
			if(isHoliday){
				current = QDM.tomorrow(current);
				continue;
			}
			tds += cgy.getTradingSeconds();
			current = QDM.tomorrow(current);//明天
		}
		return tds;
	}
	
	//一般品种的交易时间计算
	private int getNormalTradingSeconds(Category cgy, Date begin, Date end){
		int startDay = Integer.parseInt(StringUtil.date2yyyyMMdd(begin));
		int endDay = Integer.parseInt(StringUtil.date2yyyyMMdd(end));
		if(startDay == endDay){
			if(QDM.holiday(startDay))return 0;
			return cgy.getTradingSecondsBewteen(new Time(begin), new Time(end));
		}else{
			int tds = 0;
			int current = startDay;
			while(current <= endDay){
				boolean isHoliday = QDM.holiday(current);
				// A holiday on the first or last day adds nothing, its partial segment included.
				if(isHoliday){
					current = QDM.tomorrow(current);
					continue;
				}
				if(current == startDay){//第一天
					tds += cgy.getTradingSecondsFrom(new Time(begin));
				}else if(current == endDay){//最后一天
					tds += cgy.getTradingSecondsTo(new Time(end));
				}else{
					tds += cgy.getTradingSeconds();
				}
				
				current = QDM.tomorrow(current);//明天
			}
			return tds;
		}
	}
	
	//夜盘品种的交易时间计算
	private int getNightTradingSeconds(Category cgy, Date begin, Date end){
		int startDay = Integer.parseInt(StringUtil.date2yyyyMMdd(begin));
		int endDay = Integer.parseInt(StringUtil.date2yyyyMMdd(end));
		Time start = new Time(begin);
		Time stop = new Time(end);
		Time nightBegin = cgy.getTradingTimes().getFirst().getStart();
		Time nightEnd = cgy.getTradingTimes().getLast().getEnd();
		// The same-day cases are tried in order and the first match wins; if none matches the
		// result is 0.
		if(startDay == endDay){
			int tds = 0;
			if(start.before(nightEnd) && stop.beforeOrEquals(nightEnd)) //process 00:00 ~ 03:00
				tds += cgy.getTradingSecondsBewteen(start, stop);
			else if(start.afterOrEquals(nightBegin) && stop.after(nightBegin)) //process 21:00 ~ 24:00
				tds += cgy.getTradingSecondsBewteen(start, stop);
			else if(start.before(nightEnd) && stop.after(nightBegin)){
				tds += cgy.getTradingSecondsFrom(start) + cgy.getTradingSecondsTo(stop);
			}else if (start.before(nightBegin) && stop.after(nightBegin)){ //00:00 ~ 01:00
				tds += cgy.getTradingSecondsTo(stop);
			}else if(start.before(nightEnd) && stop.after(nightEnd)){ //02:00 ~ 09:00
				tds += cgy.getTradingSecondsFrom(start);
			}
			return tds;
		}else{
			int tds = 0;
			Time zero = Time.valueOf("00:00:00");
			int current = startDay;
			while(current <= endDay){
				boolean isHoliday = QDM.holiday(current);
				if(isHoliday){
					current = QDM.tomorrow(current);
					continue;
				}
				if(current == startDay){//第一天
					// On the first day, a start before nightEnd adds seconds from the start plus 3
					// * SECONDS_AN_HOUR (10800); otherwise only seconds from the start up to
					// 00:00.
					if(start.before(nightEnd)) //00:00, 02:00
						tds += cgy.getTradingSecondsFrom(start) + 3 * Time.SECONDS_AN_HOUR;
					else //21:00, 04:00
						tds += cgy.getTradingSecondsBewteen(start, zero);
				}else if(current == endDay){//最后一天
					// On the last day, a stop after nightBegin adds seconds to the stop plus 6
					// hours and a quarter hour (22500 seconds); otherwise only seconds from 00:00
					// to the stop.
					if(stop.after(nightBegin)) //19:00, 00:00
						tds += cgy.getTradingSecondsTo(stop) + 6 * Time.SECONDS_AN_HOUR + Time.SECONDS_AN_HOUR / 4;
					else //23:00, 00:00
						tds += cgy.getTradingSecondsBewteen(zero, stop);
				}else{
					tds += cgy.getTradingSeconds();
				}
				
				current = QDM.tomorrow(current);//明天
			}
			return tds;
		}
	}

	@Override
	public int getTradingDay(Date begin, Date end) {
		if(begin == null || end == null)return 0;
		int startDay = Integer.parseInt(StringUtil.date2yyyyMMdd(begin));
		int endDay = Integer.parseInt(StringUtil.date2yyyyMMdd(end));
		int days = 0;
		int current = startDay;
		// Counts non-holiday calendar days with both ends included; a begin after end never enters
		// the loop and gives 0.
		while(current <= endDay){
			boolean isHoliday = QDM.holiday(current);
			if(isHoliday){
				current = QDM.tomorrow(current);
				continue;
			}
			days ++;
			current = QDM.tomorrow(current);//明天
		}
		return days;
	}

	@Override
	public double getClosePrice(String contractCode, Date date, int settleType) {
		if(contractCode == null || date == null) 
			return 0.0d;
		return CloseCache.getClosePrice(contractCode, date, settleType);
	}
	
	public static void main(String[] args) {
		// Prints the trading seconds for a one-hour span within a single day.
		CgyUtilImpl impl = new CgyUtilImpl();
		Date begin = StringUtil.yyyyMMddHHmmssSSS2date("20130521 09:00:00.000");
		Date end = StringUtil.yyyyMMddHHmmssSSS2date("20130521 10:00:00.000");
		long trds = impl.getTradingSeconds("IF1305", begin, end);
		System.out.println(trds);
	}
}
