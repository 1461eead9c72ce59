/*
 * A DateAxis that builds horizontal ticks while skipping hidden (non-trading) times.
 * refreshTicksHorizontal walks from the lowest visible tick toward the maximum date, emitting a
 * labelled major tick and evenly spaced minor ticks for each visible position. When a major tick
 * lands on a hidden value, it asks the DateRoundAxis helper for the next trading date instead of
 * stepping by the tick unit. correctTickDateForPosition snaps month and year ticks to the start,
 * middle or end of their period.
 */
package com.lanlazo.studio.chart.extend;

import com.lanlazo.studio.chart.dto.DateRoundAxis;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTick;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.Tick;
import org.jfree.chart.axis.TickType;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Year;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * 自定义时间轴（非交易时间轴点不显示）
 */
public class SampleDateAxis extends DateAxis {

    private static final long serialVersionUID = 3342673949175995611L;

    /**
     * Supplies the next trading date whenever a tick falls on a hidden value. The no-argument
     * constructor leaves it null, so an axis built that way throws NullPointerException as soon as
     * a major tick is hidden.
     */
    private DateRoundAxis dateUtil;

    public SampleDateAxis() {
        super(null);
    }

    public SampleDateAxis(String label, DateRoundAxis dateUtil) {
        super(label, TimeZone.getDefault());
        this.dateUtil = dateUtil;
    }

    /**
     * Calculates the positions of the tick labels for the axis, storing the results in the tick label list (ready for
     * drawing).
     * 
     * @param g2
     *            the graphics device.
     * @param dataArea
     *            the area in which the plot should be drawn.
     * @param edge
     *            the location of the axis.
     * 
     * @return The list of ticks.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected List refreshTicksHorizontal(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge) {

        List ticks = new ArrayList();

        Font tickLabelFont = getTickLabelFont();
        g2.setFont(tickLabelFont);

        // Auto selection must run before getTickUnit, so that the unit used below matches the
        // current data area.
        if (isAutoTickUnitSelection()) {
            selectAutoTickUnit(g2, dataArea, edge);
        }

        DateTickUnit unit = getTickUnit();
        Date tickDate = calculateLowestVisibleTickValue(unit);
        Date upperDate = getMaximumDate();

        // The loop ends only because tickDate advances on every pass, either by one unit or to the
        // next trading date.
        while (tickDate.before(upperDate)) {

            // work out the value, label and position
            Date correctedTickDate = correctTickDateForPosition(tickDate, unit, getTickMarkPosition());

            // lower and upper bound one unit span that starts at the corrected tick. For example,
            // with a 1-hour unit at 10:00 the span is 10:00 to 11:00, and with 4 minor spaces the
            // backward minor ticks fall at 9:45, 9:30 and 9:15.
            long lower = correctedTickDate.getTime();
            long upper = unit.addToDate(correctedTickDate, getTimeZone()).getTime();
            // A local minor tick count of zero or less falls back to the unit's own count.
            int minorTickSpaces = getMinorTickCount();
            if (minorTickSpaces <= 0) {
                minorTickSpaces = unit.getMinorTickCount();
            }

            // 画左边的区域小分割线
            for (int minorTick = 1; minorTick < minorTickSpaces; minorTick++) {
                long minorTickValue = lower - ((upper - lower) * minorTick / minorTickSpaces);
                if (minorTickValue > 0 && getRange().contains(minorTickValue) && !isHiddenValue(minorTickValue)) {
                    TextAnchor anchor = TextAnchor.TOP_CENTER;
                    ticks.add(new DateTick(TickType.MINOR, new Date(minorTickValue), "", anchor, TextAnchor.CENTER, 0.0d));
                }
            }

            // A hidden major tick gets no label and no forward minor ticks; the else branch jumps
            // ahead instead.
            if (!isHiddenValue(correctedTickDate.getTime())) {
                String tickLabel;
                // A date-format override takes precedence over the tick unit's own formatting.
                DateFormat formatter = getDateFormatOverride();
                if (formatter != null) {
                    tickLabel = formatter.format(correctedTickDate);
                } else {
                    tickLabel = getTickUnit().dateToString(correctedTickDate);
                }

                TextAnchor anchor = null;
                TextAnchor rotationAnchor = null;
                double angle = 0.0;
                // Vertical labels are turned a quarter turn, positive on the top edge and negative
                // elsewhere. Horizontal labels anchor on the side facing the axis line.
                if (isVerticalTickLabels()) {
                    anchor = TextAnchor.CENTER_RIGHT;
                    rotationAnchor = TextAnchor.CENTER_RIGHT;
                    if (edge == RectangleEdge.TOP) {
                        angle = Math.PI / 2.0;
                    } else {
                        angle = -Math.PI / 2.0;
                    }
                } else {
                    if (edge == RectangleEdge.TOP) {
                        anchor = TextAnchor.BOTTOM_CENTER;
                        rotationAnchor = TextAnchor.BOTTOM_CENTER;
                    } else {
                        anchor = TextAnchor.TOP_CENTER;
                        rotationAnchor = TextAnchor.TOP_CENTER;
                    }
                }

                Tick tick = new DateTick(correctedTickDate, tickLabel, anchor, rotationAnchor, angle);
                ticks.add(tick);

                long pos = correctedTickDate.getTime();
                // Advancing from the corrected date rather than the raw one carries month and year
                // snapping into the next step.
                tickDate = unit.addToDate(correctedTickDate, getTimeZone());
                long next = tickDate.getTime();
                for (int minorTick = 1; minorTick < minorTickSpaces; minorTick++) {
                    // Forward minor ticks split the span evenly: from 10:00 to 11:00 with 4 spaces
                    // they land at 10:15, 10:30 and 10:45. Unlike the backward pass, this pass has
                    // no positivity check.
                    long minorTickValue = pos + (next - pos) * minorTick / minorTickSpaces;
                    if (getRange().contains(minorTickValue) && !isHiddenValue(minorTickValue)) {
                        anchor = TextAnchor.TOP_CENTER;
                        ticks.add(new DateTick(TickType.MINOR, new Date(minorTickValue), "", anchor, TextAnchor.CENTER, 0.0d));
                    }
                }
            } else {
                // Jumps past the hidden value to the next trading date, so the loop resumes at a
                // tradable time rather than stepping by a unit.
                tickDate = dateUtil.getNextTradingDate(correctedTickDate);
            }
        }
        return ticks;
    }

    /**
     * 按刻度位置修正月、年刻度的日期 (DateAxis 中的同名方法为 private).
     */
    private Date correctTickDateForPosition(Date time, DateTickUnit unit, DateTickMarkPosition position) {
        RegularTimePeriod period;
        // Only month and year units are adjusted; any other unit returns the date unchanged.
        if (unit.getUnitType() == DateTickUnitType.MONTH) {
            period = new Month(time, getTimeZone(), getLocale());
        } else if (unit.getUnitType() == DateTickUnitType.YEAR) {
            period = new Year(time, getTimeZone(), getLocale());
        } else {
            return time;
        }
        // MIDDLE snaps to the period's middle millisecond, END to its last, and any other position
        // to its first. For example, a March date with END becomes the last millisecond of March
        // in the axis time zone.
        if (position == DateTickMarkPosition.MIDDLE) {
            return new Date(period.getMiddleMillisecond());
        }
        return new Date(position == DateTickMarkPosition.END ? period.getLastMillisecond() : period.getFirstMillisecond());
    }
}
