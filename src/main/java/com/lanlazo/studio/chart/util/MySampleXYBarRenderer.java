/*
 * Draws each item of an interval XY dataset as a thin bar whose thickness along the domain axis is
 * taken from a MySimpleCanlestickRenderer on the same plot. drawItem takes the y pair (interval,
 * or base to value) and the x interval, and drops items that are NaN or off the axes. It converts
 * the rest to screen space, builds one rectangle and hands it to the bar painter, then adds the
 * label, crosshair values and entity. The thickness comes from that renderer's getWidth, which it
 * sets while drawing its own items, so the value read here is whatever it last drew.
 */
package com.lanlazo.studio.chart.util;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.SampleXYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.Range;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

public class MySampleXYBarRenderer extends SampleXYBarRenderer{


	@Override
    public Range findRangeBounds(XYDataset dataset) {
        if (dataset != null) {
        	// Uses the inherited two-argument lookup with intervals included; when that yields
        	// null, the bounds of the whole dataset from DatasetUtilities, also with intervals,
        	// are returned instead.
        	Range range = findRangeBounds(dataset, true);
        	if( range == null ){
        		range = DatasetUtilities.findRangeBounds(dataset, true);
        	}
        	
            return range;
        }
        else {
            return null;
        }
    }
	
	/**
	 * The dataset must implement IntervalXYDataset, since it is cast to that type below.
	 */
	@Override
    public void drawItem(Graphics2D g2, XYItemRendererState state,
            Rectangle2D dataArea, PlotRenderingInfo info, XYPlot plot,
            ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset,
            int series, int item, CrosshairState crosshairState, int pass) {

        if (!getItemVisible(series, item)) {
            return;
        }

        // get the data point values...
        IntervalXYDataset intervalDataset = (IntervalXYDataset)dataset;
        // With the y interval the bar spans start y to end y; otherwise it spans from the
        // renderer's base to the item's y value.
        double yval1 = 0.0, yval2 = 0.0;
        if (getUseYInterval()) {
            yval1 = intervalDataset.getStartYValue(series, item);
            yval2 = intervalDataset.getEndYValue(series, item);
        }
        else {
            yval1 = getBase();
            yval2 = intervalDataset.getYValue(series, item);
        }
        if (Double.isNaN(yval1) || Double.isNaN(yval2)) {
            return;
        }

        // Range.intersects expects the lower bound first, so the pair is ordered before testing; a
        // bar with no part on the visible range is skipped.
        if (yval1 <= yval2) {
            if (!rangeAxis.getRange().intersects(yval1, yval2)) {
                return;
            }
        }
        else {
            if (!rangeAxis.getRange().intersects(yval2, yval1)) {
                return;
            }
        }
        double y0 = rangeAxis.valueToJava2D(yval1, dataArea,
                plot.getRangeAxisEdge());
        double y1 = rangeAxis.valueToJava2D(yval2, dataArea,
                plot.getRangeAxisEdge());
        // Conversion to Java2D can flip the order (a normal vertical axis maps larger values to
        // smaller pixel y), so min and max give the near and far edges.
        double yy0 = Math.min(y0, y1);
        double yy1 = Math.max(y0, y1);

        double xval1 = intervalDataset.getStartXValue(series, item);
        if (Double.isNaN(xval1)) {
            return;
        }
        double xval2 = intervalDataset.getEndXValue(series, item);
        if (Double.isNaN(xval2)) {
            return;
        }
        if (xval1 <= xval2) {
            if (!domainAxis.getRange().intersects(xval1, xval2)) {
                return;
            }
        }
        else {
            if (!domainAxis.getRange().intersects(xval2, xval1)) {
                return;
            }
        }

        // For a factor in [0, 1] the interval is moved so the item's x sits at that fraction of
        // it, keeping its length; e.g. x 10, start 9, end 11 gives length 2, so factor 0.5 yields
        // 9..11 and factor 0 yields 10..12.
        if (getBarAlignmentFactor() >= 0.0 && getBarAlignmentFactor() <= 1.0) {
            double xx = intervalDataset.getXValue(series, item);
            double length = xval2 - xval1;
            xval1 = xx - length * getBarAlignmentFactor();
            xval2 = xval1 + length;
        }
        
        // bar width follows the candle width of the candlestick renderer on the same plot
        double barwidth = 1;
        // Renderers are scanned by index and the first candlestick renderer found wins; with none,
        // the thickness stays 1.
        int count = plot.getRendererCount();
        for(int i=0;i<count;i++){
        	if(plot.getRenderer(i) instanceof MySimpleCanlestickRenderer){
        		barwidth = ((MySimpleCanlestickRenderer)plot.getRenderer(i)).getWidth();
        		break;
        	}
        }
        // Thicknesses of 3 or less collapse to 1 pixel.
        if(barwidth <= 3){
        	barwidth =1;
        }

        RectangleEdge domainAxisLocation = plot.getDomainAxisEdge();
        double x0 = domainAxis.valueToJava2D(xval1, dataArea,
                domainAxisLocation);
        double x1 = domainAxis.valueToJava2D(xval2, dataArea,
                domainAxisLocation);

        // The span is at least one pixel; it only feeds the margin shift of xx0, since the
        // rectangle's domain thickness is barwidth.
        double barLength = Math.max(1, Math.abs(x1 - x0));
        double xx0 = Math.min(x0, x1);

        // A margin trims the span and moves its start by half the cut; e.g. span 10 px with margin
        // 0.2 gives cut 2, so xx0 moves by 1.
        if (getMargin() > 0.0) {
            double cut = barLength * getMargin();
            barLength = barLength - cut;
            xx0 = xx0 + cut / 2;
        }

        Rectangle2D.Double bar1 = null;
        PlotOrientation orientation = plot.getOrientation();
        // The range extent is clipped to the data area so an off-scale end does not draw past the
        // plot.
        if (orientation == PlotOrientation.HORIZONTAL) {
            double minY = Math.max(yy0, dataArea.getMinX());
            double maxY = Math.min(yy1, dataArea.getMaxX());
            bar1 = new Rectangle2D.Double(minY-barwidth/2, xx0, maxY - minY, barwidth);
        }
        else if (orientation == PlotOrientation.VERTICAL) {
            double minY = Math.max(yy0, dataArea.getMinY());
            double maxY = Math.min(yy1, dataArea.getMaxY());
            bar1 = new Rectangle2D.Double(xx0-barwidth/2, minY, barwidth, maxY - minY);
        }

        // The base edge is where the bar grows from: on a vertical, non-inverted axis a positive
        // end value puts it at the bottom and a non-positive one at the top, and inversion swaps
        // these.
        boolean positive = yval2 > 0.0;
        boolean inverted = rangeAxis.isInverted();
        RectangleEdge barBase;
        if (orientation == PlotOrientation.HORIZONTAL) {
            if (positive && inverted || !positive && !inverted) {
                barBase = RectangleEdge.RIGHT;
            }
            else {
                barBase = RectangleEdge.LEFT;
            }
        }
        else { // VERTICAL
            if (positive && !inverted || !positive && inverted) {
                barBase = RectangleEdge.BOTTOM;
            }
            else {
                barBase = RectangleEdge.TOP;
            }
        }
        if (getShadowsVisible()) {
            getBarPainter().paintBarShadow(g2, this, series, item, bar1,
                    barBase, !getUseYInterval());
        }

        getBarPainter().paintBar(g2, this, series, item, bar1, barBase);

        // The last argument tells drawItemLabel that the end value is negative.
        if (isItemLabelVisible(series, item)) {
            drawItemLabel(g2, dataset, series, item, plot,
                    getItemLabelGenerator(series, item), bar1, (yval2 < 0.0));
        }
        // add an item entity, if this information is being collected
        double xxx = (xval1 + xval2) / 2.0;
        // Crosshair and entity use the midpoint of the final x interval and the dataset's plain y
        // value, even when the bar was drawn from a y interval.
        double yyy = dataset.getYValue(series, item);
        double transX1 = domainAxis.valueToJava2D(xxx, dataArea, domainAxisLocation);
        double transY1 = rangeAxis.valueToJava2D(yyy, dataArea,
                plot.getRangeAxisEdge());

        updateCrosshairValues(crosshairState, xxx, yyy,
                plot.getDomainAxisIndex(domainAxis),
                plot.getRangeAxisIndex(rangeAxis), transX1, transY1,
                plot.getOrientation());

        EntityCollection entities = state.getEntityCollection();
        // Entities are recorded only when the rendering state collects them.
        if (entities != null) {
            addEntity(entities, bar1, dataset, series, item, 0.0, 0.0);
        }
    }
	
}
