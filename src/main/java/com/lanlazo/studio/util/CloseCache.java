/*
 * Keeps close prices in one static map shared by all callers: handleMarket writes keys of the form
 * yyyyMM#contractCode, and getClosePrice looks up that same form. initMarket4Close fills the map
 * in bulk from QDMLogic over the MDS's actual start and end days, and each later tick overwrites
 * its month's entry with the latest price.
 */
package com.lanlazo.studio.util;

import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.qdm.QDMLogic;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class CloseCache {
	private static final Map<String, Double> market4close = new ConcurrentHashMap<String, Double>();

	public static void initMarket4Close(String[] contractCodes, MDS mds) {
		Set<String> temp = new TreeSet<String>();
		for(String str : contractCodes){
			// An entry may hold several comma-separated codes; the TreeSet drops duplicates before
			// any lookup.
			String[] sps = str.split(",");
			for(String s : sps){
				temp.add(s);
			}
		}
		
		int endTradingDay = StringUtil.date2yyyyMMddInt(mds.getEndActual());
		int startTradingDay = StringUtil.date2yyyyMMddInt(mds.getStartActual());
		
		QDMLogic logic = new QDMLogic();
		Map<String, Double> temp2;
		for (String code : temp) {
			Contract contract = Contract.valueOf(code);
			// A virtual contract is looked up by category code and top number instead of by its
			// own code.
			if (contract.isVirtual()){
				temp2= logic.findTopQuotaCacheDetailCloseByTime(contract.getCategoryCode(),
						contract.getTopNum(), mds.getCacheMode(), mds.getLevel(),
						startTradingDay, endTradingDay);
			}else{
				temp2 = logic.findQuotaCacheDetailCloseByTime(code, mds.getCacheMode(),
						mds.getLevel(), startTradingDay, endTradingDay);
			}
			// A later contract's values replace any equal keys already in the map.
			market4close.putAll(temp2);
		}
	}
	
	public static void handleMarket(MD md){
		String yyyyMM_contractCode = yyyyMMformat(md.getTimeStamp()) + "#" + md.getContractCode();
		// Each tick replaces the month's value, so the entry holds the last price seen in that
		// month.
		market4close.put(yyyyMM_contractCode, md.getLatestPrice());
	}

	public static double getClosePrice(String contractCode, Date rtnTime, int settletype){
		Double uprice = null;
		switch (settletype) {
		case 1:
			// 从12月往前找该年份中最近有收盘价的月份
			for(int i=12; i>0; i--){
				String yyyyMM = yyyyformat(rtnTime);
				String containsStr;
				if(i >= 10){
					containsStr = yyyyMM + String.valueOf(i) + "#" + contractCode;
				}else{
					containsStr = yyyyMM + "0" + String.valueOf(i) + "#" + contractCode;
				}
				
				if(market4close.containsKey(containsStr)){
					uprice = market4close.get(containsStr);
					break;
				}
			}
			break;
		case 2:
			String yyyyMM_contractCode = yyyyMMformat(rtnTime)+"#"+contractCode;
			uprice = market4close.get(yyyyMM_contractCode);
			break;
		default:
			throw new IllegalArgumentException("不支持的结算类型:" + settletype);
		}
		// A missing entry returns 0.0, the same as a stored zero price.
		if(uprice == null)uprice = 0.0;
		return uprice;
	}
	
	public static String yyyyMMformat(Date date){
		String yyyy = yyyyformat(date);
		// getMonth counts from 0, so index 2 becomes 3 and is padded to "03".
		int MM = date.getMonth() + 1;
		String M;
		if(MM < 10)M = yyyy + "0" + MM;
		else M = yyyy + "" + MM;
		return M;
	}
	
	public static String yyyyformat(Date date){
		// Adds a fixed millisecond offset, divides by the day length and a 365.25-day average
		// year, adds 1970 and truncates to int.
		int y = (int) (((((date.getTime()+28800000L) / Time.MILLIS_A_DAY) / 365.25) + 1970));
		return y + "";
	}
}
