/*
 * Holds English keys for series and trade actions, their Chinese display labels, and the KeyValue
 * map that links them in both directions through getValueByKey and getKeyByValue. The map is
 * filled once in the static block. Constants that are never put into it, such as CN_BUY or PRICE,
 * cannot be looked up through it.
 */
package com.lanlazo.studio.chart.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChartConstant {
	/**
     * 最新成交量
     */
    public final static String NEWDEALVOLUMN = "LatestVol";
    public final static String CN_NEWDEALVOLUMN = "最新成交量";
    /**
     * 成交量
     */
    public final static String DEALVOLUMN = "Vol";
    public final static String CN_DEALVOLUMN = "成交量";
    /**
     * 委托成交量
     */
    public final static String ORDER_DEALVOLUMN = "OrderVol";
    public final static String CN_ORDER_DEALVOLUMN = "委托成交量";
    /**
     * 最新持仓量
     */
    public final static String NEWPOSITIONVOLUMN = "OpenInt";
    public final static String CN_NEWPOSITIONVOLUMN = "最新持仓量";
    /**
     * 净利润
     */
    public final static String PROFITLOSS = "NetProfit";
    public final static String CN_PROFITLOSS = "净利润";
    
    public final static String CN_BUY = "买";
    
    /**
     * 买一量
     */
    public final static String BUYVOL1 = "BidVol1";
    public final static String CN_BUYVOL1 = "买一量";
    /**
     * 卖一量
     */
    public final static String SELLVOL1 = "AskVol1";
    public final static String CN_SELLVOL1 = "卖一量";
    /**
     * 买一价
     */
    public final static String BUYPRI1 = "BidPri1";
    public final static String CN_BUYPRI1 = "买一价";
    /**
     * 卖一价
     */
    public final static String SELLPRI1 = "AskPri1";
    public final static String CN_SELLPRI1 = "卖一价";
    
    public final static String CN_BUY_OPEN = "买开";
    /**
     * EN_ action names serve as map keys for the matching CN_ labels.
     */
    public final static String EN_BUY_OPEN = "Long Entry";
    
    public final static String CN_SELL_OPEN = "卖开";
    public final static String EN_SELL_OPEN = "Short Entry";
    
    public final static String CN_DEAL = "成交";
    
    public final static String CN_BUY_CLOSE = "买平";
    public final static String EN_BUY_CLOSE = "Long Exit";
    public final static String CN_SELL_CLOSE = "卖平";
    public final static String EN_SELL_CLOSE = "Short Exit";
    
    public final static String CN_BUY_OPEN_ORDER = "买开委托";
    
    public final static String CN_SELL_OPEN_ORDER = "卖开委托";
    
    public final static String CN_BUY_CLOSE_ORDER = "买平委托";
    public final static String CN_SELL_CLOSE_ORDER = "卖平委托";
    
    public final static String CN_CANCEL = "撤单";
    
    public final static String EN_ORDER = "Order";
    public final static String CN_ORDER = "委托";
    public final static String CN_SELL = "卖";
    
    public static final String VALUE_DEFAULT = "--";
    public static final String PRICE = "price";
    public static final String VOLUMN = "volume";
    public static final String NEW_PRICE = "newprice";
    
    /**
     * CHART_SUMPOSITION has no map entry; its buy and sell labels are kept as separate constants.
     */
    public final static String CHART_PROFITLOSS = "NetProfit";
    public final static String CHART_SUMPOSITION = "NetPosition";
    
    public final static String CN_CHART_PROFITLOSS = "盈亏";
    public final static String CN_CHART_SUMPOSITION_BUY = "多头总持仓";
    public final static String CN_CHART_SUMPOSITION_SELL = "空头总持仓";
    
    /**
     * ConcurrentHashMap rejects null keys, so getValueByKey(null) throws NullPointerException. A
     * key with no entry returns null.
     */
    public static final Map<String,String> KeyValue = new ConcurrentHashMap<String,String>();
    
    static{
    	KeyValue.put(NEWDEALVOLUMN,CN_NEWDEALVOLUMN);
    	KeyValue.put(DEALVOLUMN,CN_DEALVOLUMN);
    	KeyValue.put(ORDER_DEALVOLUMN,CN_ORDER_DEALVOLUMN);
    	KeyValue.put(NEWPOSITIONVOLUMN, CN_NEWPOSITIONVOLUMN);
    	KeyValue.put(PROFITLOSS, CN_PROFITLOSS);
    	
    	KeyValue.put(BUYVOL1, CN_BUYVOL1);
    	KeyValue.put(SELLVOL1, CN_SELLVOL1);
    	KeyValue.put(BUYPRI1, CN_BUYPRI1);
    	KeyValue.put(SELLPRI1, CN_SELLPRI1);
    	
    	KeyValue.put(EN_BUY_OPEN, CN_BUY_OPEN);
    	KeyValue.put(EN_SELL_OPEN, CN_SELL_OPEN);
    	KeyValue.put(EN_BUY_CLOSE, CN_BUY_CLOSE);
    	KeyValue.put(EN_SELL_CLOSE, CN_SELL_CLOSE);
    	// EN_ORDER maps to the buy-open order label, not to CN_ORDER.
    	KeyValue.put(EN_ORDER, CN_BUY_OPEN_ORDER);
    	
    	// CHART_PROFITLOSS equals PROFITLOSS ("NetProfit"), so this put replaces the earlier
    	// entry. The key then maps to "盈亏", and getKeyByValue(CN_PROFITLOSS) finds nothing.
    	KeyValue.put(CHART_PROFITLOSS, CN_CHART_PROFITLOSS);
    }
    
    public static String getValueByKey(String key){
    	return KeyValue.get(key);
    }
    
    public static String getKeyByValue(String value){
    	// A linear scan over all entries. If two keys shared a label, the key returned would
    	// depend on the map's unspecified iteration order. A null or unknown value returns null.
    	for (Map.Entry<String,String> en : KeyValue.entrySet()) {
			if (en.getValue().equals(value)) {
				return en.getKey();
			}
		}
    	return null;
    }
    
    public static void main(String[] args) {
		// Prints the label for NEWDEALVOLUMN as a quick check of the static initialisation.
		System.out.println(KeyValue.get(NEWDEALVOLUMN));
	}
}
