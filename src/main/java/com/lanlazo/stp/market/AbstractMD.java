/*
 * Common fields of every market-data record: the subscribed code, the exchange's actual code
 * (these differ for a main contract), a data level and a timestamp. All are plain mutable
 * properties.
 */
package com.lanlazo.stp.market;

import java.util.Date;

/**
 * 所有行情记录的基类
 */
public abstract class AbstractMD {

    /** 订阅的合约代码（主力合约时为虚拟代码） */
    private String contractCode;

    /** 交易所的实际合约代码 */
    private String actualContractCode;

    private MDLevel mdLevel;

    private Date timeStamp;

    public String getContractCode() {
        return contractCode;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    public String getActualContractCode() {
        return actualContractCode;
    }

    public void setActualContractCode(String actualContractCode) {
        this.actualContractCode = actualContractCode;
    }

    public void setMdLevel(MDLevel mdLevel) {
        this.mdLevel = mdLevel;
    }

    /**
     * Returns the stored Date object itself, so changing it changes this record.
     */
    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }
}
