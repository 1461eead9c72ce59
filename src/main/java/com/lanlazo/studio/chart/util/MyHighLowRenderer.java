/*
 * Extends JFreeChart's HighLowRenderer so that automatic range calculation covers each item's full
 * high-low interval. It also adds a drawItem overload that takes a pass count.
 */
package com.lanlazo.studio.chart.util;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.HighLowRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;

/**
 * 重绘高低点折线图
 */
public class MyHighLowRenderer extends HighLowRenderer {
    
    public void drawItem(Graphics2D g2, XYItemRendererState state,Rectangle2D dataArea, PlotRenderingInfo info,XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis,XYDataset dataset, int series, int item, CrosshairState crosshairState, int pass,int passCount) {
        // Forwards to the standard drawItem and ignores passCount.
        super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
    }
    
    public Range findRangeBounds(XYDataset dataset) {
        if (dataset != null) {
            // Passing true includes the dataset's interval values, so the axis range spans the
            // highs and lows. A null dataset yields no range.
            return findRangeBounds(dataset, true);
        } else {
            return null;
        }
    }

}
