/*
 * Immutable bundle of inputs for one trade analysis: the starting fund, annual risk-free rate, two
 * segment indexes, the traded contracts, per-contract fee and margin settings, and the category
 * property source. The constructor is public but the getters are package-private, so only classes
 * in this package read the values.
 */
package com.lanlazo.trading.hedge.result.entity;

import com.lanlazo.trading.hedge.result.dealinterface.ICategoryPropertyUtil;

import java.util.Map;

/**
 * 交易分析的初始数据
 */
public class DataInit {
    private final double initFund;// 初始资金
    private final double noRiskRate;// 无风险利率(年)
    private final int backRef;// 缺口分段起始索引
    private final int riseRef;// 缺口分段结束索引
    private final String[] contracts;// 交易的合约(组合合约未拆分)
    private final Map<String, QueryChargeMargin> margins;// 手续费与保证金, 以单个合约为键
    private final ICategoryPropertyUtil util;// 品种属性

    /**
     * The array and map are stored without copying. margins must not be null, because
     * DealAnalysisor looks each contract up in it directly; a contract missing from it is charged
     * zero fee and zero margin.
     */
    public DataInit(double initFund, double noRiskRate, int backRef, int riseRef, String[] contracts,
            Map<String, QueryChargeMargin> margins, ICategoryPropertyUtil util) {
        this.initFund = initFund;
        this.noRiskRate = noRiskRate;
        this.backRef = backRef;
        this.riseRef = riseRef;
        this.contracts = contracts;
        this.margins = margins;
        this.util = util;
    }

    double getInitFund() {
        return initFund;
    }

    double getNoRiskRate() {
        return noRiskRate;
    }

    Map<String, QueryChargeMargin> getMargins() {
        return margins;
    }

    ICategoryPropertyUtil getUtil() {
        return util;
    }
}
