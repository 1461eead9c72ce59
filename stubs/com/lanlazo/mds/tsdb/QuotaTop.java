// 本地替代品：代替厂商的TSDB客户端(stp-mds-client)，只含本程序用到的成员。
package com.lanlazo.mds.tsdb;

/**
 * 某交易日某品种按成交量排第N的合约
 */
public class QuotaTop {

    private final String dateYmd;

    private final String contractCode;

    public QuotaTop(String dateYmd, String contractCode) {
        this.dateYmd = dateYmd;
        this.contractCode = contractCode;
    }

    /**
     * @return 交易日 yyyyMMdd
     */
    public String getDateYmd() {
        return dateYmd;
    }

    public String getContractCode() {
        return contractCode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QuotaTop)) {
            return false;
        }
        QuotaTop t = (QuotaTop) o;
        return dateYmd.equals(t.dateYmd) && contractCode.equals(t.contractCode);
    }

    @Override
    public int hashCode() {
        return dateYmd.hashCode() * 31 + contractCode.hashCode();
    }

    @Override
    public String toString() {
        return dateYmd + ":" + contractCode;
    }
}
