// 本地替代品：代替厂商的TSDB客户端(stp-mds-client)，只含本程序用到的成员。
package com.lanlazo.mds.tsdb;

import com.lanlazo.stp.market.MDLevel;

/**
 * 一个合约、一种采样、一段交易日范围的行情
 */
public class QuotaRange {

    private final MDLevel level;

    private final int startYmd;

    private final int endYmd;

    private final String contract;

    private final String period;

    private final int no;

    public QuotaRange(MDLevel level, int startYmd, int endYmd, String contract, String period, int no) {
        this.level = level;
        this.startYmd = startYmd;
        this.endYmd = endYmd;
        this.contract = contract;
        this.period = period;
        this.no = no;
    }

    public MDLevel getLevel() {
        return level;
    }

    public int getStartYmd() {
        return startYmd;
    }

    public int getEndYmd() {
        return endYmd;
    }

    public String getContract() {
        return contract;
    }

    public String getPeriod() {
        return period;
    }

    public int getNo() {
        return no;
    }

    @Override
    public String toString() {
        return "QuotaRange[" + level + "," + contract + "," + startYmd + "-" + endYmd + "," + period + "," + no + "]";
    }
}
