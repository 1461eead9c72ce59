/*
 * Market-data timestamp: a java.util.Date built from epoch milliseconds or from another Date's
 * time value.
 */
package com.lanlazo.stp.entity;

/**
 * 行情时间戳
 */
public class Date extends java.util.Date {

    private static final long serialVersionUID = 1L;

    public Date(long millis) {
        super(millis);
    }

    public Date(java.util.Date date) {
        super(date.getTime());
    }
}
