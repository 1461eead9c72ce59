/*
 * Base result shared by cancel and deal results, holding a database id, a local id, a time and the
 * related HisOrder.
 */
package com.lanlazo.studio.history.entity;

import java.util.Date;

public class HisOrderResult {

    /**
     * Protected so the subclasses HisOrderCancelResult and HisOrderDealResult can read these
     * fields directly as well as through the getters.
     */
    protected String dbid;

    protected String localID;

    protected Date date;

    protected HisOrder order;


    public String getDbid() {
        return dbid;
    }

    public void setDbid(String dbid) {
        this.dbid = dbid;
    }

    public String getLocalID() {
        return localID;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public HisOrder getOrder() {
        return order;
    }

    public void setOrder(HisOrder order) {
        this.order = order;
    }

}
