/*
 * Declares a time-navigation contract: two lookups that each map a Date to another Date, and a
 * reset without arguments.
 */
package com.lanlazo.studio.chart;

import java.util.Date;

public interface SeriesPointMove {
    public Date getNextItem(Date time);
    public Date getLastItem(Date time);
    public void resetDate();
}
