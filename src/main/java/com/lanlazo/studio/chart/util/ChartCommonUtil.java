/*
 * Configures JFreeChart axes, plots and renderers with the shared ColorConfig colours, and maps a
 * timestamp plus a cycle string (a count followed by a unit code) to the time period it falls
 * into. getTimePeriod uses getCycles to split the cycle and Unit.valueOfCode to resolve the unit,
 * then rounds the timestamp up to the next multiple of the count. Each series helper adds the
 * series to the dataset and also styles the renderer at the given index, so that index should be
 * the series' position in the dataset.
 */
package com.lanlazo.studio.chart.util;

import com.lanlazo.stp.market.Unit;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

import java.awt.BasicStroke;
import java.awt.Paint;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.Minute;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * K线图的一些配置
 */
public class ChartCommonUtil {
    
    /**
     * The whole string must be digits followed by word characters: group 1 is the count and group
     * 2 the unit code. Because \w also matches digits, an all-digit string such as "15" still
     * matches, as count "1" and unit "5".
     */
    private static final Pattern CYCLETYPE = Pattern.compile("^([0-9]+)(\\w+)$");//解析周期
    
    /**
     * 数轴配置
     * @param xAxis
     */
    public static void numberAxisConfig(NumberAxis xAxis){
        xAxis.setAutoRange(true);
        // Without this, auto range would stretch down to zero and flatten price data that lies far
        // from it.
        xAxis.setAutoRangeIncludesZero(false);
        xAxis.setTickLabelPaint(ColorConfig.labelPaint);
        xAxis.setLabelPaint(ColorConfig.labelPaint);
    }
    
    public static void timeLinePlotConfig(TimeSeriesCollection dataset,XYLineAndShapeRenderer xyplot,SimpleTimeSeries series,int index,Paint paint){
    	dataset.addSeries(series);
		
		xyplot.setSeriesShapesVisible(index, false);
		xyplot.setSeriesLinesVisible(index, true);
		xyplot.setSeriesPaint(index,paint);
		xyplot.setSeriesStroke(index,new BasicStroke(0.5f));
    }
    
    public static void XYStepPlotConfig(TimeSeriesCollection dataset,XYStepRenderer xyStepRenderer,SimpleTimeSeries series,int index,Paint paint){
        dataset.addSeries(series);
        xyStepRenderer.setSeriesShapesVisible(index, false);
        xyStepRenderer.setSeriesLinesVisible(index, true);
        xyStepRenderer.setSeriesPaint(index,paint);
        xyStepRenderer.setSeriesStroke(index,new BasicStroke(0.5f));
    }
    
    public static void volumePlotConfig(TimeSeriesCollection dataset,XYBarRenderer xyBarRenderer,SimpleTimeSeries series,int index,Paint paint){
		dataset.addSeries(series);
		
		// A margin of 0.5 trims half of each bar's slot width, which leaves gaps between the
		// volume bars.
		xyBarRenderer.setMargin(0.5);
		xyBarRenderer.setBarPainter(new MyStandardXYBarPainter());
		xyBarRenderer.setShadowVisible(false);
		xyBarRenderer.setSeriesPaint(index, paint);
    }
    
    public static void plotConfig(XYPlot xyplot){
    	// A 0.3-wide dotted stroke with dashes of 1 unit on and 2 off.
    	BasicStroke gridlineStroke = new BasicStroke(0.3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[]{1F,2F}, 0.0f);
		
		// Stops the plot from sending change events while it is restyled. Nothing here turns
		// notification back on, so later changes fire no events until a caller calls
		// setNotify(true).
		xyplot.setNotify(false);
		xyplot.setBackgroundPaint(ColorConfig.backgroundPaint);
		xyplot.setDomainCrosshairVisible(false);
		xyplot.setDomainCrosshairLockedOnData(false);
		xyplot.setRangeCrosshairVisible(false);
		xyplot.setRangeCrosshairLockedOnData(false);
		xyplot.setDomainGridlinePaint(ColorConfig.GRAY);
		xyplot.setRangeGridlinePaint(ColorConfig.GRAY);
		xyplot.setDomainGridlineStroke(gridlineStroke);
		xyplot.setRangeGridlineStroke(gridlineStroke);
    }
    
    public static String[] getCycles(String cycles) {
        Matcher m = CYCLETYPE.matcher(cycles);
        // The anchored pattern needs the whole string to match. A cycle that does not match throws
        // RuntimeException.
        if (m.find()) {
            String value = m.group(1);
            String type = m.group(2);
            return new String[] { value, type };
        } else {
            throw new RuntimeException("品种周期异常!" + cycles);
        }
    }
    
    public static RegularTimePeriod getTimePeriod(long timestamp, String cycle){
        if (cycle == null || "".equals(cycle)) {
            throw new IllegalArgumentException("getTimePeriod 非法参数:" + cycle);
        }
        RegularTimePeriod tp = null;
        String[] cycleAttr = ChartCommonUtil.getCycles(cycle);
        // A count of 0 makes the modulo below throw ArithmeticException, and a count too long for
        // int makes parseInt throw.
        int size = Integer.parseInt(cycleAttr[0]);
        Unit unit = Unit.valueOfCode(cycleAttr[1]);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int t = 0;
        // Each case rounds its field up to the next multiple of size and carries one unit into the
        // next larger field on overflow; a value already on a multiple is kept. Example for MINUTE
        // with size 5: minute 42 gives mod 2, so t becomes 45. Minute 58 gives mod 3, so t becomes
        // 60, one hour is added and the minute is set to 0. Smaller fields are left alone because
        // the period constructor truncates them.
        switch (unit) {
        case MILLISECOND:
            t = cal.get(Calendar.MILLISECOND);
            int mod = t % size;
            if (mod != 0) {
                t += (size - mod);
                if (t / 1000 > 0) {
                    cal.add(Calendar.SECOND, 1);
                }
                cal.set(Calendar.MILLISECOND, t % 1000);
            }
            tp = new Millisecond(cal.getTime());
            break;
        case SECOND:
            t = cal.get(Calendar.SECOND);
            mod = t % size;
            if (mod != 0) {
                t += (size - mod);
                if (t / 60 > 0) {
                    cal.add(Calendar.MINUTE, 1);
                }
                cal.set(Calendar.SECOND, t % 60);
            }
            tp = new Second(cal.getTime());
            break;
        case MINUTE:
            t = cal.get(Calendar.MINUTE);
            mod = t % size;
            if (mod != 0) {
                t += (size - mod);
                if (t / 60 > 0) {
                    cal.add(Calendar.HOUR, 1);
                }
                cal.set(Calendar.MINUTE, t % 60);
            }
            tp = new Minute(cal.getTime());
            break;
        case HOUR:
            t = cal.get(Calendar.HOUR_OF_DAY);
            mod = t % size;
            if (mod != 0) {
                t += (size - mod);
                if (t / 24 > 0) {
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                cal.set(Calendar.HOUR_OF_DAY, t % 24);
            }
            tp = new Hour(cal.getTime());
            break;
        // Days are not rounded: the period is the calendar day of the timestamp, whatever the
        // count.
        case DAY:
            tp = new Day(cal.getTime());
            break;
        // Any unit not listed leaves tp null, so the caller gets null rather than an exception.
        default:
            break;
        }
        return tp;
    }
}
