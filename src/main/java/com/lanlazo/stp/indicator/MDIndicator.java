/*
 * Base class for indicators computed on every tick. IndicatorManager records each contract it is
 * bound to and calls calculate with the shared book and the latest tick of one of those contracts.
 */
package com.lanlazo.stp.indicator;

import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDBook;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于tick的指标，在所绑定合约的每笔行情上计算。
 */
public abstract class MDIndicator extends Indicator {

    private final List<String> contractCodes = new ArrayList<String>();

    protected MDIndicator(String... indicatorNames) {
        super(indicatorNames);
    }

    /**
     * 计算
     * @param book 行情簿，该合约的tick序列
     * @param md 最新行情
     */
    protected abstract void calculate(MDBook book, MD md);

    void addContractCode(String contractCode) {
        // A contract registered more than once is kept only once in this list.
        if (!contractCodes.contains(contractCode)) {
            contractCodes.add(contractCode);
        }
    }

    public List<String> getContractCodes() {
        return contractCodes;
    }
}
