/*
 * Builds item labels for order points in a TimeSeriesCollection of SimpleTimeSeries. A
 * SimpleOrderDataItem yields left, local order, "--", deal volume, then right; e.g. "[" and "]"
 * with order 12 and volume 300 give "[12--300]". Other items get an empty string.
 */
package com.lanlazo.studio.chart.util;

import com.lanlazo.studio.chart.extend.series.SimpleOrderDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class MyXYItemLabelGenerator extends StandardXYItemLabelGenerator  {
	
	private static final String MIDDLE = "--";
	
	private String left;
	private String right;

    public MyXYItemLabelGenerator(String left,String right) {
    	this.left = left;
    	this.right = right;
    }

    public String generateLabelString(XYDataset dataset, int series, int item) {
    	SimpleTimeSeries s = (SimpleTimeSeries)((TimeSeriesCollection)dataset).getSeries().get(series);
    	if(s.getItems().get(item) instanceof SimpleOrderDataItem){
    		SimpleOrderDataItem d = (SimpleOrderDataItem)s.getItems().get(item);
    		return (left + d.getLocalOrder() + MIDDLE + d.getDealVol() + right);
    	}else
    		return "";
    }
}
