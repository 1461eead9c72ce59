/*
 * Turns one comma-separated quote line into an MD object. Field 0 is skipped, field 1 is the
 * contract code, and the next eleven fields are prices and volumes in a fixed order; the total
 * field count then picks which optional tail is read. createLevel1Market reads plain values, while
 * createLevel1TsdbMarket reads the same layout but undoes a chain of offsets using the two static
 * keys. Both methods move a single index through the split list, so each branch reads from where
 * the thirteen head fields left off.
 */
package com.lanlazo.studio.qdm;

import com.lanlazo.stp.market.DepthMDItem;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.util.StringUtil;

import java.math.BigDecimal;
import java.util.List;

public class Level1Builder {
	
	/**
	 * Starts the price decoding chain in createLevel1TsdbMarket; it is built from a string so the
	 * BigDecimal holds exactly 123.45 rather than the binary double.
	 */
	private static BigDecimal priceKey1 = new BigDecimal(String.valueOf(123.45));
	/**
	 * Starts the volume decoding chain in createLevel1TsdbMarket.
	 */
	private static int volKey = 12345;
	public static MD createLevel1Market(String txt) {
		List<String> l = StringUtil.split(txt, ",");
		
		MD md = new MD();
		
		int index = 1; // ignore index 0

		md.setContractCode(l.get(index++));
		md.setActualContractCode(md.getContractCode());
		md.setLatestPrice(Double.valueOf(l.get(index++)));
		md.setOpen(Double.valueOf(l.get(index++)));
		md.setTodayClosePrice(Double.valueOf(l.get(index++)));
		md.setHigh(Double.valueOf(l.get(index++)));
		md.setLow(Double.valueOf(l.get(index++)));
		// Volumes are parsed as double and then truncated by intValue, so both 142.0 and 142.9
		// give 142.
		md.setLatestVol(Double.valueOf(l.get(index++)).intValue());
		md.setOpenInt(Double.valueOf(l.get(index++)).intValue());
		md.setBidPrice1(Double.valueOf(l.get(index++)));
		md.setBidVol1(Double.valueOf(l.get(index++)).intValue());
		md.setAskPrice1(Double.valueOf(l.get(index++)));
		md.setAskVol1(Double.valueOf(l.get(index++)).intValue());
		
		// The field count picks one tail: 32 or more adds turnover, depth and yesterday's close;
		// 29 to 31 adds only depth; 19 to 28 adds turnover, limits, closes and open interest; 14
		// to 18 adds only turnover; exactly 13 adds nothing; fewer than 13 throws from l.get.
		int size = l.size();
		if(size>=32){
			md.setTurnover(StringUtil.string2double(l.get(index++)));
			DepthMDItem[] bids = new DepthMDItem[5];
			DepthMDItem[] asks = new DepthMDItem[5];
			// Level 1 of each depth array reuses the best bid and ask parsed above, so the loop
			// fills levels 2 to 5 from groups of bid price, bid vol, ask price and ask vol.
			bids[0] = new DepthMDItem(md.getBidPrice1(),md.getBidVol1());
			asks[0] = new DepthMDItem(md.getAskPrice1(),md.getAskVol1());
			for(int i = 1;i<5;i++){
				bids[i] = new DepthMDItem(StringUtil.string2double(l.get(index++)),StringUtil.string2int(l.get(index++)));
				asks[i] = new DepthMDItem(StringUtil.string2double(l.get(index++)),StringUtil.string2int(l.get(index++)));
			}
			md.setL2MDBidArray(bids);
			md.setL2MDAskArray(asks);
			// With 13 head fields, 1 turnover and 16 depth values, yesterday's close is field 30.
			md.setYesterdayClosePrice(Double.parseDouble(l.get(index++)));
		}else if(size>=29){
			DepthMDItem[] bids = new DepthMDItem[5];
			DepthMDItem[] asks = new DepthMDItem[5];
			bids[0] = new DepthMDItem(md.getBidPrice1(),md.getBidVol1());
			asks[0] = new DepthMDItem(md.getAskPrice1(),md.getAskVol1());
			for(int i = 1;i<5;i++){
				bids[i] = new DepthMDItem(StringUtil.string2double(l.get(index++)),StringUtil.string2int(l.get(index++)));
				asks[i] = new DepthMDItem(StringUtil.string2double(l.get(index++)),StringUtil.string2int(l.get(index++)));
			}
			md.setL2MDBidArray(bids);
			md.setL2MDAskArray(asks);
		}else if (size >= 19) {
			md.setTurnover(StringUtil.string2double(l.get(index++)));
			md.setUpperLimitPrice(Double.parseDouble(l.get(index++)));
			md.setLowerLimitPrice(Double.parseDouble(l.get(index++)));
			md.setYesterdayClosePrice(Double.parseDouble(l.get(index++)));
			md.setPreSettlementPrice(Double.parseDouble(l.get(index++)));
			md.setYesterdayOpenInt(Double.valueOf(l.get(index++)).intValue());
		} else if (size >= 14) {
			md.setTurnover(StringUtil.string2double(l.get(index++)));
		}
		

		return md;
	}
	public static MD createLevel1TsdbMarket(String txt) {
		List<String> l = StringUtil.split(txt, ",");
		
		MD md = new MD();
		
		int index = 1; // ignore index 0

		md.setContractCode(l.get(index++));
		md.setActualContractCode(md.getContractCode());
		
		BigDecimal last = new BigDecimal(l.get(index++));
		BigDecimal open = new BigDecimal(l.get(index++));
		BigDecimal settle = new BigDecimal(l.get(index++));
		BigDecimal high = new BigDecimal(l.get(index++));
		BigDecimal low = new BigDecimal(l.get(index++));
		
		int vol = StringUtil.string2int(l.get(index++));
		int openInt = StringUtil.string2int(l.get(index++));
		BigDecimal bid = new BigDecimal(l.get(index++));
		int bidvol = StringUtil.string2int(l.get(index++));
		BigDecimal ask = new BigDecimal(l.get(index++));
		int askvol = StringUtil.string2int(l.get(index++));
		
		// each encoded value is chained to the decoded value of the next field
		BigDecimal ask1 = ask.subtract(priceKey1);
		// Order matters because each step needs the decoded value after it: an ask field of 200.00
		// gives ask1 = 200.00 - 123.45 = 76.55, then a bid field of 150.00 gives bid1 = 150.00 -
		// 76.55 = 73.45.
		BigDecimal bid1 = bid.subtract(ask1);
		BigDecimal low1 = low.subtract(bid1);
		BigDecimal high1 = high.subtract(low1);
		BigDecimal settle1 = settle.subtract(high1);
		BigDecimal open1 = open.subtract(settle1);
		BigDecimal last1 = last.subtract(open1);
		md.setLatestPrice(last1.doubleValue());
		md.setOpen(open1.doubleValue());
		md.setTodayClosePrice(settle1.doubleValue());
		md.setHigh(high1.doubleValue());
		md.setLow(low1.doubleValue());
		md.setBidPrice1(bid1.doubleValue());
		md.setAskPrice1(ask1.doubleValue());
		// Volumes chain the same way, from ask to bid to open interest to latest volume, and each
		// step reads the getter set on the line before.
		md.setAskVol1(askvol-volKey);
		md.setBidVol1(bidvol-md.getAskVol1());
		md.setOpenInt(openInt - md.getBidVol1());
		md.setLatestVol(vol-md.getOpenInt());
		
		int size = l.size();
		// No turnover comes before the depth here, so 29 fields are exactly the 13 head fields
		// plus 16 depth values.
		if(size>=29){
			DepthMDItem[] bids = new DepthMDItem[5];
			DepthMDItem[] asks = new DepthMDItem[5];
			bids[0] = new DepthMDItem(md.getBidPrice1(),md.getBidVol1());
			asks[0] = new DepthMDItem(md.getAskPrice1(),md.getAskVol1());
			for(int i = 1;i<5;i++){
				bids[i] = new DepthMDItem(StringUtil.string2double(l.get(index++)),StringUtil.string2int(l.get(index++)));
				asks[i] = new DepthMDItem(StringUtil.string2double(l.get(index++)),StringUtil.string2int(l.get(index++)));
			}
			md.setL2MDBidArray(bids);
			md.setL2MDAskArray(asks);
		} else if (size >= 14) {
			md.setTurnover(StringUtil.string2double(l.get(index++)));
		} 
		
		
		return md;
	}
	
	public static void main(String[] args) {
		// This line has thirteen fields, so no optional tail is read.
		String l1m= "20110607,IF1106,2983.40,2984.40,0.00,2984.40,2981.40,142,31527,2983.40,7,2983.60,6";
		MD l1 = createLevel1Market(l1m);
		System.out.println(l1);
		String l2m = "20110607,IF1106,2983.40,2984.40,0.00,2984.40,2981.40,142,31527,2983.40,7,2983.60,6,1000";
		l1 = createLevel1Market(l2m);
		System.out.println(l1);
		l1m = "20120601,CF301,19340.00,19450.00,0.00,19545.00,19305.00,167922,237136,19340.00,8,19345.00,113,3264403680.00,500";
		l1 = createLevel1Market(l1m);
		System.out.println(l1);
		// This line has twenty-nine fields with no turnover, so the depth branch fills levels 2 to
		// 5.
		String l2m2  = "20130701,IF1308,2163.20,0.00,0.00,0.00,0.00,0,2674,2158.00,1,2165.00,1,2155.60,1,2168.40,1,2155.00,2,2169.80,2,2152.20,2,2172.00,1,2151.60,3,2173.00,2";
		l1 = createLevel1Market(l2m2);
		System.out.println(l1);
	}
}
