/*
 * Makes a JFreeChart combined-domain chart into an interactive trading chart panel. Mouse moves
 * and arrow keys drive a crosshair, a tooltip window and per-type listeners that show the values
 * of the series under the cursor. Mouse handlers store the latest MouseEvent, and later methods
 * reuse it to convert between screen pixels and domain time. Keyboard stepping moves the real
 * pointer with java.awt.Robot, so the mouseMoved event that follows redraws the crosshair, labels
 * and tooltip. Paging and zoom requests go through buttonPressed, which gets a DateRange from the
 * ChartManager and hands it to the result chart's plot as a ChartRedrawEvent. Trace lines and axis
 * value strings are drawn in XOR mode straight onto the component's Graphics, so drawing the same
 * thing twice erases it.
 */
package com.lanlazo.studio.chart.pannel;

import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.chart.ResultChart;
import com.lanlazo.studio.chart.SeriesPointMove;
import com.lanlazo.studio.chart.dto.ButtonActionType;
import com.lanlazo.studio.chart.dto.ChartListenerType;
import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.DateRange;
import com.lanlazo.studio.chart.dto.ExchangeDetailInfo;
import com.lanlazo.studio.chart.event.ButtonPressedEvent;
import com.lanlazo.studio.chart.event.ButtonPressedListener;
import com.lanlazo.studio.chart.event.ChartPanelChangeEvent;
import com.lanlazo.studio.chart.event.ChartPanelChangeListener;
import com.lanlazo.studio.chart.event.ChartRedrawEvent;
import com.lanlazo.studio.chart.event.DealMoveEvent;
import com.lanlazo.studio.chart.event.PanelLabelEvent;
import com.lanlazo.studio.chart.extend.SampleDateAxis;
import com.lanlazo.studio.chart.extend.series.SimpleMarketDepthDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleOHLCItem;
import com.lanlazo.studio.chart.extend.series.SimpleOHLCSeries;
import com.lanlazo.studio.chart.extend.series.SimpleOrderDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTickDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimePositionDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;
import com.lanlazo.studio.chart.manager.ChartManager;
import com.lanlazo.studio.chart.util.ChartCommonUtil;
import com.lanlazo.studio.chart.util.ChartConstant;
import com.lanlazo.studio.chart.util.MyNumberAxis;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.SampleXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.ComparableObjectItem;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.data.time.ohlc.OHLCSeriesCollection;
import org.jfree.ui.RectangleEdge;

/**
 * Acts as the ButtonPressedListener for paging and zoom buttons and as the KeyListener for arrow
 * and Enter keys, sending both kinds of input into buttonPressed.
 */
public class ResultChartPannel extends ChartPanel implements ButtonPressedListener,KeyListener {
	private static final long serialVersionUID = -6671163614265804998L;
	private ResultChart resultChart;
	/**
	 * Latest event from mouseClicked or mouseMoved. getHorizontalAxisTracePosition, exactMoveTo,
	 * pixelXMoveTo and repaint all read its coordinates, so a mouse event must have arrived before
	 * they are used.
	 */
	private MouseEvent mouseEvent = null;
	/**
	 * Flipped by a single left click only while the vertical trace is shown, and cleared by
	 * keyEnterPress. When it becomes true, the manager's cached deal time is reset.
	 */
	private boolean fixCross = false;
	/**
	 * Toggled by keyEnterPress and copied into both the horizontal and vertical axis-trace flags,
	 * so the two traces are switched on and off together.
	 */
	private boolean domainCrosshairState = false;
	/**
	 * Set before each pointer move that this class triggers, and cleared by the next mouseMoved.
	 */
	private boolean move = false;
	/**
	 * -1 means the price precision has not been resolved yet. initDigit fills it from the main
	 * series' contract and falls back to 1.
	 */
	private int digit = -1;
	/**
	 * Set by fireListenersChange when the plot is sampled or the data points beside the cursor are
	 * under about a pixel apart. The next plain left or right arrow press then moves the pointer
	 * one pixel and clears it.
	 */
	private boolean pixelMove;
	/**
	 * Main bar series and main tick series, taken from whichever dataset was last scanned.
	 * getMainSeries and initDigit prefer the bar series when both are set.
	 */
	private SimpleOHLCSeries mainKSeries;
	private SimpleTimeSeries mainTickSeries;
	/**
	 * Alternates between +1 and -1 each time exactMoveTo targets the pixel the pointer is already
	 * on. For example, target x 200 with the pointer at 200 sends it to 201, and the next such
	 * case sends it to 199, so the pointer never stays on the same pixel.
	 */
	private int diff = 1;
	/**
	 * One listener per ChartListenerType. Adding a second listener for a type replaces the first.
	 * Events for a type are delivered only to the listener stored here.
	 */
	private Map<ChartListenerType, ChartPanelChangeListener> chartChangeListeners = new HashMap<ChartListenerType, ChartPanelChangeListener>();
	/**
	 * Passed to the manager's next-page lookup. When false, refreshPanel does nothing and a
	 * BACKWARD press also rebuilds the listener labels.
	 */
	private boolean isRun;
	private ToolTipWindow toolTip = new ToolTipWindow();
	/**
	 * Position and text of the y-axis label last drawn in XOR mode. Drawing it again at the same
	 * spot erases it before the new label is drawn.
	 */
	private int x;
	private int y;
	private String yValue;
	/**
	 * Position and text of the x-axis label last drawn in XOR mode, used the same way as x, y and
	 * yValue.
	 */
	private int x1;
	private int y1;
	private String xValue;
	/**
	 * The owning frame. mouseMoved sends listener updates only while its isHoldPanel returns true.
	 */
	private SeriesChartFrame frame;

	public ResultChartPannel(ResultChart resultChart, SeriesChartFrame frame) {
		// Delegates to the JFreeChart constructor, which leaves resultChart and frame null. Only
		// the constructors that take a ResultChart provide what getManager, buttonPressed and
		// mouseMoved need.
		this(resultChart.getChart());
		this.resultChart = resultChart;
		this.frame = frame;
	}

	public ResultChartPannel(JFreeChart jfreechart) {
		super(jfreechart);
	}

	public ResultChartPannel(ResultChart resultChart, boolean isRun, SeriesChartFrame frame) {
		// Same as the two-argument constructor, but also sets isRun, which changes how paging and
		// refreshPanel behave.
		this(resultChart.getChart());
		this.resultChart = resultChart;
		this.isRun = isRun;
		this.frame = frame;
	}

	public ChartManager getManager() {
		// Every paging, zoom and deal-time request in this class goes through this manager, which
		// belongs to the ResultChart.
		return getResultChart().getManager();
	}

	// 当前十字线所在的时间
	public Double getHorizontalAxisTracePosition() {
		// Returns null while the vertical trace is hidden. Otherwise it converts the stored mouse
		// x from screen space to Java2D space, then maps that to a domain value in milliseconds
		// using the main plot's domain axis and the current data area.
		if (!this.getVerticalAxisTrace()) {
			return null;
		}
		int x = mouseEvent.getX();
		int y = mouseEvent.getY();
		Point2D p = this.translateScreenToJava2D(new Point(x, y));
		java.awt.geom.Rectangle2D plotArea = this.getChartRenderingInfo().getPlotInfo().getDataArea();
		XYPlot plot = (XYPlot) (this.getChart().getXYPlot());
		ValueAxis domainAxis = (plot.getDomainAxis());
		RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
		return domainAxis.java2DToValue(p.getX(), plotArea, domainAxisEdge);
	}

	/**
	 * 精确移动十字线到的一个时间点
	 */
	public void exactMoveTo(double time) {
		// Requests a new page first when the time is at or outside the edges of the current range.
		// A time exactly equal to the start or end also triggers paging.
		this.timePageNextOrLast(time);
		Point2D point = translateScreenToJava2D(new Point(mouseEvent.getX(), mouseEvent.getY()));
		XYPlot plot = (XYPlot) (this.getChart().getXYPlot());
		ValueAxis domainAxis = plot.getDomainAxis();
		RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
		// Keeps the pointer's current y and replaces only x with the pixel of the target time on
		// the domain axis.
		point.setLocation(domainAxis.valueToJava2D(time, this.getChartRenderingInfo().getPlotInfo().getDataArea(), domainAxisEdge), point.getY());
		// Robot works in screen coordinates, so the panel's on-screen origin is added to the
		// panel-relative point before moving the pointer.
		Point p = getLocationOnScreen();
		Point xyPoint = this.translateJava2DToScreen(point);
		int pointX = (int) xyPoint.getX();
		if (xyPoint.getX() == mouseEvent.getX()) {
			pointX += diff;
			diff *= -1;

		}
		try {
			// Setting the flag before the move lets the mouseMoved that follows tell that this
			// class caused the move. Robot failures are rethrown as RuntimeException.
			move = true;
			new Robot(GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0]).mouseMove(pointX + p.x, (int) (p.y + xyPoint.getY()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void timePageNextOrLast(double time) {
		// Pages only when the time falls at or outside the current range. The manager then picks
		// the range that contains that time, converted to whole milliseconds.
		DateRange range = this.getManager().getCurrentChartRange();
		if (time >= range.getDoubleEnd() || time <= range.getDoubleStart()) {
			fireChartPlotRedraw(this.getManager().getRangeByTime((long) time));
		}

	}

	// 时间轴上
	private boolean isInDateArea(MouseEvent e) {
		// Only x is tested, so y is fixed at 0. The bounds are strict, so a point exactly on the
		// left or right edge of the data area counts as outside.
		java.awt.geom.Rectangle2D plotArea = this.getChartRenderingInfo().getPlotInfo().getDataArea();
		Point2D point = translateScreenToJava2D(new Point(e.getX(), 0));
		if (point.getX() < plotArea.getMaxX() && point.getX() > plotArea.getMinX()) {
			return true;
		}
		return false;
	}

	/**
	 * Moves the crosshair by a signed number of pixels. Inside the data area the pointer moves
	 * directly. Past the right edge, it reads the current domain time, sends BACKWARD (next page)
	 * and then steers back to that time. Past the left edge, it sends FORWARD (previous page) and
	 * does the same. If the point lands exactly on an edge, no branch runs.
	 */
	public void pixelXMoveTo(int pixel) {
		// 当前图区域
		java.awt.geom.Rectangle2D plotArea = this.getChartRenderingInfo().getPlotInfo().getDataArea();
		MouseEvent mouseEvent = this.mouseEvent;
		Point p = getLocationOnScreen();
		// 移动到屏幕的位置
		double x = p.getX() + mouseEvent.getX() + pixel;
		// 移动到图表的位置
		Point2D point = translateScreenToJava2D(new Point(mouseEvent.getX() + pixel, 0));
		try {
			move = true;
			if (point.getX() < plotArea.getMaxX() && point.getX() > plotArea.getMinX()) {
				new Robot(GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0]).mouseMove((int) x, (int) (p.getY() + mouseEvent.getY()));
			} else if (point.getX() > plotArea.getMaxX()) {
				Double position = getHorizontalAxisTracePosition();
				this.buttonPressed(new ButtonPressedEvent(ButtonActionType.BACKWARD));
				this.exactMoveTo(position);
			} else if (point.getX() < plotArea.getMinX()) {
				Double position = getHorizontalAxisTracePosition();
				this.buttonPressed(new ButtonPressedEvent(ButtonActionType.FORWARD));
				this.exactMoveTo(position);
			}

		} catch (HeadlessException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (AWTException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	// 双击左键切换十字线，单击左键固定十字线
	@Override
	public void mouseClicked(MouseEvent event) {
		// Only left-button clicks change crosshair state. Clicks with any other button go straight
		// to the base ChartPanel handling at the end.
		if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
			if ((event.getClickCount() == 2)) {
				// 左键双击
				this.keyEnterPress();
				this.onDoubleClick();
				getManager().getDataModel().resetCacheDealTime();
				this.resetSeriesCacheDate();
			} else if ((event.getClickCount() == 1)) {
				// 左键单击
				this.resetSeriesCacheDate();
				// A single click only records the event and toggles fixCross while the vertical
				// trace shows. It does not switch the crosshair on or off.
				this.mouseEvent = event;
				if (this.getVerticalAxisTrace()) {
					fixCross = !fixCross;
				}
				if (fixCross) {
					getManager().getDataModel().resetCacheDealTime();
				}
			}
		}
		// The base handler runs after the local state changes. Requesting focus lets later key
		// events reach this component.
		super.mouseClicked(event);
		this.requestFocus();
	}

	/**
	 * 当鼠标移动时触发
	 */
	@Override
	public void mouseMoved(MouseEvent event) {
		// The stored event becomes the reference point for keyboard steps and for repaint.
		this.mouseEvent = event;
		if (move) {
			move = false;
		}
		// Outside the data area, or with the crosshair off, the only effect is hiding the tooltip.
		if (isInDateArea(event) && isDomainCrosshairState()) {
			if (this.frame.isHoldPanel()) {
				this.fireListenersChange(event);
			}
			// Order matters here: drawCross sets the trace lines, and drawYValue and drawXValue
			// read those lines to place their text.
			this.refreshToolTipWindow(event);
			this.drawCross(event);
			this.drawYValue(event);
			this.drawXValue(event);
		} else {
			this.toolTip.setVisible(false);
		}
	}

	// 交易所Label,+价格Label+持仓Label
	public void refreshPanel() {
		// Pushes values at the end of the visible range to the listeners. It runs only while the
		// crosshair is off and the chart is running, because with the crosshair on the values
		// follow the mouse instead.
		if (this.isDomainCrosshairState() || !this.isRun) {
			return;
		}
		java.lang.Long time = this.getManager().getCurrentChartRange().getEnd().getTime();
		// Once a bar item has been reported, later OHLC datasets are skipped and tick series no
		// longer send the K event.
		boolean isK = false;
		Map<String, ExchangeDetailInfo> openCloseMap = new HashMap();
		String filter = "";
		CombinedDomainXYPlot plot = (CombinedDomainXYPlot) (this.getChart().getPlot());
		for (int size = 0; size < plot.getSubplots().size(); size++) {
			XYPlot xyplot = (XYPlot) plot.getSubplots().get(size);
			for (int index = 0; index < xyplot.getDatasetCount(); index++) {
				org.jfree.data.xy.XYDataset dataset = xyplot.getDataset(index);
				XYItemRenderer renderer = xyplot.getRenderer(index);
				if (dataset instanceof OHLCSeriesCollection && !isK) {
					// Only the first series of an OHLC collection is read. The bar shown is the
					// last one dated at or before the range end.
					SimpleOHLCSeries series = (SimpleOHLCSeries) ((OHLCSeriesCollection) dataset).getSeries(0);
					mainKSeries = series;
					SimpleOHLCItem item = series.getLastItemByDate(new Date(time));
					if (item != null) {
						SimpleOHLCItem ohlcItem = (SimpleOHLCItem) (item);
						ChartPanelChangeEvent event = new ChartPanelChangeEvent(com.lanlazo.studio.chart.dto.ChartPanelType.K, ohlcItem, this.initDigit());
						isK = true;
						this.setListenerChanged(event, ChartListenerType.K);
					}
				}
				if (dataset instanceof TimeSeriesCollection && !(dataset instanceof OHLCSeriesCollection)) {
					TimeSeriesCollection collection = (TimeSeriesCollection) (dataset);
					List series = collection.getSeries();
					for (int num = 0; num < series.size(); num++) {
						Paint paint = renderer.getSeriesPaint(num);
						SimpleTimeSeries timeSeries = (SimpleTimeSeries) (series.get(num));
						Date date = new Date(time);
						// A tick series of type T stands in for the bar source only while no bar
						// has been reported. Its last item is sent to the K listener with
						// precision 0.
						if (!isK && ChartPanelType.T.equals(timeSeries.getTimeSeriesType())) {
							mainTickSeries = timeSeries;
							TimeSeriesDataItem tickitem = timeSeries.getLastDataItem(time);
							if (tickitem != null) {
								ChartPanelChangeEvent event = new ChartPanelChangeEvent(ChartPanelType.K, "", tickitem, null, 0);
								this.setListenerChanged(event, ChartListenerType.K);
							}
						}

						// Every series item also goes through creatListenerChanged. A false result
						// means the item was null or filtered out, and the loop moves to the next
						// series either way.
						if (!this.creatListenerChanged(timeSeries.getLastDataItem(date.getTime()), openCloseMap, timeSeries.getKey().toString(), paint, filter, time)) {
							continue;
						}
					}
				}
			}
		}
	}

	private void setTickEvent(Object object) {
		// Tick items go to the POSITION listener, labelled as type T and carrying the resolved
		// price precision.
		SimpleTickDataItem item = (SimpleTickDataItem) object;
		ChartPanelChangeEvent event = new ChartPanelChangeEvent(com.lanlazo.studio.chart.dto.ChartPanelType.T, "", item, null, this.initDigit());
		this.setListenerChanged(event, ChartListenerType.POSITION);
	}

	private void setIndicatorEvent(Object object, String key, Paint paint) {
		// Indicator items keep their series key and paint, so the INDICATOR listener can label and
		// colour each line.
		SimpleTimeDataItem item = (SimpleTimeDataItem) object;
		ChartPanelChangeEvent event = new ChartPanelChangeEvent(ChartPanelType.INDICATOR, key, item, paint, this.initDigit());
		this.setListenerChanged(event, ChartListenerType.INDICATOR);
	}

	private void fireListenersChange(MouseEvent event) {
		// Follows the same dataset walk as refreshPanel, but the time comes from the mouse x. It
		// also decides whether the next arrow step moves by pixel.
		if (!isDomainCrosshairState()) {
			return;
		}
		int x = event.getX();
		int y = event.getY();
		Point2D point2 = translateScreenToJava2D(new Point(x, y));
		java.awt.geom.Rectangle2D plotArea = this.getChartRenderingInfo().getPlotInfo().getDataArea();
		XYPlot plot2 = (XYPlot) (this.getChart().getXYPlot());
		ValueAxis domainAxis = (plot2.getDomainAxis());
		RectangleEdge domainAxisEdge = plot2.getDomainAxisEdge();

		double chartX = domainAxis.java2DToValue(point2.getX(), plotArea, domainAxisEdge);
		long time = (long) chartX;
		CombinedDomainXYPlot plot = (CombinedDomainXYPlot) (this.getChart().getPlot());
		boolean isK = false;
		Map<String, ExchangeDetailInfo> openCloseMap = new HashMap();
		String filter = "";
		for (int size = 0; size < plot.getSubplots().size(); size++) {
			XYPlot xyplot = (XYPlot) plot.getSubplots().get(size);
			// The range axis label names the bar period. getTimePeriod reads the part after the
			// first underscore and turns it into the period used for the index lookup.
			String ra = xyplot.getRangeAxis().getLabel().toString();
			for (int index = 0; index < xyplot.getDatasetCount(); index++) {
				org.jfree.data.xy.XYDataset dataset = xyplot.getDataset(index);
				XYItemRenderer renderer = xyplot.getRenderer(index);
				if (dataset instanceof OHLCSeriesCollection && !isK) {
					SimpleOHLCSeries series = (SimpleOHLCSeries) ((OHLCSeriesCollection) dataset).getSeries(0);
					mainKSeries = series;
					int itemCount = series.getIndex(this.getTimePeriod(time, ra));
					// On a sampled SampleXYPlot, items are not drawn one per position, so stepping
					// is always done by pixel.
					if (xyplot instanceof SampleXYPlot) {
						if (((SampleXYPlot) xyplot).isSample()) {
							this.pixelMove = true;
						}
					} else if (itemCount > 1 && itemCount < series.getItemCount() - 1) {
						try {
							ComparableObjectItem lastItem = series.getDataItem(itemCount - 1);
							if (itemCount >= series.getItemCount() - 1) {
								return;
							}
							ComparableObjectItem nextItem = series.getDataItem(itemCount + 1);

							// Screen x of the previous and next bars' middle moments, measured
							// from the mouse x. Sums are truncated to an int before halving. For
							// example, distances 0.3 and 0.9 give (int)1.2 = 1, and 1/2 = 0, which
							// sets pixelMove. Distances 1 and 1 give 2/2 = 1, which does not.
							double v1 = domainAxis.valueToJava2D(((SimpleOHLCItem) lastItem).getPeriod().getMiddleMillisecond(), plotArea, domainAxisEdge);
							double v2 = domainAxis.valueToJava2D(((SimpleOHLCItem) nextItem).getPeriod().getMiddleMillisecond(), plotArea, domainAxisEdge);

							point2.setLocation(v1, point2.getY());
							double x1 = this.translateJava2DToScreen(point2).getX();
							point2.setLocation(v2, point2.getY());
							double x2 = this.translateJava2DToScreen(point2).getX();

							double v = 0, v3 = 0;
							if (lastItem != null) {
								v = x1 - x;
							}
							if (nextItem != null) {
								v3 = x2 - x;
							}
							// 两侧数据点相距不足一个像素时按像素移动
							int i =
									(int) (Math.abs(v) + Math.abs(v3)) / 2;
							if (i < 1) {
								this.pixelMove = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Whatever the pixel decision, the bar nearest to the mouse time is what the K
					// listener receives.
					ComparableObjectItem item = series.getNearestDataItem(time);
					if (item != null) {
						SimpleOHLCItem ohlcItem = (SimpleOHLCItem) (item);
						ChartPanelChangeEvent changeEvent = new ChartPanelChangeEvent(com.lanlazo.studio.chart.dto.ChartPanelType.K, ohlcItem, this.initDigit());
						isK = true;
						this.setListenerChanged(changeEvent, ChartListenerType.K);
					}
				}
				if (dataset instanceof TimeSeriesCollection && !(dataset instanceof OHLCSeriesCollection)) {
					TimeSeriesCollection collection = (TimeSeriesCollection) (dataset);
					List series = collection.getSeries();
					for (int num = 0; num < series.size(); num++) {
						Paint paint = renderer.getSeriesPaint(num);
						SimpleTimeSeries timeSeries = (SimpleTimeSeries) (series.get(num));
						Date date = new Date(time);
						// Tick series are indexed by the exact millisecond of the mouse time, not
						// by a bar period.
						Millisecond period = new Millisecond(date);
						if (!isK && ChartPanelType.T.equals(timeSeries.getTimeSeriesType())) {
							mainTickSeries = timeSeries;
							int itemCount = timeSeries.getIndex(period);
							if (xyplot instanceof SampleXYPlot) {
								if (((SampleXYPlot) xyplot).isSample()) {
									this.pixelMove = true;
								}
							} else if (itemCount > 1 && itemCount < timeSeries.getItemCount() - 1) {
								try {
									TimeSeriesDataItem lastItem = (TimeSeriesDataItem) timeSeries.getDataItem(itemCount - 1);
									if (itemCount >= timeSeries.getItemCount() - 1) {
										return;
									}
									TimeSeriesDataItem nextItem = (TimeSeriesDataItem) timeSeries.getDataItem(itemCount + 1);

									double v1 = domainAxis.valueToJava2D(((SimpleTickDataItem) lastItem).getPeriod().getMiddleMillisecond(), plotArea, domainAxisEdge);
									double v2 = domainAxis.valueToJava2D(((SimpleTickDataItem) nextItem).getPeriod().getMiddleMillisecond(), plotArea, domainAxisEdge);

									point2.setLocation(v1, point2.getY());
									double x1 = this.translateJava2DToScreen(point2).getX();
									point2.setLocation(v2, point2.getY());
									double x2 = this.translateJava2DToScreen(point2).getX();

									double v = 0, v3 = 0;
									if (lastItem != null) {
										v = x1 - x;
									}
									if (nextItem != null) {
										v3 = x2 - x;
									}
									int i =
											(int) (Math.abs(v) + Math.abs(v3)) / 2;
									if (i < 1) {
										this.pixelMove = true;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							TimeSeriesDataItem tickitem = (TimeSeriesDataItem) timeSeries.getNearestDataItem(time);
							if (tickitem != null) {
								// The nearest tick goes to the K listener with precision 0, in the
								// same way refreshPanel handles the end of the range.
								ChartPanelChangeEvent changeEvent = new ChartPanelChangeEvent(ChartPanelType.K, "", tickitem, null, 0);
								this.setListenerChanged(changeEvent, ChartListenerType.K);
							}
						}
						TimeSeriesDataItem dataItem = (TimeSeriesDataItem) timeSeries.getLastDataItem(date.getTime());
						// Order markers use the renderer's item-label paint, so the listener
						// colours match the labels drawn on the chart.
						if (dataItem instanceof SimpleOrderDataItem) {
							paint = renderer.getSeriesItemLabelPaint(num);
						}
						if (!this.creatListenerChanged(dataItem, openCloseMap, timeSeries.getKey().toString(), paint, filter, time)) {
							continue;
						}
					}
				}
			}
		}
	}

	private boolean creatListenerChanged(Object item, Map<String, ExchangeDetailInfo> openCloseMap, String seriesKey, Paint paint,
			String filter, long time) {
		if (item == null) {
			return false;
		}
		if (item instanceof SimpleTickDataItem) {
			setTickEvent(item);
		} else if (item instanceof SimpleTimeDataItem) {
			setIndicatorEvent(item, seriesKey, paint);
		} else if (item instanceof SimpleOrderDataItem) {
			SimpleOrderDataItem dataItem = (SimpleOrderDataItem) item;
			String exchangeKey = seriesKey;
			// Series keys that ChartConstant can map back are replaced by their mapped key. Other
			// keys are used as they are.
			if (!(ChartConstant.getKeyByValue(exchangeKey) == null)) {
				exchangeKey = ChartConstant.getKeyByValue(exchangeKey);
			}
			if (exchangeKey.equals("Order")) {
				return false;
			}
			long period = ((SimpleOrderDataItem) item).getPeriod().getMiddleMillisecond();
			// The map lasts for one pass of the calling method, so each exchange key is reported
			// at most once per mouse move or refresh.
			if (openCloseMap.isEmpty() == false && openCloseMap.containsKey(exchangeKey)) {
				return false;
			}
			ChartPanelChangeEvent event = new ChartPanelChangeEvent(ChartPanelType.OPENCLOSE, exchangeKey, dataItem, paint, this.initDigit());
			openCloseMap.put(exchangeKey, new ExchangeDetailInfo(period, event));
			this.setListenerChanged(event, ChartListenerType.ORDER);
			long openPeriod = 0;
			String exchangeKey1 = "";
			// Picks the recorded entry with the latest period not after the cursor time and
			// reports it again with realperiod set. For example, entries A at 1000 and B at 1500
			// with time 1200 select A. Periods at or below 0 can never be chosen.
			for (String key : openCloseMap.keySet()) {
				long time1 = openCloseMap.get(key).getPeriod();
				if (time1 <= time && time1 > openPeriod) {
					openPeriod = time1;
					exchangeKey1 = key;
				}
			}
			if (!"".equals(exchangeKey1)) {
				ExchangeDetailInfo info1 = openCloseMap.get(exchangeKey1);
				ChartPanelChangeEvent event1 = info1.getChartPanelChangeEvent();
				event1.setRealperiod(true);
				this.setListenerChanged(event1, ChartListenerType.ORDER);
			}
		} else if (item instanceof SimpleMarketDepthDataItem) {
			SimpleMarketDepthDataItem dataItem = (SimpleMarketDepthDataItem) item;
			String exchangeKey2 = seriesKey;
			String key = "";
			// The prefix before the first '-' decides which depth series pass the filter. For
			// example, key "ABC-1" gives "ABC", and a key without '-' is used whole.
			if (exchangeKey2.indexOf("-") >= 0) {
				key = exchangeKey2.substring(0, exchangeKey2.indexOf("-"));
			} else {
				key = exchangeKey2;
			}
			if ("".equals(filter)) {
				filter = key;
			} else if (!filter.equals(key)) {
				return false;
			}
			this.setBuySellValue(dataItem);
		}
		return true;
	}

	/**
	 * 绘制十字线(新)
	 */
	private void drawCross(MouseEvent e) {
		// Following ChartPanel's naming, the horizontal-axis trace is the vertical line at the
		// mouse x and the vertical-axis trace is the horizontal line at the mouse y. The Graphics
		// from getGraphics is disposed after drawing.
		Graphics2D g2 = (Graphics2D) this.getGraphics();
		if (this.getHorizontalAxisTrace()) {
			this.drawHorizontalAxisTrace(g2, e.getX());
		}
		if (this.getVerticalAxisTrace()) {
			this.drawVerticalAxisTrace(g2, e.getY());
		}
		g2.dispose();
	}

	/**
	 * 在横轴 x 处画竖直追踪线(ChartPanel 中的同名方法为 private)
	 */
	private void drawHorizontalAxisTrace(Graphics2D g2, int x) {
		// In XOR mode, drawing the previous line again erases it before the new line at x is
		// stored and drawn. Positions on or outside the screen data area leave the old line in
		// place.
		Rectangle2D dataArea = getScreenDataArea();
		if ((int) dataArea.getMinX() < x && x < (int) dataArea.getMaxX()) {
			g2.setXORMode(Color.orange);
			if (getVerticalTraceLine() != null) {
				g2.draw(getVerticalTraceLine());
			}
			setVerticalTraceLine(new Line2D.Float(x, (int) dataArea.getMinY(), x, (int) dataArea.getMaxY()));
			g2.draw(getVerticalTraceLine());
			g2.setPaintMode();
		}
	}

	/**
	 * 在纵轴 y 处画水平追踪线(ChartPanel 中的同名方法为 private)
	 */
	private void drawVerticalAxisTrace(Graphics2D g2, int y) {
		// Uses the same erase-then-draw XOR sequence as the vertical line, this time for the
		// horizontal line at y, spanning the data area's full width.
		Rectangle2D dataArea = getScreenDataArea();
		if ((int) dataArea.getMinY() < y && y < (int) dataArea.getMaxY()) {
			g2.setXORMode(Color.orange);
			if (getHorizontalTraceLine() != null) {
				g2.draw(getHorizontalTraceLine());
			}
			setHorizontalTraceLine(new Line2D.Float((int) dataArea.getMinX(), y, (int) dataArea.getMaxX(), y));
			g2.draw(getHorizontalTraceLine());
			g2.setPaintMode();
		}
	}

	/**
	 * 缩小
	 */
	protected void mouseReleasedZoomOut() {
		// Asks the manager for a wider range and sends its start and end to the plot as a redraw.
		// Unlike fireChartPlotRedraw, it does not request a repaint.
		DateRange dateRangeAction = getManager().zoomOut();
		resultChart.getChartPlot().redrawListener(new ChartRedrawEvent(dateRangeAction.getDoubleStart(), dateRangeAction.getDoubleEnd()));
	}

	/**
	 * Only marks the off-screen buffer stale. The chart is redrawn on the next paint.
	 */
	@Override
	public void chartChanged(ChartChangeEvent event) {
		// 重绘
		super.setRefreshBuffer(true);
	}

	/**
	 * 切换十字线状态
	 */
	private void keyEnterPress() {
		// Also clears fixCross, so a crosshair turned back on starts unfixed. The tooltip is built
		// from the stored mouse event, so one must have been recorded.
		this.fixCross = false;
		domainCrosshairState = !domainCrosshairState;
		this.setHorizontalAxisTrace(domainCrosshairState);
		this.setVerticalAxisTrace(domainCrosshairState);
		if (domainCrosshairState) {
			this.refreshToolTipWindow(mouseEvent);
		} else {
			this.toolTip.setVisible(false);
		}
		// With the crosshair now off, onDoubleClick disposes the listeners. With it on, it sends
		// their label setup again.
		this.onDoubleClick();
		this.repaint();
	}

	public boolean isDomainCrosshairState() {
		// keyEnterPress always sets both flags together. Either flag can still be changed through
		// the base class setters, which is why both are checked.
		return this.getVerticalAxisTrace() || this.getHorizontalAxisTrace();
	}

	// 按键事件触发
	@Override
	public synchronized void buttonPressed(ButtonPressedEvent e) {
		// Synchronized so that paging and zoom requests from buttons and keys are handled one at a
		// time. Any exception is printed and dropped, which leaves the current view as it was.
		try {
			ButtonActionType actionType = e.getButtonActionType();
			if (actionType.equals(ButtonActionType.ALLDRAW)) {
				// 全区间重绘
				fireChartPlotRedraw(getManager().getMaxDateRange());
			} else if (actionType.equals(ButtonActionType.CONFIG_REFRESH)) {
				// 配置重置
				this.firePannelReInit();
				resultChart.chartRedraw();
			} else if (actionType.equals(ButtonActionType.FORWARD)) {
				DateRange range = getManager().getForwoardPageAction();
				fireChartPlotRedraw(range);
				// When the event carries a time, the pointer is steered back to it after paging,
				// so the crosshair stays on the same moment.
				if (range != null && e.getParam() != null) {
					this.exactMoveTo(e.getParam());

				}
			} else if (actionType.equals(ButtonActionType.BACKWARD)) {
				// The next-page range depends on whether the chart is running. For a chart that is
				// not running, the labels are also rebuilt after the redraw.
				DateRange range = getManager().getNextPageAction(isRun);
				fireChartPlotRedraw(range);
				if (!isRun) {
					this.firePannelReInit();
				}

				if (range != null && e.getParam() != null) {
					this.exactMoveTo(e.getParam());

				}

			} else if (actionType.equals(ButtonActionType.ZOOMIN)) {
				DateRange range = null;
				// A time parameter zooms in around that time and then moves the pointer back onto
				// it. Without one, the manager uses its button zoom step.
				if (e.getParam() != null) {
					range = getManager().middleZoomInAction(e.getParam());
					fireChartPlotRedraw(range);
					if (range != null) {
						this.exactMoveTo(e.getParam());
					}

				} else {
					range = getManager().buttonZoomInAction();
					fireChartPlotRedraw(range);
				}

			} else if (actionType.equals(ButtonActionType.ZOOMOUT)) {
				// Mirrors ZOOMIN: with no time it zooms out by the plain step, and with a time it
				// zooms out around it and returns the pointer.
				if (e.getParam() == null) {
					fireChartPlotRedraw(getManager().zoomOut());
				} else {
					// 向外放大
					DateRange range = getManager().middleZoomOut(e.getParam());
					fireChartPlotRedraw(range);
					if (range != null) {
						this.exactMoveTo(e.getParam());
					}
				}
			} else if (actionType.equals(ButtonActionType.DEALFORWARD)) {
				// Deal events must be DealMoveEvent instances. The current and deal times pick the
				// range shown around the previous or next deal.
				DealMoveEvent dealMoveEvent = (DealMoveEvent) e;
				DateRange range = getManager().getLastDealRange(dealMoveEvent.getCurrentTime(), dealMoveEvent.getDealTime());
				fireChartPlotRedraw(range);

			} else if (actionType.equals(ButtonActionType.DEALBACKWARD)) {
				DealMoveEvent dealMoveEvent = (DealMoveEvent) e;
				DateRange range = getManager().getNextDealRange(dealMoveEvent.getCurrentTime(), dealMoveEvent.getDealTime());
				fireChartPlotRedraw(range);
			}
		} catch (Exception es) {
			es.printStackTrace();
		}
	}

	private void initMainSeries(CombinedDomainXYPlot plot) {
		// Stops as soon as either main series is known. The first OHLC collection wins, otherwise
		// the first tick series of type T.
		if (mainKSeries != null || mainTickSeries != null) {
			return;
		}

		for (int size = 0; size < plot.getSubplots().size(); size++) {
			XYPlot xyplot = (XYPlot) plot.getSubplots().get(size);
			for (int index = 0; index < xyplot.getDatasetCount(); index++) {
				org.jfree.data.xy.XYDataset dataset = xyplot.getDataset(index);

				if (dataset instanceof OHLCSeriesCollection) {
					SimpleOHLCSeries series = (SimpleOHLCSeries) ((OHLCSeriesCollection) dataset).getSeries(0);
					mainKSeries = series;
					return;
				}
				if (dataset instanceof TimeSeriesCollection && !(dataset instanceof OHLCSeriesCollection)) {
					TimeSeriesCollection collection = (TimeSeriesCollection) (dataset);
					List series = collection.getSeries();
					for (int num = 0; num < series.size(); num++) {
						SimpleTimeSeries timeSeries = (SimpleTimeSeries) (series.get(num));
						if (ChartPanelType.T.equals(timeSeries.getTimeSeriesType())) {
							mainTickSeries = timeSeries;
							return;
						}
					}
				}
			}
		}
	}

	private RegularTimePeriod getTimePeriod(long time, String ra) {
		// Rejects negative times and empty labels. A label without an underscore is passed whole,
		// because indexOf gives -1 and -1 + 1 is 0. For example, "abc_def" passes "def".
		if (time < 0 || ra == null || "".equals(ra)) {
			throw new IllegalArgumentException("非法参数异常!");
		}
		return ChartCommonUtil.getTimePeriod(time, ra.substring(ra.indexOf("_") + 1));
	}

	private void fireChartPlotRedraw(DateRange range) {
		// A null range, which the manager may return when no move is possible, skips the plot
		// redraw but still repaints.
		if (range != null) {
			resultChart.getChartPlot().redrawListener(new ChartRedrawEvent(range.getDoubleStart(), range.getDoubleEnd()));
		}
		this.repaint();
	}

	public void onDoubleClick() {
		// Disposes all listeners when the crosshair is off. Otherwise it sends label setup again
		// and takes focus for arrow keys.
		if (!this.isDomainCrosshairState()) {
			// 释放使用资源
			this.firePannelDispose();
		} else {
			// 重新初始化
			this.firePannelLabelInit();
			this.requestFocus();
		}
	}

	public void firePannelLabelInit() {
		// Only time series typed INDICATOR or PROFIT get a label event, and all of them go to the
		// INDICATOR listener. Series with no type are skipped.
		CombinedDomainXYPlot plot = (CombinedDomainXYPlot) (this.getChart().getPlot());
		for (Object object : plot.getSubplots()) {
			XYPlot xyplot = (XYPlot) object;
			for (int index = 0; index < xyplot.getDatasetCount(); index++) {
				org.jfree.data.xy.XYDataset dataset = xyplot.getDataset(index);
				if (dataset instanceof TimeSeriesCollection) {
					TimeSeriesCollection collection = (TimeSeriesCollection) (dataset);
					List series = collection.getSeries();
					for (Object o : series) {
						if (o instanceof SimpleTimeSeries) {
							SimpleTimeSeries timeSeries = (SimpleTimeSeries) o;
							if (timeSeries.getTimeSeriesType() == null) {
								continue;
							}
							if (timeSeries.getTimeSeriesType().equals(ChartPanelType.INDICATOR)
									|| timeSeries.getTimeSeriesType().equals(ChartPanelType.PROFIT)) {
								PanelLabelEvent labelEvent = new PanelLabelEvent(timeSeries.getKey().toString(), timeSeries.getTimeSeriesType());
								this.firePanneInit(labelEvent, ChartListenerType.INDICATOR);
							}
						}
					}
				}
			}
		}
	}

	private int initDigit() {
		// A value of 1 is resolved again each call, because it is also the fallback. For a bar
		// series key such as "ABC_5", only "ABC" is used as the Contract name. A tick series key
		// is used whole.
		if (digit == -1 || digit == 1) {
			if (mainKSeries != null) {
				String[] key = mainKSeries.getKey().toString().split("_");
				if (!"".equals(key[0])) {
					digit = Contract.valueOf(key[0]).getCategory().getMinMoveScale();
				}
			} else if (mainTickSeries != null) {
				digit = Contract.valueOf(mainTickSeries.getKey().toString()).getCategory().getMinMoveScale();
			}
		}
		// If no main series is known, or the bar key starts with an empty part, precision stays at
		// 1.
		if (digit == -1) {
			digit = 1;
		}
		return digit;

	}

	private SeriesPointMove getMainSeries() {
		// Prefers the bar series. Callers in keyPressed use the result without checking it, so
		// they need a main series to have been found.
		if (this.mainKSeries != null) {
			return mainKSeries;
		} else if (this.mainTickSeries != null) {
			return mainTickSeries;
		}
		return null;
	}

	private void setListenerChanged(ChartPanelChangeEvent event, ChartListenerType type) {
		// The listener is fetched by type and called directly, so a listener must be registered
		// for every type that events are fired for.
		this.chartChangeListeners.get(type).chartChanged(event);
	}

	private void setBuySellValue(SimpleMarketDepthDataItem dataItem) {

		// Market depth items go to the same POSITION listener as ticks, marked BUYSELL.
		ChartPanelChangeEvent event = new ChartPanelChangeEvent(ChartPanelType.BUYSELL, "", dataItem, null, initDigit());
		this.setListenerChanged(event, ChartListenerType.POSITION);
	}

	public void resetSeriesCacheDate() {
		// Clears the date cached by the main series, so the next getNextItem or getLastItem starts
		// from the given date.
		if (this.getMainSeries() != null) {
			this.getMainSeries().resetDate();
		}
	}

	public void addChartChangeListener(ChartPanelChangeListener changeListener, ChartListenerType type) {
		// Each ChartListenerType keeps one listener. Registering again replaces the earlier one.
		this.chartChangeListeners.put(type, changeListener);
	}

	public ResultChart getResultChart() {
		return resultChart;
	}

	/**
	 * Key codes are the AWT values: 37 left, 38 up, 39 right, 40 down, 10 Enter. Any exception in
	 * these steps is dropped by the empty catch below, so a failed step leaves the view unchanged.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		int keycode = e.getKeyCode();
		try {
			if (!e.isAltDown() && keycode == 39) {
				// 向右
				// 判定十字线状态
				if (this.isDomainCrosshairState()) {
					// 十字线位于两个数据点之间时按像素移动，否则直接跳到下一个数据点
					if (pixelMove) {
						// A pending pixel step consumes the key press. Otherwise the pointer jumps
						// to the next item of the main series after the crosshair time.
						this.pixelXMoveTo(1);
						pixelMove = false;
						return;
					}
					Double position = getHorizontalAxisTracePosition();
					move = true;
					Date date = this.getMainSeries().getNextItem(new Date(position.longValue()));
					if (date != null) {
						this.exactMoveTo(date.getTime());
					}
					return;
				} else {
					// With the crosshair off, the right arrow pages to the next range instead, and
					// the series' cached date is cleared.
					this.buttonPressed(new ButtonPressedEvent(ButtonActionType.BACKWARD));
					this.getMainSeries().resetDate();
				}
			} else if (!e.isAltDown() && keycode == 37) {
				// 向左
				if (this.isDomainCrosshairState()) {
					if (pixelMove) {
						// Mirrors the right arrow: a one-pixel step left, or a jump to the item
						// before the crosshair time.
						this.pixelXMoveTo(-1);
						pixelMove = false;
						return;
					}
					Double position = getHorizontalAxisTracePosition();
					move = true;
					Date date = this.getMainSeries().getLastItem(new Date(position.longValue()));
					if (date != null) {
						this.exactMoveTo(date.getTime());
					}
					return;
				} else {
					// With the crosshair off, the left arrow pages back through FORWARD.
					this.buttonPressed(new ButtonPressedEvent(ButtonActionType.FORWARD));
					this.getMainSeries().resetDate();
				}
			} else if (keycode == 38) {
				// 向上
				this.getMainSeries().resetDate();
				// Zooms in around the crosshair time when the crosshair is shown. With no time,
				// buttonPressed falls back to the plain button zoom.
				Double position = this.getHorizontalAxisTracePosition();
				ButtonPressedEvent event = new ButtonPressedEvent(ButtonActionType.ZOOMIN);
				if (position != null) {
					event.setParam(position);
				}
				this.buttonPressed(event);
				return;
			} else if (keycode == 40) {
				// 向下
				this.getMainSeries().resetDate();
				// Zooms out the same way as the up arrow zooms in: around the crosshair time if
				// there is one, otherwise by the plain step.
				Double position = this.getHorizontalAxisTracePosition();
				ButtonPressedEvent event = new ButtonPressedEvent(ButtonActionType.ZOOMOUT);
				if (position != null) {
					event.setParam(position);
				}
				this.buttonPressed(event);
				return;
			} else if (e.isAltDown() && keycode == 10) {
				// alt+enter 切换十字线
				this.keyEnterPress();
				// After the crosshair is switched on, moving left one pixel and then right one
				// pixel produces mouse moves, so the cross, labels and tooltip appear at the
				// current position.
				if (this.isDomainCrosshairState()) {
					this.pixelXMoveTo(-1);
					this.pixelXMoveTo(1);
				}
				return;
			} else if (!e.isAltDown() && keycode == 10) {
				// enter
				this.resetSeriesCacheDate();
				getManager().getDataModel().resetCacheDealTime();
				return;
			} else if (e.isAltDown() && keycode == 37) {
				// 向前
				// 判定十字线状态
				if (this.isDomainCrosshairState()) {
					Double position = this.getHorizontalAxisTracePosition();
					// Alt+Left asks the data model for the deal before the crosshair time. The
					// view is redrawn around it and the pointer moved onto it only when both times
					// exist.
					Date date = getManager().getDataModel().getLastDealTime(position);
					ButtonPressedEvent event = new DealMoveEvent(ButtonActionType.DEALBACKWARD);
					if (position != null && date != null) {
						if (position != null) {
							((DealMoveEvent) event).setCurrentTime(position);
							((DealMoveEvent) event).setDealTime(date.getTime());
						}
						this.buttonPressed(event);
						if (date != null) {
							this.exactMoveTo(date.getTime());
						}
						return;
					}
				}
				return;
			} else if (e.isAltDown() && keycode == 39) {// 向后
				// 判定十字线状态
				if (this.isDomainCrosshairState()) {
					Double position = this.getHorizontalAxisTracePosition();

					// Alt+Right finds the deal after the crosshair time and then redraws and moves
					// the pointer in the same way as Alt+Left.
					Date date = getManager().getDataModel().getNextDealTime(position);
					if (position != null && date != null) {
						ButtonPressedEvent event = new DealMoveEvent(ButtonActionType.DEALBACKWARD);

						if (position != null) {
							((DealMoveEvent) event).setCurrentTime(position);
							((DealMoveEvent) event).setDealTime(date.getTime());
						}
						this.buttonPressed(event);
						if (date != null) {
							this.exactMoveTo(date.getTime());

						}
					}
				}
				return;
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Suppresses the popup menu the base ChartPanel would show on a popup trigger.
	 */
	protected void displayPopupMenu(int x, int y) {
		return;
	}

	/**
	 * Key release and key typed events need no handling. All key work happens in keyPressed.
	 */
	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	/**
	 * Mouse enter and exit are overridden with empty bodies, so the base class's enter and exit
	 * handling does not run.
	 */
	@Override
	public void mouseEntered(MouseEvent paramMouseEvent) {

	}

	@Override
	public void mouseExited(MouseEvent paramMouseEvent) {

	}

	public void repaint() {
		// After the repaint request, the crosshair is drawn again from the stored mouse event when
		// it is on. This needs a mouse event to have been recorded.
		super.repaint();
		if (this.isDomainCrosshairState()) {
			this.drawCross(this.mouseEvent);
		}
	}

	public void firePanneInit(PanelLabelEvent labelEvent, ChartListenerType type) {
		// Sends label setup to the single listener registered for the type, which must exist.
		this.chartChangeListeners.get(type).init(labelEvent);
	}

	public void firePannelDispose() {
		// Every registered listener is disposed, whatever its type.
		for (ChartListenerType type : this.chartChangeListeners.keySet()) {
			this.chartChangeListeners.get(type).dispose();
		}
	}

	public void firePannelReInit() {
		// Disposing first and then re-sending the labels rebuilds listener state for the current
		// series.
		this.firePannelDispose();
		this.firePannelLabelInit();
	}

	/**
	 * 放大 选择缩放 由祖先类方法 区域放大 更改
	 */
	@Override
	public void zoom(java.awt.geom.Rectangle2D selection) {
		// Replaces the base class's rectangle zoom. Only the selection's left and right x are
		// converted to domain times. The vertical extent is ignored, and the manager picks the new
		// range.
		Point2D p = new Point2D.Double(selection.getX(), selection.getY());
		Point2D startPoint = translateScreenToJava2D(new Point((int) p.getX(), (int) p.getY()));
		java.awt.geom.Rectangle2D plotArea = this.getChartRenderingInfo().getPlotInfo().getDataArea();
		XYPlot plot = (XYPlot) (this.getChart().getXYPlot());
		ValueAxis domainAxis = (plot.getDomainAxis());
		RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
		double timeStart = domainAxis.java2DToValue(startPoint.getX(), plotArea, domainAxisEdge);
		int x = (int) (p.getX() + selection.getWidth());
		int y = (int) p.getY();
		Point2D endPoint = translateScreenToJava2D(new Point(x, y));
		double endX = endPoint.getX();
		double timeEnd = domainAxis.java2DToValue(endX, plotArea, domainAxisEdge);
		DateRange range = this.getManager().selectionZoomInAction(timeStart, timeEnd);
		if (range != null) {
			resultChart.getChartPlot().redrawListener(new ChartRedrawEvent(range.getDoubleStart(), range.getDoubleEnd()));
		}
		// 重绘
		this.repaint();
	}

	// 刷新鼠标提示窗
	public void refreshToolTipWindow(MouseEvent event) {
		// Builds the tooltip contents for the subplot under the mouse y. Keys map to items: "K"
		// holds the nearest bar, "TICK" the last tick, and each other series key holds an
		// ItemCache with its item and paint. The result is shown at the pointer's screen position.
		int x = event.getX();
		int y = event.getY();
		Point2D point2 = translateScreenToJava2D(new Point(x, y));
		XYPlot plot2 = (XYPlot) (this.getChart().getXYPlot());
		ValueAxis domainAxis = (plot2.getDomainAxis());
		RectangleEdge domainAxisEdge = plot2.getDomainAxisEdge();

		PlotRenderingInfo plotRenderingInfo = this.getChartRenderingInfo().getPlotInfo();
		java.awt.geom.Rectangle2D plotArea = plotRenderingInfo.getDataArea();
		double chartX = domainAxis.java2DToValue(point2.getX(), plotArea, domainAxisEdge);
		long time = (long) chartX;
		CombinedDomainXYPlot plot = (CombinedDomainXYPlot) (this.getChart().getPlot());
		// The map lasts for this call only, so each mouse move builds fresh tooltip contents.
		Map<String, Object> openCloseMap = new HashMap();
		// 取得每个子图的个数
		int subCount = plotRenderingInfo.getSubplotCount();
		for (int i = 0; i < subCount; i++) {
			// 获取子图
			Rectangle2D plotArea2 = plotRenderingInfo.getSubplotInfo(i).getPlotArea();
			double y2 = translateScreenToJava2D(new Point(0, event.getY())).getY();
			// Only the first subplot whose area contains the mouse y is read, and the break below
			// ends the search there.
			if (y2 < plotArea2.getMaxY() && point2.getY() > plotArea2.getMinY() && plot.getSubplots().size() > i) {
				XYPlot xyplot = (XYPlot) plot.getSubplots().get(i);
				for (int index = 0; index < xyplot.getDatasetCount(); index++) {
					org.jfree.data.xy.XYDataset dataset = xyplot.getDataset(index);
					XYItemRenderer renderer = xyplot.getRenderer(index);
					if (dataset instanceof OHLCSeriesCollection) {
						SimpleOHLCSeries series = (SimpleOHLCSeries) ((OHLCSeriesCollection) dataset).getSeries(0);
						this.mainKSeries = series;
						ComparableObjectItem item = series.getNearestDataItem(time);
						if (item != null) {
							openCloseMap.put("K", item);
						}
					}
					if (dataset instanceof TimeSeriesCollection && !(dataset instanceof OHLCSeriesCollection)) {
						TimeSeriesCollection collection = (TimeSeriesCollection) (dataset);
						List series = collection.getSeries();
						for (int num = 0; num < series.size(); num++) {
							Paint paint = renderer.getSeriesPaint(num);
							SimpleTimeSeries timeSeries = (SimpleTimeSeries) (series.get(num));
							String key = timeSeries.getKey().toString();
							Object dataItem = null;
							// A series counts as an order series if its first item is an order
							// item. Those use the nearest item, while all others use the last item
							// at or before the time.
							if (timeSeries.getItemCount() > 0 && timeSeries.getDataItem(0) instanceof SimpleOrderDataItem) {
								paint = renderer.getSeriesItemLabelPaint(num);
								dataItem = timeSeries.getNearestDataItem(time);
							} else {
								dataItem = timeSeries.getLastDataItem(time);
							}
							if (dataItem != null) {
								// Position items are skipped, so they never appear in the tooltip.
								if (dataItem instanceof SimpleTimePositionDataItem) {
									// 持仓数据不显示在提示窗中
								} else if (dataItem instanceof SimpleTickDataItem) {
									openCloseMap.put("TICK", dataItem);
									this.mainTickSeries = timeSeries;
								} else if (dataItem instanceof SimpleOrderDataItem) {
									if (openCloseMap.get(key) == null) {
										openCloseMap.put(key, new ItemCache(dataItem, paint));
									} else {
										long originTime = ((SimpleOrderDataItem) ((ItemCache) openCloseMap
												.get(key)).getItem()).getPeriod().getMiddleMillisecond() - time;
										long cachedTime = ((SimpleOrderDataItem) dataItem).getPeriod().getMiddleMillisecond()
												- time;
										// When several order series share a key, the item closer
										// to the cursor time is kept. On equal distances, the
										// later series wins.
										if (Math.abs(cachedTime) <= Math.abs(originTime)) {
											openCloseMap.put(key, new ItemCache(dataItem, paint));
										}

									}
								} else {
									openCloseMap.put(key, new ItemCache(dataItem, paint));
								}
							}
						}
					}
				}
				break;
			}
		}
		SimpleOHLCItem kItem=null;
		boolean hasK = false, hasTick = false;
		//如果是K线数据则直接根据鼠标移动到的位置显示数据明细
		for (Object o : openCloseMap.values()) {
			if (o instanceof SimpleOHLCItem) {
				hasK = true;
				kItem=(SimpleOHLCItem)o;
				break;
			} else if (o instanceof SimpleTickDataItem) {
				hasTick = true;
			}
		}
		if (hasK) {
			// K线
			Set<String>  it = openCloseMap.keySet();
			for (String key : it) {
				Object o = openCloseMap.get(key);
				if (o instanceof ItemCache && ((ItemCache) o).getItem() instanceof SimpleOrderDataItem) {
					ItemCache r = (ItemCache) o;
					SimpleOrderDataItem order = (SimpleOrderDataItem) r.getItem();
					long r1 = order.getPeriod().getMiddleMillisecond() - time;
					// With a bar present, orders within half a bar cycle of the cursor are flagged
					// as nearest. For example, a 60000 ms bar flags orders within 30000 ms.
					if (Math.abs(r1) <= (kItem.getBar().getBarCycle().getMillis() / 2)) {
						r.setIsNearest(true);
					}
				}
			}
		} else if (hasTick) {
			// 秒
			Set<String>  it = openCloseMap.keySet();
			for (String key : it) {
				Object o = openCloseMap.get(key);
				if (o instanceof ItemCache && ((ItemCache) o).getItem() instanceof SimpleOrderDataItem) {
					ItemCache r = (ItemCache) o;
					SimpleOrderDataItem order = (SimpleOrderDataItem) r.getItem();
					long r1 = order.getPeriod().getMiddleMillisecond() - time;
					// With only ticks, the window is a fixed 500 ms on either side of the cursor
					// time.
					if (Math.abs(r1) <= (500)) {
						r.setIsNearest(true);
					}
				}
			}
		}
		if (!openCloseMap.isEmpty()) {
			// The tooltip receives the resolved price precision and the cursor time, as well as
			// the items. An empty map hides it.
			this.toolTip.setValue(openCloseMap, initDigit(), time);
			this.toolTip.setLocation(new java.awt.Point(event.getXOnScreen(), event.getYOnScreen()));
		} else {
			this.toolTip.setVisible(false);
		}
	}

	public ToolTipWindow getToolTip() {
		return toolTip;
	}

	/**
	 * Pairs a tooltip item with the paint for its label. The flag tells the tooltip the order lies
	 * close enough to the cursor time to be highlighted.
	 */
	class ItemCache {
		private Object item;
		private Paint labelColor;
		private boolean isNearest = false;

		ItemCache(Object item, Paint labelColor) {
			this.item = item;
			this.labelColor = labelColor;
		}

		public Object getItem() {
			return item;
		}

		public Paint getLabelColor() {
			return labelColor;
		}

		public void setIsNearest(boolean isNearest) {
			this.isNearest = isNearest;
		}

		public boolean isNearest() {
			return this.isNearest;
		}
	}

	/**
	 * 重绘时清空已描绘的坐标值
	 */
	@Override
	public void paintComponent(Graphics g) {
		// A full repaint wipes the XOR-drawn text. Forgetting the stored strings stops the next
		// draw from XOR-ing old text, which would paint it instead of erasing it.
		super.paintComponent(g);
		this.yValue = null;
		this.xValue = null;

	}

	// 描绘y轴
	public void drawYValue(MouseEvent event) {
		// Finds the subplot under the mouse and uses its first range axis located BOTTOM_OR_LEFT.
		// That axis must be a MyNumberAxis, since its tick unit formats the value.
		int x = event.getX();
		int y = event.getY();
		Point2D point2 = translateScreenToJava2D(new Point(x, y));

		PlotRenderingInfo plotRenderingInfo = this.getChartRenderingInfo().getPlotInfo();
		CombinedDomainXYPlot plot = (CombinedDomainXYPlot) (this.getChart().getPlot());
		// 取得每个子图的个数
		int subCount = plotRenderingInfo.getSubplotCount();
		for (int i = 0; i < subCount; i++) {
			// 获取子图
			Rectangle2D plotArea2 = plotRenderingInfo.getSubplotInfo(i).getPlotArea();
			double y2 = translateScreenToJava2D(new Point(0, event.getY())).getY();
			if (y2 < plotArea2.getMaxY() && point2.getY() > plotArea2.getMinY() && plot.getSubplots().size() > i) {
				XYPlot xyPlot = (XYPlot) plot.getSubplots().get(i);
				int rangCount = xyPlot.getRangeAxisCount();
				ValueAxis valueAxis = null;
				for (int count = 0; count < rangCount; count++) {
					if (xyPlot.getRangeAxisLocation(count) != null
							&& xyPlot.getRangeAxisLocation(count) == AxisLocation.BOTTOM_OR_LEFT) {
						valueAxis = xyPlot.getRangeAxis(count);
						break;
					}
				}
				NumberTickUnit numberTickUnit = ((MyNumberAxis) valueAxis).getTickUnit();
				double chartY = valueAxis.java2DToValue(point2.getY(), plotArea2, xyPlot.getRangeAxisEdge());
				Graphics2D g2 = (Graphics2D) this.getGraphics();
				// 设置xor模式
				g2.setXORMode(Color.orange);
				// Text is drawn only when a horizontal trace line exists. The old label is drawn
				// again to erase it, then the new value is placed 4 px right of and 4 px above the
				// line's left end.
				if (getHorizontalTraceLine() != null) {
					if (yValue != null) {
						g2.drawString(yValue, this.x, this.y);
					}

					yValue = (String) numberTickUnit.valueToString(chartY);
					this.x = (int) getHorizontalTraceLine().getX1() + 4;
					this.y = (int) getHorizontalTraceLine().getY1() - 4;
					g2.drawString(yValue, this.x, this.y);
				}
				g2.setPaintMode();
				break;
			}
		}
	}

	// 描绘x轴数据
	public void drawXValue(MouseEvent event) {
		// Formats the crosshair time at the precision of the domain axis tick unit, which requires
		// a SampleDateAxis. For example, MINUTE ticks give "yyyy/MM/dd HH:mm", and unknown units
		// fall back to seconds.
		int x = event.getX();
		int y = event.getY();
		Point2D point2 = translateScreenToJava2D(new Point(x, y));
		XYPlot xyPlot = (XYPlot) this.getChart().getXYPlot();
		ValueAxis dateAxis = xyPlot.getDomainAxis();
		DateTickUnitType unitType = ((SampleDateAxis) dateAxis).getTickUnit().getUnitType();
		RectangleEdge domainAxis = xyPlot.getDomainAxisEdge();

		java.awt.geom.Rectangle2D plotArea = this.getChartRenderingInfo().getPlotInfo().getDataArea();

		double chartX = dateAxis.java2DToValue(point2.getX(), plotArea, domainAxis);
		long time = (long) chartX;
		Graphics2D g2 = (Graphics2D) this.getGraphics();
		g2.setXORMode(Color.orange);
		// Uses the same XOR erase-and-redraw as drawYValue. The new text is placed 4 px right of
		// and 4 px above the vertical line's second endpoint.
		if (getVerticalTraceLine() != null) {
			if (xValue != null) {
				g2.drawString(xValue, x1, y1);
			}

			if (DateTickUnitType.SECOND.equals(unitType)) {
				xValue = StringUtil.date2string(new Date(time), "yyyy/MM/dd HH:mm:ss");
			} else if (DateTickUnitType.MINUTE.equals(unitType)) {
				xValue = StringUtil.date2string(new Date(time), "yyyy/MM/dd HH:mm");
			} else if (DateTickUnitType.MILLISECOND.equals(unitType)) {
				xValue = StringUtil.date2string(new Date(time), "yyyy/MM/dd HH:mm:ss.SSS");
			} else if (DateTickUnitType.HOUR.equals(unitType)) {
				xValue = StringUtil.date2string(new Date(time), "yyyy/MM/dd HH时");
			} else if (DateTickUnitType.DAY.equals(unitType)) {
				xValue = StringUtil.date2string(new Date(time), "yyyy/MM/dd");
			} else if (DateTickUnitType.MONTH.equals(unitType)) {
				xValue = StringUtil.date2string(new Date(time), "yyyy/MM");
			} else if (DateTickUnitType.YEAR.equals(unitType)) {
				xValue = StringUtil.date2string(new Date(time), "yyyy");
			} else {
				xValue = StringUtil.date2string(new Date(time), "yyyy/MM/dd HH:mm:ss");
			}

			x1 = (int) getVerticalTraceLine().getX2() + 4;
			y1 = (int) getVerticalTraceLine().getY2() - 4;
			g2.drawString(xValue, x1, y1);
		}
		g2.setPaintMode();
	}

}
