package com.lanlazo.trading.hedge.result.dealinterface;

import java.util.Date;

/**
 * 交易分析用到的品种属性(合约乘数、最小变动价位、交易时间、结算价)
 */
public interface ICategoryPropertyUtil {

    /**
     * 1手合约价格变动1点的金额(合约规模×价格因子)
     */
    double getCategoryUnit(String contractCode);

    /**
     * 最小变动价位
     */
    double getMinMove(String contractCode);

    /**
     * 两个时间之间的交易时间, 以"天时分秒"显示
     */
    String getTradingDHMSString(String contractCode, Date tradingStart, Date tradingEnd);

    /**
     * 交易秒数以"天时分秒"显示
     */
    String getTradingDHMSString(String contractCode, long tradingSeconds);

    /**
     * 两个时间之间的交易时间{天, 时, 分, 秒}
     */
    int[] getTradingDHMSArray(String contractCode, Date tradingStart, Date tradingEnd);

    /**
     * 两个时间之间的交易秒数(去掉节假日和非交易时段)
     */
    int getTradingSeconds(String contractCode, Date begin, Date end);

    /**
     * 两个交易日(yyyyMMdd)之间(含)的交易秒数
     */
    int getTradingSeconds(String contractCode, int startTradingDay, int endTradingDay);

    /**
     * 两个时间之间(含)的交易日数
     */
    int getTradingDay(Date begin, Date end);

    /**
     * 结算价: settleType 1 = 年结算, 2 = 月结算; 未知时为0
     */
    double getClosePrice(String contractCode, Date date, int settleType);
}
