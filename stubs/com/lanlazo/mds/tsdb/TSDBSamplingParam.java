// 本地替代品：代替厂商的TSDB客户端(stp-mds-client)，只含本程序用到的成员。
package com.lanlazo.mds.tsdb;

/**
 * 一个合约的采样参数：周期("tick"或"1m"等)和采样数(-1为不采样)
 */
public class TSDBSamplingParam implements Comparable<TSDBSamplingParam> {

    private final String contract;

    private final String period;

    private final int no;

    public TSDBSamplingParam(String contract, String period, int no) {
        this.contract = contract;
        this.period = period;
        this.no = no;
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
    public int compareTo(TSDBSamplingParam o) {
        int c = contract.compareTo(o.contract);
        if (c == 0) {
            c = period.compareTo(o.period);
        }
        if (c == 0) {
            c = Integer.compare(no, o.no);
        }
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TSDBSamplingParam && compareTo((TSDBSamplingParam) o) == 0;
    }

    @Override
    public int hashCode() {
        return (contract.hashCode() * 31 + period.hashCode()) * 31 + no;
    }

    @Override
    public String toString() {
        return contract + "(" + period + "," + no + ")";
    }
}
