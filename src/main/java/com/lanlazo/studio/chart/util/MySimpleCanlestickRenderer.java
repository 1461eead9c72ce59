/*
 * Draws OHLC candles, each with an optional translucent volume bar, wicks, a body and an entity.
 * initialise runs before the items are drawn and scans every series for the largest volume, which
 * drawItem uses to scale volume bars. drawItem works out the candle width from a fixed value or
 * one of three automatic methods, cuts it to a third for day and hour bars, and stores it in the
 * width field. getWidth exposes that value to MySampleXYBarRenderer, so the last candle drawn
 * decides the bar thickness there.
 */
package com.lanlazo.studio.chart.util;

import com.lanlazo.stp.market.Unit;
import com.lanlazo.studio.chart.extend.series.SimpleOHLCItem;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.SimpleCanlestickRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.time.ohlc.OHLCSeriesCollection;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

public class MySimpleCanlestickRenderer extends SimpleCanlestickRenderer {

	/** 本次绘制中的最大交易量 */
	private double maxVolume;

	/**
	 * The dataset must be an OHLCSeriesCollection; the maximum is recomputed here so each redraw
	 * scales volume bars to the current data.
	 */
	public XYItemRendererState initialise(Graphics2D g2, Rectangle2D dataArea,
			XYPlot plot, XYDataset dataset, PlotRenderingInfo info) {
		maxVolume = findMaxVolume((OHLCSeriesCollection) dataset);
		return super.initialise(g2, dataArea, plot, dataset, info);
	}

	public void drawItem(Graphics2D g2, XYItemRendererState state,
			Rectangle2D dataArea, PlotRenderingInfo info, XYPlot plot,
			ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset,
			int series, int item, CrosshairState crosshairState, int pass) {

		// Only horizontal and vertical orientations are drawn; any other returns before painting.
		PlotOrientation orientation = plot.getOrientation();
		boolean horizontal = false ;
		boolean vertical = false ;
		if (orientation == PlotOrientation.HORIZONTAL) {
			horizontal = true;
		} else if (orientation == PlotOrientation.VERTICAL) {
			vertical = true;
		}else{
			return ;
		}

		EntityCollection entities = null;
		// Entities come from the rendering info's owner, so hotspots are collected only when info
		// is given.
		if (info != null) {
			entities = info.getOwner().getEntityCollection();
		}

		// get the data point...
		OHLCSeriesCollection seriesData = (OHLCSeriesCollection) dataset;
		// The raw item is needed for its bar cycle unit below, so every item must be a
		// SimpleOHLCItem.
		SimpleOHLCItem ohlcItem = (SimpleOHLCItem) seriesData.getSeries(series).getDataItem(item);

		double xValue = seriesData.getXValue(series, item);
		double yValueHigh = seriesData.getHighValue(series, item);
		double yValueLow = seriesData.getLowValue(series, item);
		double yValueOpen = seriesData.getOpenValue(series, item);
		double yValueClose = seriesData.getCloseValue(series, item);

		RectangleEdge domainAxisLocation = plot.getDomainAxisEdge();
		double xx = domainAxis.valueToJava2D(xValue, dataArea,
				domainAxisLocation);

		RectangleEdge rangeAxisLocation = plot.getRangeAxisEdge();
		double yyHigh = rangeAxis.valueToJava2D(yValueHigh, dataArea,
				rangeAxisLocation);
		double yyLow = rangeAxis.valueToJava2D(yValueLow, dataArea,
				rangeAxisLocation);
		double yyOpen = rangeAxis.valueToJava2D(yValueOpen, dataArea,
				rangeAxisLocation);
		double yyClose = rangeAxis.valueToJava2D(yValueClose, dataArea,
				rangeAxisLocation);

		// Screen-space min and max of open and close give the body's edges whatever the axis
		// direction; the data-space pair decides whether wicks are drawn.
		double yyMaxOC = Math.max(yyOpen, yyClose);
		double yyMinOC = Math.min(yyOpen, yyClose);
		double yMaxOC = Math.max(yValueOpen, yValueClose);
		double yMinOC = Math.min(yValueOpen, yValueClose);

		double tcWidth;

		// work out the candle width either from specified fixed value or
		// autocalculated...
		if (this.getCandleWidth() > 0) {
			tcWidth = getCandleWidth();
		} else {
			// Method 0 divides the data area by item count, e.g. 600 px over 120 items gives 5 px.
			// Method 1 uses the pixel gap between only the first two items, or the whole area for
			// one item; with no items the full data width remains. Method 2 uses this item's own x
			// interval. Any other method leaves 0, which the floor below raises to 0.5.
			double candleWidth = 0;
			switch (this.getAutoWidthMethod()) {
			case 0:
				int nSeries = seriesData.getItemCount(series);
				if (horizontal) {
					candleWidth = dataArea.getHeight() / nSeries;
				} else {
					candleWidth = dataArea.getWidth() / nSeries;
				}
				break;
			case 1:
				nSeries = seriesData.getItemCount(series);
				double smallest = dataArea.getWidth();
				double last = -1.0;
				if (nSeries == 1) { // special case
					if (horizontal) {
						candleWidth = dataArea.getHeight() / nSeries;
					} else {
						candleWidth = dataArea.getWidth() / nSeries;
					}
				} else if (nSeries >= 2) {
					for (int i = 0; i < 2; i++) {
						double xxCurrent = domainAxis.valueToJava2D(
								seriesData.getXValue(series, i), dataArea,
								domainAxisLocation);
						if (last != -1.0) {
							smallest = Math.min(smallest,
									Math.abs(xxCurrent - last));
						}
						last = xxCurrent;
					}
					candleWidth = smallest;
				} else { // special case for nSeries < 2
					for (int i = 0; i < nSeries; i++) {
						double xxCurrent = domainAxis.valueToJava2D(
								seriesData.getXValue(series, i), dataArea,
								domainAxisLocation);
						if (last != -1.0) {
							smallest = Math.min(smallest,
									Math.abs(xxCurrent - last));
						}
						last = xxCurrent;
					}
					candleWidth = smallest;
				}
				break;
			case 2:
				IntervalXYDataset intervalXYData = (IntervalXYDataset) dataset;
				double xStartPos = domainAxis.valueToJava2D(
						intervalXYData.getStartXValue(series, item), dataArea,
						plot.getDomainAxisEdge());
				double xEndPos = domainAxis.valueToJava2D(
						intervalXYData.getEndXValue(series, item), dataArea,
						plot.getDomainAxisEdge());
				candleWidth = Math.abs(xEndPos - xStartPos);
				break;
			default:
				break;
			}

			// The gap is removed from both sides before scaling, and the result never drops below
			// 0.5 px; e.g. 5 px, gap 1, factor 0.8 gives (5 - 2) × 0.8 = 2.4.
			candleWidth = candleWidth - 2.0 * getAutoWidthGap();
			candleWidth *= getAutoWidthFactor();
			candleWidth = Math.max(.5, candleWidth);

			tcWidth=candleWidth; 
		}
		// Items whose bar cycle unit is DAY or HOUR get a third of the computed width, e.g. 2.4
		// becomes 0.8.
		if(((SimpleOHLCItem)ohlcItem).getBar().getBarCycle().getUnit() ==  Unit.DAY  || ((SimpleOHLCItem)ohlcItem).getBar().getBarCycle().getUnit() ==  Unit.HOUR){
			tcWidth= tcWidth/3;
		}

		Paint itemPaint = getItemPaint(series, item);
		Paint outlinePaint = null;
		if (getUseOutlinePaint()) {
			outlinePaint = itemPaint;
		}
		g2.setStroke(getItemStroke(series, item));

		// Volume is cast to int before scaling, dropping any fraction, and its ratio to maxVolume
		// sets the bar's share of the data area; e.g. 500 of 2000 in a 400 px tall vertical area
		// gives a 100 px bar rising from the bottom edge.
		if (this.getDrawVolume()) {
			double volumeValue = (int) seriesData.getVolumeValue(series, item);// 取得交易量
			double width = volumeValue
					/ maxVolume;
			Rectangle2D.Double shape = null;
			double yy;
			if (horizontal) {
				yy = dataArea.getMinX();
				width = width * (dataArea.getMaxX() - yy);
				shape = new Rectangle2D.Double(yy, xx - tcWidth / 2, width,
						tcWidth);
			} else if (vertical) {
				yy = dataArea.getMaxY();
				width = width * (yy - dataArea.getMinY());
				shape = new Rectangle2D.Double(xx - tcWidth / 2, yy - width,
						tcWidth, width);
			}
			g2.setPaint(getVolumePaint());
			// The composite is saved and restored so only the volume bar is drawn at 30% opacity
			// and the wicks and body stay solid.
			Composite c = g2.getComposite();
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					0.3f));
			g2.fill(shape);
			g2.setComposite(c);
		}
		if (getUseOutlinePaint()) {
			g2.setPaint(outlinePaint);
		} else {
			g2.setPaint(itemPaint);
		}
		// top shadow
		if (yValueHigh > yMaxOC) {
			// A wick is drawn only when the high lies beyond the body; in horizontal plots the x
			// and y coordinates swap.
			if (horizontal) {
				Line2D.Double highLine = new Line2D.Double(yyHigh, xx, yyMaxOC,
						xx);
				g2.draw(highLine);
			} else {
				Line2D.Double highLine = new Line2D.Double(xx, yyHigh, xx,
						yyMaxOC);
				g2.draw(highLine);
			}
		}

		// bottom shadow
		if (yValueLow < yMinOC) {
			// The lower wick follows the same rule, drawn only when the low lies below the body.
			if (horizontal) {
				Line2D.Double lowLine = new Line2D.Double(yyLow, xx, yyMinOC, xx);
				g2.draw(lowLine);
			} else {
				Line2D.Double lowLine = new Line2D.Double(xx, yyLow, xx, yyMinOC);
				g2.draw(lowLine);
			}
		}

		Rectangle2D.Double body1 = null;
		Rectangle2D.Double body = null;

		// body spans high to low and serves only as the entity hotspot, so the clickable area
		// covers the wicks; body1 spans open to close and is what gets painted.
		double ochlHeight = Math.abs(yyHigh - yyLow);
		double ochlMin = Math.min(yyHigh, yyLow);
		if (horizontal) {
			// The width field read through getWidth takes the final candle width here, so it
			// reflects the most recently drawn item.
			width = tcWidth ;
			body1 = new Rectangle2D.Double(yyMinOC, xx - tcWidth / 2, yyMaxOC
					- yyMinOC, tcWidth);
			body = new Rectangle2D.Double( ochlMin, xx - tcWidth / 2, ochlHeight, tcWidth);
		} else {
			width = tcWidth;
			body1 = new Rectangle2D.Double(xx - tcWidth / 2,
					yyMinOC, tcWidth, yyMaxOC
							- yyMinOC);
			body = new Rectangle2D.Double(xx - tcWidth / 2, ochlMin,
					tcWidth, ochlHeight);
		}

		// draw candle body
		if (yValueClose > yValueOpen) {
			// Rising candles use the up paint, all others including flat ones the down paint, each
			// falling back to the item paint when unset.
			if (getUpPaint() != null) {
				g2.setPaint(getUpPaint());
			} else {
				g2.setPaint(itemPaint);
			}
			g2.fill(body1);
		} else {
			if (getDownPaint() != null) {
				g2.setPaint(getDownPaint());
			} else {
				g2.setPaint(itemPaint);
			}
			g2.fill(body1);
		}

		// When open equals close the body has zero height and a fill shows nothing, so its outline
		// is drawn to leave a visible line.
		if (yValueClose == yValueOpen) {
			if (getUseOutlinePaint()) {
				g2.setPaint(outlinePaint);
			} else {
				g2.setPaint(itemPaint);
			}
			g2.draw(body1);
		}

		if (entities != null) {
			addEntity(entities, body, dataset, series, item, 0.0, 0.0);
		}

	}

	/**
	 * Returns 0 for a dataset with no items.
	 */
	private double findMaxVolume(OHLCSeriesCollection data) {
		double max = 0.0;
		for (int s = 0; s < data.getSeriesCount(); s++) {
			for (int i = 0; i < data.getItemCount(s); i++) {
				max = Math.max(max, data.getVolumeValue(s, i));
			}
		}
		return max;
	}

	public double getWidth() {
		return width;
	}

	/**
	 * Starts at 1.0, which getWidth returns until the first item is drawn.
	 */
	private double width = 1.0;


}
