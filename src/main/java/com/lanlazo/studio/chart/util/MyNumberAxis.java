/*
 * Draws a number axis label on any of the four edges and moves the AxisState cursor past the space
 * the label takes. For each edge, the label's text bounds are rotated about their centre to find
 * the box the label occupies. The text is then placed relative to the data area or the cursor, and
 * the cursor moves by that box's height or width plus the insets. The left edge works differently:
 * its text is pinned to the data area's top-left corner instead of being centred beside the axis.
 */
package com.lanlazo.studio.chart.util;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * 重绘坐标轴标签
 */
public class MyNumberAxis extends NumberAxis{
	
	public MyNumberAxis(String label) {
		super(label);
	}
    
	protected AxisState drawLabel(String label, Graphics2D g2,
            Rectangle2D plotArea, Rectangle2D dataArea, RectangleEdge edge,
            AxisState state) {

		// it is unlikely that 'state' will be null, but check anyway...
		if (state == null) {
			throw new IllegalArgumentException("Null 'state' argument.");
		}

		// A null or empty label reserves no space and leaves the cursor where it is.
		if ((label == null) || (label.equals(""))) {
			return state;
		}

		Font font = getLabelFont();
		RectangleInsets insets = getLabelInsets();
		// The font is set before measuring so the bounds match the text that is drawn.
		g2.setFont(font);
		g2.setPaint(getLabelPaint());
		Rectangle2D labelBounds = TextUtilities.getTextBounds(label, g2,
				g2.getFontMetrics());

		if (edge == RectangleEdge.TOP) {
			AffineTransform t = AffineTransform.getRotateInstance(
					getLabelAngle(), labelBounds.getCenterX(),
					labelBounds.getCenterY());
			Shape rotatedLabelBounds = t.createTransformedShape(labelBounds);
			labelBounds = rotatedLabelBounds.getBounds2D();
			float labelx = (float) dataArea.getCenterX();
			// Example with rotated height 12, insets of 2 and cursor 100: the label is centred at
			// y = 100 - 2 - 6 = 92, and the cursor moves up by 16 to 84.
			float labely = (float) (state.getCursor() - insets.getBottom() - labelBounds.getHeight() / 2.0);
			TextUtilities.drawRotatedString(label, g2, labelx, labely,
					TextAnchor.CENTER, getLabelAngle(), TextAnchor.CENTER);
			state.cursorUp(insets.getTop() + labelBounds.getHeight()
					+ insets.getBottom());
		} else if (edge == RectangleEdge.BOTTOM) {
			AffineTransform t = AffineTransform.getRotateInstance(
					getLabelAngle(), labelBounds.getCenterX(),
					labelBounds.getCenterY());
			Shape rotatedLabelBounds = t.createTransformedShape(labelBounds);
			labelBounds = rotatedLabelBounds.getBounds2D();
			float labelx = (float) dataArea.getCenterX();
			float labely = (float) (state.getCursor() + insets.getTop() + labelBounds.getHeight() / 2.0);
			TextUtilities.drawRotatedString(label, g2, labelx, labely,
					TextAnchor.CENTER, getLabelAngle(), TextAnchor.CENTER);
			state.cursorDown(insets.getTop() + labelBounds.getHeight()
					+ insets.getBottom());
		} else if (edge == RectangleEdge.LEFT) {
			// The bounds are rotated a quarter turn only to size the reserved strip. The text
			// itself is drawn at the plain label angle with its top-left at the data area's
			// corner, so it sits inside the plot rather than in the reserved space.
			AffineTransform t = AffineTransform.getRotateInstance(
					getLabelAngle() - Math.PI / 2.0, labelBounds.getCenterX(),
					labelBounds.getCenterY());
			Shape rotatedLabelBounds = t.createTransformedShape(labelBounds);
			labelBounds = rotatedLabelBounds.getBounds2D();
			// 左侧标签画在数据区左上角
			float labelx = (float) dataArea.getX();
			float labely = (float) dataArea.getY();
			TextUtilities.drawRotatedString(label, g2, labelx, labely,
					TextAnchor.TOP_LEFT, getLabelAngle(), TextAnchor.TOP_CENTER);
			state.cursorLeft(insets.getLeft() + labelBounds.getWidth() + insets.getRight());
		} else if (edge == RectangleEdge.RIGHT) {
			AffineTransform t = AffineTransform.getRotateInstance(
					getLabelAngle() + Math.PI / 2.0, labelBounds.getCenterX(),
					labelBounds.getCenterY());
			Shape rotatedLabelBounds = t.createTransformedShape(labelBounds);
			labelBounds = rotatedLabelBounds.getBounds2D();
			// The label's centre is placed half its rotated width to the right of the cursor plus
			// the left inset, level with the vertical middle of the data area.
			float labelx = (float) (state.getCursor() + insets.getLeft() + labelBounds.getWidth() / 2.0);
			float labely = (float) (dataArea.getY() + (dataArea.getHeight() / 2.0));
			TextUtilities.drawRotatedString(label, g2, labelx, labely,
					TextAnchor.CENTER, getLabelAngle() + Math.PI / 2.0,
					TextAnchor.CENTER);
			state.cursorRight(insets.getLeft() + labelBounds.getWidth()
					+ insets.getRight());
		}
		
		return state;
	}



}
