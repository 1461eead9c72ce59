/*
 * Error reply for an order or cancel request, carrying the error code and text as strings;
 * OrderRelevant.addResult sets the order to ERROR when it receives one, whatever the code.
 */
package com.lanlazo.stp.trader;

/**
 * 报单或撤单错误回报。
 */
public class OrderErrorResult extends OrderResult {

    private static final long serialVersionUID = 1L;

    private String errorID;
    private String errorMsg;

    public String getErrorID() {
        return errorID;
    }

    public void setErrorID(String errorID) {
        this.errorID = errorID;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return super.toString() + "[errorID=" + errorID + ",errorMsg=" + errorMsg + "]";
    }
}
