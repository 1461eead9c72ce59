/*
 * Maps each report indicator to a getter on TradeResult, found by reflection, with a display
 * order, an optional expression variable name, a label and a decimal count. valuesOfBySequence
 * picks the entries that fit a result class and sorts them for display. getFormattedValue2 calls
 * the getter on a result object and turns its value into text that can be parsed back. The getters
 * are resolved once, when the enum class is initialised.
 */
package com.lanlazo.trading.hedge.result.ui;

import com.lanlazo.trading.hedge.result.entity.TradeResult;
import com.lanlazo.trading.hedge.result.util.NumberUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 报告指标: 每项对应结果类的一个getter.
 * <p>
 * var不为空的指标可作为优化表达式的变量(如"np*2+sqrt(wr)"), 其getter都返回double.
 * 变量名不能含有表达式函数名(abs, max, min, pow, sqrt)的片段. 名称以"(%)"结尾的指标格式化时乘以100.
 */
public enum IndexConfig {
    /**
     * The sequence numbers 1 to 36 follow declaration order today. Changing a sequence reorders
     * display without moving constants. The var names are distinct, and each one belongs to an
     * entry of type DOUBLE.
     */
    NET_PROFIT(TradeResult.class, 1, "np", "净利润", "getNetProfit", DataType.DOUBLE, 2),
    SUM_PROFIT_RATE(TradeResult.class, 2, "npr", "总收益率(%)", "getSumProfitRate", DataType.DOUBLE, 2),
    COUNT_PROFIT(TradeResult.class, 3, "gp", "总盈利", "getCountProfit", DataType.DOUBLE, 2),
    COUNT_LOSS(TradeResult.class, 4, "gl", "总亏损", "getCountLoss", DataType.DOUBLE, 2),
    COUNT_TRADE_FEE(TradeResult.class, 5, "fee", "总手续费", "getCountTradeFee", DataType.DOUBLE, 2),
    WIN_RATE(TradeResult.class, 6, "wr", "胜率(%)", "getWinRate", DataType.DOUBLE, 2),
    PROFIT_TIMES(TradeResult.class, 7, "", "盈利次数", "getProfitTimes", DataType.INT, 0),
    LOSS_TIMES(TradeResult.class, 8, "", "亏损次数", "getLossTimes", DataType.INT, 0),
    FAIR_TIMES(TradeResult.class, 9, "", "持平次数", "getFairTimes", DataType.INT, 0),
    MAX_PROFIT(TradeResult.class, 10, "", "单笔最大盈利", "getMaxProfit", DataType.DOUBLE, 2),
    MAX_LOSS(TradeResult.class, 11, "", "单笔最大亏损", "getMaxLoss", DataType.DOUBLE, 2),
    LAST_PROFIT_TIMES(TradeResult.class, 12, "", "最大连续盈利次数", "getLastProfitTimes", DataType.INT, 0),
    LAST_LOSS_TIMES(TradeResult.class, 13, "", "最大连续亏损次数", "getLastLossTimes", DataType.INT, 0),
    PROFIT_LOSS_STD(TradeResult.class, 14, "", "盈亏标准差", "getProfitLossStandardDeviation", DataType.DOUBLE, 2),
    MAX_BACK(TradeResult.class, 15, "mr", "最大回撤", "getMaxBack", DataType.DOUBLE, 2),
    MAX_BACK_RATE(TradeResult.class, 16, "mrr", "最大回撤率(%)", "getMaxBackRate", DataType.DOUBLE, 2),
    MAX_BACK_TIME(TradeResult.class, 17, "", "最大回撤时间", "getMaxBackTime", DataType.DATE, 0),
    MAX_BACK_BALANCE(TradeResult.class, 18, "", "最大回撤时权益", "getMaxBackBalance", DataType.DOUBLE, 2),
    BACK_NUM(TradeResult.class, 19, "", "回撤次数", "getBackNum", DataType.INT, 0),
    COUNT_BACK_MONEY(TradeResult.class, 20, "", "累计回撤金额", "getCountBackMoney", DataType.DOUBLE, 2),
    MAX_RISE(TradeResult.class, 21, "", "最大升幅", "getMaxRise", DataType.DOUBLE, 2),
    MAX_RISE_TIME(TradeResult.class, 22, "", "最大升幅时间", "getMaxRiseTime", DataType.DATE, 0),
    MAX_RISE_BALANCE(TradeResult.class, 23, "", "最大升幅时权益", "getMaxRiseBalance", DataType.DOUBLE, 2),
    SHARP_RATIO(TradeResult.class, 24, "sr", "夏普比率", "getSharpRatio", DataType.DOUBLE, 4),
    ANNUALIZED_SHARP_RATIO(TradeResult.class, 25, "asr", "年化夏普比率", "getAnnualizedSharpRatio", DataType.DOUBLE, 4),
    EARNING_RATE_SLOPE(TradeResult.class, 26, "", "收益率斜率", "getEarningRateSlope", DataType.DOUBLE, 6),
    EARNING_RATE_INTERCEPT(TradeResult.class, 27, "", "收益率截距", "getEarningRateIntercept", DataType.DOUBLE, 6),
    INIT_FUND(TradeResult.class, 28, "", "初始资金", "getInitFund", DataType.DOUBLE, 2),
    MAX_EQUITY(TradeResult.class, 29, "", "最大权益", "getMaxEquity", DataType.DOUBLE, 2),
    MIN_EQUITY(TradeResult.class, 30, "", "最小权益", "getMinEquity", DataType.DOUBLE, 2),
    MAX_USED_FUND(TradeResult.class, 31, "", "最大使用资金", "getMaxUsedFund", DataType.DOUBLE, 2),
    MAX_HOLD_NUM(TradeResult.class, 32, "", "最大持仓量(手)", "getMaxHoldNum", DataType.INT, 0),
    COUNT_TRADE_ORDERS(TradeResult.class, 33, "", "成交次数", "getCountTradeOrders", DataType.INT, 0),
    COUNT_TURN_OVER(TradeResult.class, 34, "", "总成交额", "getCountTurnOver", DataType.DOUBLE, 2),
    MAX_SHORT_POSITION_CYCLE(TradeResult.class, 35, "", "最长持仓周期(秒)", "getMaxShortPositionCycle", DataType.LONG, 0),
    COUNT_AIR_HOLD_TIME(TradeResult.class, 36, "", "总空仓时间(分钟)", "getCountAirHoldTime", DataType.LONG, 0);

    /**
     * The suffix is matched at the end of the name. "最大持仓量(手)" ends in "(手)", so units other than
     * "(%)" never trigger the ×100 scaling.
     */
    private static final String PERCENT = "(%)";

    private final Class<?> resultClass;// 结果类
    private final int sequence;// 显示顺序
    /**
     * An empty string marks an indicator that cannot be used as a variable.
     */
    private final String var;// 表达式变量名, 空为不作变量
    private final String name;// 名称
    private final Method method;// 结果类的getter
    private final DataType dataType;// 数据类型
    private final int digits;// 小数位数

    private IndexConfig(Class<?> resultClass, int sequence, String var, String name, String getter,
            DataType dataType, int digits) {
        this.resultClass = resultClass;
        this.sequence = sequence;
        this.var = var;
        this.name = name;
        this.dataType = dataType;
        this.digits = digits;
        // The lookup runs during enum initialisation. A misspelled getter makes the whole
        // IndexConfig class fail to load, not just the one entry.
        try {
            this.method = resultClass.getMethod(getter);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 结果类的指标, 按显示顺序
     */
    public static IndexConfig[] valuesOfBySequence(Class<?> resultClass) {
        List<IndexConfig> list = new ArrayList<IndexConfig>();
        for (IndexConfig config : values()) {
            // This test accepts the given class or any subclass of an entry's result class.
            // Passing an unrelated class such as Object.class gives an empty array.
            if (config.resultClass.isAssignableFrom(resultClass)) {
                list.add(config);
            }
        }
        IndexConfig[] array = list.toArray(new IndexConfig[0]);
        // Arrays.sort on objects is stable, so entries with equal sequence keep their declaration
        // order.
        Arrays.sort(array, new Comparator<IndexConfig>() {
            @Override
            public int compare(IndexConfig c1, IndexConfig c2) {
                return Integer.compare(c1.sequence, c2.sequence);
            }
        });
        return array;
    }

    public String getVar() {
        return var;
    }

    public String getName() {
        return name;
    }

    /**
     * 列标题
     */
    public String getLabel() {
        return name;
    }

    public Method getMethod() {
        return method;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * 指标值的文本, 可按数据类型解析回来: 数字不带千分位, 百分比乘以100, 时间为yyyy/MM/dd HH:mm:ss, null为空串
     */
    public String getFormattedValue2(Object result) {
        Object value;
        try {
            // A result of the wrong type, or a getter that throws, surfaces as an
            // IllegalArgumentException that wraps the cause.
            value = method.invoke(result);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        if (value == null) {
            // A null Date from getMaxBackTime or getMaxRiseTime, before any drawdown or rise is
            // recorded, becomes "".
            return "";
        }
        if (dataType == DataType.DOUBLE) {
            double v = ((Number) value).doubleValue();
            // Example: WIN_RATE 0.5678 with 2 digits becomes "56.78". NET_PROFIT 1234.5 stays
            // unscaled as "1234.50".
            return NumberUtil.formatByDig(name.endsWith(PERCENT) ? v * 100 : v, digits);
        }
        if (dataType == DataType.DATE) {
            // A new formatter is created on each call, so no formatter instance is shared between
            // callers.
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format((Date) value);
        }
        // INT, LONG and any other type are printed with String.valueOf, with no grouping or
        // scaling.
        return String.valueOf(value);
    }
}
