/*
 * Extends an order report with the error code and the error message of a rejected order.
 */
package com.lanlazo.studio.history.entity;

/**
 * 委托错误回报
 */
public class HisOrderErrorResult extends HisOrderResult {

    private String errorId;// 错误编号

    private String errorMsg;// 错误信息

    public String getErrorId() {
        return errorId;
    }

    public void setErrorId(String errorId) {
        this.errorId = errorId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

}
