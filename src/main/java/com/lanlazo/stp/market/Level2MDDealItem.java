/*
 * One price level of the Level2 traded-volume breakdown, splitting the volume at that price into
 * buy/sell and open/close parts.
 */
package com.lanlazo.stp.market;

/**
 * Level2 分价成交的一个价位（"g" 行中的一组）
 */
public class Level2MDDealItem {

    /**
     * The price that the four volume fields below refer to.
     */
    private double l2MDPrice;

    private int l2MDBuyToOpenVol;

    private int l2MDBuyToCloseVol;

    private int l2MDSellToOpenVol;

    private int l2MDSellToCloseVol;

    public void setL2MDPrice(double l2MDPrice) {
        this.l2MDPrice = l2MDPrice;
    }

    public void setL2MDBuyToOpenVol(int l2MDBuyToOpenVol) {
        this.l2MDBuyToOpenVol = l2MDBuyToOpenVol;
    }

    public void setL2MDBuyToCloseVol(int l2MDBuyToCloseVol) {
        this.l2MDBuyToCloseVol = l2MDBuyToCloseVol;
    }

    public void setL2MDSellToOpenVol(int l2MDSellToOpenVol) {
        this.l2MDSellToOpenVol = l2MDSellToOpenVol;
    }

    public void setL2MDSellToCloseVol(int l2MDSellToCloseVol) {
        this.l2MDSellToCloseVol = l2MDSellToCloseVol;
    }
}
