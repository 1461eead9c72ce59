// 本地替代品：代替厂商的TSDB客户端(stp-mds-client)，只含本程序用到的成员。
package com.lanlazo.mds.tsdb;

import com.lanlazo.stp.market.MDLevel;

import java.util.Date;

/**
 * 一次查询，TSDB 随每条记录交给 Handler
 */
public class TSDBQueryRequest {

    private final String requestId;

    private final String queryType;

    private String contractCode;

    private MDLevel level;

    private String period;

    private int samplingNo;

    private Date start;

    private Date end;

    public TSDBQueryRequest(String requestId, String queryType) {
        this.requestId = requestId;
        this.queryType = queryType;
    }

    public String getQueryType() {
        return queryType;
    }

    public String getContractCode() {
        return contractCode;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    public MDLevel getLevel() {
        return level;
    }

    public void setLevel(MDLevel level) {
        this.level = level;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public int getSamplingNo() {
        return samplingNo;
    }

    public void setSamplingNo(int samplingNo) {
        this.samplingNo = samplingNo;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    @Override
    public String toString() {
        return "TSDBQueryRequest[" + requestId + "," + queryType + "," + level + "," + contractCode + "," + period + ","
                + samplingNo + "]";
    }
}
