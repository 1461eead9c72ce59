/*
 * Paints an XY bar as an outline rather than a filled shape, using the item paint, with any
 * gradient first fitted to the bar's bounds by the renderer's transformer. The renderer's own
 * outline is then drawn on top when enabled and both outline stroke and paint are set.
 */
package com.lanlazo.studio.chart.util;

import java.awt.BasicStroke;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.RectangularShape;

import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.ui.GradientPaintTransformer;
import org.jfree.ui.RectangleEdge;

public class MyStandardXYBarPainter extends StandardXYBarPainter {

    /**
     * Creates a new painter.
     */
    public MyStandardXYBarPainter() {
    }

	@Override
    public void paintBar(Graphics2D g2,
            XYBarRenderer renderer, int row, int column, RectangularShape bar,
            RectangleEdge base) {
        Paint itemPaint = renderer.getItemPaint(row, column);
        GradientPaintTransformer t = renderer.getGradientPaintTransformer();
        if (t != null && itemPaint instanceof GradientPaint) {
            itemPaint = t.transform((GradientPaint) itemPaint, bar);
        }
        g2.setPaint(itemPaint);
        // A 1 px stroke is set unless the bar is exactly 1 wide, in which case the stroke already
        // on g2 is kept.
        if(bar.getWidth()!=1){
        	g2.setStroke(new BasicStroke(1.0f));
        }
        g2.draw(bar);
        if (renderer.isDrawBarOutline()) {
            Stroke stroke = renderer.getItemOutlineStroke(row, column);
            Paint paint = renderer.getItemOutlinePaint(row, column);
            if (stroke != null && paint != null) {
                g2.setStroke(stroke);
                g2.setPaint(paint);
                g2.draw(bar);
            }
        }
    }

}
