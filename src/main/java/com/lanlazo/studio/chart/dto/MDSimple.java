package com.lanlazo.studio.chart.dto;

import com.lanlazo.stp.market.DepthMDItem;

/**
 * 封装最新行情
 */
public class MDSimple {
    private static final long serialVersionUID = 1195520317263344798L;


    /**
     * Plain holder with no range checks. Numeric fields start at 0 until set, so an unset price
     * reads the same as a real zero.
     */
    private double latestPrice;

    private double open;

    private double high;

    private double low;

    private int latestVol;

    private double avgLatestPrice;

    private int openInt;

    private double turnover;

    private double preSettlementPrice;

    private double upperLimitPrice;

    private double lowerLimitPrice;

    /**
     * 合约
     */
    private String contractCode;

    /**
     * Both depth arrays start empty rather than null, so length checks and loops work before any
     * setter is called.
     */
    private DepthMDItem[] l2MDBidArray = new DepthMDItem[0];

    private DepthMDItem[] l2MDAskArray = new DepthMDItem[0];


    /**
     * @return the latestPrice
     */
    public double getLatestPrice() {
        return latestPrice;
    }

    /**
     * @return the preSettlementPrice
     */
    public double getPreSettlementPrice() {
        return preSettlementPrice;
    }

    /**
     * @return the open
     */
    public double getOpen() {
        return open;
    }

    /**
     * @return the latestVol
     */
    public int getLatestVol() {
        return latestVol;
    }

    /**
     * @return the openInt
     */
    public int getOpenInt() {
        return openInt;
    }

    /**
     * @return the avgLatestPrice
     */
    public double getAvgLatestPrice() {
        return avgLatestPrice;
    }

    /**
     * @return the upperLimitPrice
     */
    public double getUpperLimitPrice() {
        return upperLimitPrice;
    }

    /**
     * @return the lowerLimitPrice
     */
    public double getLowerLimitPrice() {
        return lowerLimitPrice;
    }


    /**
     * @return the high
     */
    public double getHigh() {
        return high;
    }

    /**
     * @return the low
     */
    public double getLow() {
        return low;
    }

    /**
     * @return the turnover
     */
    public double getTurnover() {
        return turnover;
    }


    /**
     * @param latestPrice the latestPrice to set
     */
    public void setLatestPrice(final double latestPrice) {
        this.latestPrice = latestPrice;
    }

    /**
     * @param open the open to set
     */
    public void setOpen(final double open) {
        this.open = open;
    }

    /**
     * @param high the high to set
     */
    public void setHigh(final double high) {
        this.high = high;
    }

    /**
     * @param low the low to set
     */
    public void setLow(final double low) {
        this.low = low;
    }

    /**
     * @param latestVol the latestVol to set
     */
    public void setLatestVol(final int latestVol) {
        this.latestVol = latestVol;
    }

    /**
     * @param avgLatestPrice the avgLatestPrice to set
     */
    public void setAvgLatestPrice(final double avgLatestPrice) {
        this.avgLatestPrice = avgLatestPrice;
    }

    /**
     * @param openInt the openInt to set
     */
    public void setOpenInt(final int openInt) {
        this.openInt = openInt;
    }

    /**
     * @param turnover the turnover to set
     */
    public void setTurnover(final double turnover) {
        this.turnover = turnover;
    }

    /**
     * @param preSettlementPrice the preSettlementPrice to set
     */
    public void setPreSettlementPrice(final double preSettlementPrice) {
        this.preSettlementPrice = preSettlementPrice;
    }


    /**
     * @param upperLimitPrice the upperLimitPrice to set
     */
    public void setUpperLimitPrice(final double upperLimitPrice) {
        this.upperLimitPrice = upperLimitPrice;
    }

    /**
     * @param lowerLimitPrice the lowerLimitPrice to set
     */
    public void setLowerLimitPrice(final double lowerLimitPrice) {
        this.lowerLimitPrice = lowerLimitPrice;
    }


    /**
     * @return the contractCode
     */
    public String getContractCode() {
        return contractCode;
    }


    /**
     * @param contractCode the contractCode to set
     */
    public void setContractCode(String contractCode) {
        // Stays null until this setter is called.
        this.contractCode = contractCode;
    }

    /**
     * @return the l2MDBidArray
     */
    public DepthMDItem[] getL2MDBidArray() {
        // Returns the internal array itself, so changes a caller makes to its elements show up in
        // this object.
        return l2MDBidArray;
    }

    /**
     * @param l2MDBidArray the l2MDBidArray to set
     */
    public void setL2MDBidArray(DepthMDItem[] l2MDBidArray) {
        // Stores the reference as given without copying it, and a null argument is kept. Later
        // edits to the caller's array affect this object.
        this.l2MDBidArray = l2MDBidArray;
    }

    /**
     * @return the l2MDAskArray
     */
    public DepthMDItem[] getL2MDAskArray() {
        return l2MDAskArray;
    }

    /**
     * @param l2MDAskArray the l2MDAskArray to set
     */
    public void setL2MDAskArray(DepthMDItem[] l2MDAskArray) {
        // Same as the bid setter: the array is kept by reference, and null is accepted.
        this.l2MDAskArray = l2MDAskArray;
    }
}
