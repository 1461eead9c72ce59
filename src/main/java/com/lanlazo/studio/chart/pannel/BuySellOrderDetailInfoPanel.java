/*
 * Builds a black Swing panel that shows market-depth quotes and tick statistics, and keeps its
 * value labels so chart events can rewrite them later. initDetailInfoPanel must run first, because
 * it creates every label and files it in two maps: one keyed by depth type, holding labels in row
 * order, and one keyed by statistic. chartChanged then routes each event by panel type to the
 * depth or tick updater. Each updater formats the event's numbers and sets text and colour on the
 * stored labels. A null item, or dispose, resets label text to a placeholder and leaves the
 * colours as they were.
 */
package com.lanlazo.studio.chart.pannel;

import com.lanlazo.studio.chart.ChartDataModel;
import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.MarketDepthData;
import com.lanlazo.studio.chart.dto.MarketDepthDataType;
import com.lanlazo.studio.chart.dto.PositionData;
import com.lanlazo.studio.chart.event.ChartPanelChangeEvent;
import com.lanlazo.studio.chart.event.ChartPanelChangeListener;
import com.lanlazo.studio.chart.event.PanelLabelEvent;
import com.lanlazo.studio.chart.extend.series.SimpleMarketDepthDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTickDataItem;
import com.lanlazo.studio.chart.manager.ChartManager;
import com.lanlazo.trading.hedge.result.util.NumberUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

/**
 * 委托买卖详细信息面板
 */

public class BuySellOrderDetailInfoPanel implements ChartPanelChangeListener{

	/**
	 * Source of the data model, read only while building the panel to check sample and strategy
	 * modes.
	 */
	private ChartManager manager;

	/**
	 * Value labels per depth type, appended in the order addPanel builds rows, so index 0 is the
	 * top row of the sell or buy grid; the updaters read positions 0 to 4 of each list.
	 */
	private Map<MarketDepthDataType, List<JLabel>> buySellLabels = new HashMap<MarketDepthDataType, List<JLabel>>();

	/**
	 * One value label per statistic created during the build; its key set decides which statistics
	 * the tick updater writes, so a statistic skipped at build time is never shown.
	 */
	private Map<PositionData, JLabel> tickLabels = new HashMap<PositionData, JLabel>();

	public BuySellOrderDetailInfoPanel(ChartManager chartManager) {
		super();
		this.manager = chartManager;
	}

	/**
	 * Builds the whole component tree and fills both label maps; it must run before events arrive,
	 * since the updaters only write labels already in the maps.
	 */
	public JPanel initDetailInfoPanel() {
		// 先定义一个红色的边,后面重复使用
		MatteBorder pinkMatteBorder = new MatteBorder(0, 0, 1, 0, Color.RED);
		// 主面板
		JPanel masterPanel = new JPanel();
		masterPanel.setLayout(new BorderLayout());
		masterPanel.setBackground(Color.BLACK);
		
		// 顶部标识面板
		JLabel topLabel = new JLabel(" 盘口信息");
		topLabel.setForeground(Color.YELLOW);
		topLabel.setHorizontalAlignment(SwingConstants.LEFT);
		topLabel.setBorder(pinkMatteBorder);
		topLabel.setFont(new Font("黑体", Font.BOLD, 16));

		// 1、复合面板
		JPanel compotePanel = getJPanelGrid(new GridLayout(-1, 1), null);

		// 2、指标面板
		JPanel targetPanel = getJPanelGrid(new GridBagLayout(), pinkMatteBorder);
		// A non-positive row count lets GridLayout add rows as panels are added, so the
		// statistics, sell and buy panels stack in one column in the order added.
		compotePanel.add(targetPanel);
		
		// 判断如果是样本无法显示成交量
		ChartDataModel model = this.manager.getDataModel();
		// Name/value pairs are placed two per row: the first pair takes columns 0-1 of row 0, the
		// second takes 2-3, then columnIndex reaches 4, and 4 % 4 == 0 moves to row 1, column 0.
		int rowIndex = 0;
		int columnIndex = 0;
		// One constraints object is reused for every add; GridBagLayout stores a copy when a
		// component is added, so later mutation does not move earlier labels.
		GridBagConstraints constraints = new GridBagConstraints();
		for (PositionData posit : PositionData.values()) {
			// In sample mode the volume statistic gets no labels, so it is also absent from
			// tickLabels.
			if (posit.equals(PositionData.DEALVOL)
					&& model.isSample()) {
				
			} else {
				// Turnover moves down a row, puts its name in column 0 and its value across
				// columns 1 to 3, then resets the column so the next pair starts at column 0.
				if (posit.equals(PositionData.DEALQUANTUM)) {
					rowIndex++;
					targetPanel.add(newJLabel(PositionData.DEALQUANTUM.getName(), Color.WHITE),
							getGridBagConstraints(constraints, rowIndex, 0, 1));
					JLabel turnoverLabel = new JLabel(" --");
					turnoverLabel.setForeground(Color.RED);
					turnoverLabel.setHorizontalAlignment(SwingConstants.LEFT);
					targetPanel.add(turnoverLabel, getGridBagConstraints(constraints, rowIndex, 1, 3));
					tickLabels.put(PositionData.DEALQUANTUM, turnoverLabel);
					columnIndex = 0;
				} else {
					addPositionPanel(targetPanel, posit, constraints, rowIndex, columnIndex, 1);
					columnIndex += 2;
					if ((columnIndex % 4) == 0) {
						rowIndex += 1;
						columnIndex = 0;
					}
				}
			}
		}

		// 3、卖出面板
		JPanel sellPanel = getJPanelGrid(new GridLayout(-1, 3), null);
		sellPanel.setBorder(pinkMatteBorder);
		compotePanel.add(sellPanel);

		// 4、买入面板
		JPanel buyPanel = getJPanelGrid(new GridLayout(-1, 3), null);
		// 策略模式下增加间隔线
		if (manager.getDataModel().isStrategy()) {
			buyPanel.setBorder(pinkMatteBorder);
		}
		compotePanel.add(buyPanel);

		// 5、加载具体数据
		for (MarketDepthData depth : MarketDepthData.values()) {
			// Rows are split by the first character of each depth entry's name and added in enum
			// order, so list positions follow that order; a name with neither prefix gets no row.
			if (depth.getName().startsWith("卖")) {
				addPanel(sellPanel, MarketDepthDataType.SELLPRICE, MarketDepthDataType.SELLVOL, depth.getName());
			} else if (depth.getName().startsWith("买")) {
				addPanel(buyPanel, MarketDepthDataType.BUYPRICE, MarketDepthDataType.BUYVOL, depth.getName());
			}
		}

		masterPanel.add(topLabel, BorderLayout.PAGE_START);
		masterPanel.add(compotePanel, BorderLayout.CENTER);
		return masterPanel;
	}
	
	/**
	 * Mutates and returns the shared constraints; every cell fills horizontally with equal
	 * weights, so columns share extra width evenly.
	 */
	private GridBagConstraints getGridBagConstraints(GridBagConstraints constraints, int y, int x, int width) {
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = width;
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.weightx = 1;
		constraints.weighty = 1;
		return constraints;
	}

	/**
	 * 添加指标的名称标签和值标签
	 * 
	 * @param parent
	 * @param posit
	 * @param constraints
	 * @param rowIndex
	 * @param colIndex
	 * @param width
	 */
	private void addPositionPanel(JPanel parent, PositionData posit, GridBagConstraints constraints, int rowIndex, int colIndex, int width) {
		// The name label goes in colIndex and the value label in colIndex + 1, both with the same
		// width.
		parent.add(newJLabel(posit.getName(), Color.WHITE), getGridBagConstraints(constraints, rowIndex, colIndex, width));
		JLabel label = newValueJLabel("--", Color.RED);
		parent.add(label, getGridBagConstraints(constraints, rowIndex, colIndex + 1, width));
		// A second call for the same statistic would replace the map entry, so the earlier label
		// would stay in the panel but stop being updated.
		tickLabels.put(posit, label);

	}

	/**
	 * 设置Panel的属性
	 * 
	 * @param layout
	 * @param field
	 * @return
	 */
	private JPanel getJPanelGrid(LayoutManager layout, MatteBorder field) {
		JPanel panel = new JPanel();
		panel.setLayout(layout);
		panel.setBackground(Color.BLACK);
		if (field != null) {
			panel.setBorder(field);
		}
		return panel;
	}

	/**
	 * Appends one three-cell row (name, price, volume) and puts its price and volume labels at the
	 * end of their type lists, which ties list index to row position.
	 */
	private void addPanel(JPanel panel, MarketDepthDataType priceType, MarketDepthDataType volType, String leftName) {
		panel.add(newJLabel(leftName, Color.WHITE));
		JLabel priceLabel = newValueJLabel("--", Color.RED);
		panel.add(priceLabel);
		JLabel sellLabel = newValueJLabel("--", Color.RED);
		panel.add(sellLabel);
		addLabelForType(priceType, priceLabel);
		addLabelForType(volType, sellLabel);
	}

	/**
	 * The first label of a type creates its list; later labels are appended.
	 */
	private void addLabelForType(MarketDepthDataType type, JLabel label) {
		if (buySellLabels.containsKey(type)) {
			buySellLabels.get(type).add(label);
		} else {
			List<JLabel> list = new ArrayList<JLabel>();
			list.add(label);
			buySellLabels.put(type, list);
		}
	}

	private JLabel newJLabel(String name, Color color) {
		// Names get a leading space and left alignment, while values get a trailing space and
		// right alignment; setLabelValue and the reset methods keep that trailing space.
		JLabel label = new JLabel(" " + name);
		label.setForeground(color);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		return label;
	}

	private JLabel newValueJLabel(String name, Color color) {
		JLabel label = new JLabel(name + " ");
		label.setForeground(color);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		return label;
	}

	/**
	 * Ignores null events and any panel type other than depth and time line; an exception from an
	 * update, such as a failed cast of the item, is printed and swallowed, and labels after the
	 * failing one keep their old text.
	 */
	@Override
	public void chartChanged(ChartPanelChangeEvent e) {

		if (e == null) {
			return;
		}
		try {
			if (e.getChartPanelType().equals(ChartPanelType.BUYSELL)) {
				setJLabelValue(e);
			} else if (e.getChartPanelType().equals(ChartPanelType.T)) {
				setTickJLabelValue(e);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 设置T时间线的值
	 * 
	 * @param e
	 */
	private void setTickJLabelValue(ChartPanelChangeEvent e) {
		// A null item means there is no current tick, and only the tick labels are cleared.
		SimpleTickDataItem tickItem = (SimpleTickDataItem) e.getItem();
		if (tickItem == null) {
			disposeTick();
			return;
		}
		int digit = e.getDigit();
		// Iterates only the statistics that have labels, not every enum value; a constant with no
		// case leaves its label unchanged.
		for (PositionData data : tickLabels.keySet()) {
			switch (data) {
			case NEWPRICE:// 最新价格
				setLabelValue(tickLabels.get(data), NumberUtil.formatByDig(tickItem.getMd().getLatestPrice(), digit),
						tickItem.getColorMap().get(PositionData.NEWPRICE));
				break;
			case AVERAGE:// 平均价格
				setLabelValue(tickLabels.get(data), NumberUtil.formatByDig(tickItem.getMd().getAvgLatestPrice(), digit),
						tickItem.getColorMap().get(PositionData.AVERAGE));
				break;
			case OPENPRICE:// 开盘价
				setLabelValue(tickLabels.get(data), NumberUtil.formatByDig(tickItem.getMd().getOpen(), digit),
						Color.WHITE);
				break;
			case HIGHPRICE:// 最高价
				setLabelValue(tickLabels.get(data), NumberUtil.formatByDig(tickItem.getMd().getHigh(), digit),
						Color.RED);
				break;
			case LOWPRICE:// 最低价
				setLabelValue(tickLabels.get(data), NumberUtil.formatByDig(tickItem.getMd().getLow(), digit),
						Color.GREEN);
				break;
			case DEALVOL:// 成交量
				// A null colour here falls back to red in setLabelValue.
				setLabelValue(tickLabels.get(data), String.valueOf(tickItem.getMd().getLatestVol()),
						null);
				break;
			case HOLDVOL:// 持仓量
				setLabelValue(tickLabels.get(data), String.valueOf(tickItem.getMd().getOpenInt()),
						tickItem.getColorMap().get(PositionData.HOLDVOL));
				break;
			case DEALQUANTUM:// 成交金额
				// Turnover always uses zero decimals, whatever the event's digit setting.
				setLabelValue(tickLabels.get(data), NumberUtil.standardFormatByDig(tickItem.getMd().getTurnover(), 0),
						null);
				break;
			case NOWVOL:// 现量
				setLabelValue(tickLabels.get(data), String.valueOf(tickItem.getPartyaksa()),
						Color.WHITE);
				break;
			case INCREASE:// 涨幅
				setLabelValue(tickLabels.get(data), String.valueOf(tickItem.getIncrease()),
						tickItem.getColorMap().get(PositionData.INCREASE));
				break;
			}
		}
	}

	/**
	 * A null paint yields red; any other paint is cast to Color, so a Paint that is not a Color
	 * throws ClassCastException, which chartChanged catches.
	 */
	private void setLabelValue(final JLabel label, final String value, final Paint paint) {
		// 属性默认为RED
		if(paint == null){
			label.setForeground(Color.RED);
		}else{
			label.setForeground((Color) paint);
		}
		label.setText(value + " ");
	}

	/**
	 * 设置买卖标签的值
	 * 
	 * @param labels
	 * @param value1
	 * @param value2
	 * @param value3
	 * @param value4
	 * @param value5
	 * @param paint1
	 * @param paint2
	 * @param paint3
	 * @param paint4
	 * @param paint5
	 */
	private void setBuySellLabelValue(List<JLabel> labels, String value1, String value2, String value3, String value4,
			String value5, Color paint1, Color paint2, Color paint3, Color paint4, Color paint5) {
		// Writes fixed positions 0 to 4, so the list needs at least five labels; any further
		// labels are left untouched.
		setLabelValue(labels.get(0), value1, paint1);
		setLabelValue(labels.get(1), value2, paint2);
		setLabelValue(labels.get(2), value3, paint3);
		setLabelValue(labels.get(3), value4, paint4);
		setLabelValue(labels.get(4), value5, paint5);
	}

	/**
	 * 设置买入卖出的值
	 * 
	 * @param e
	 */
	private void setJLabelValue(ChartPanelChangeEvent e) {
		// The item type picks which label list is written, so one event updates one column of one
		// side.
		SimpleMarketDepthDataItem item = (SimpleMarketDepthDataItem) e.getItem();
		if (item == null) {
			disposeBuySell();
			return;
		}
		int digit = e.getDigit();
		switch (item.getType()) {
		case SELLPRICE:// 卖出价格
			// Sell rows are filled with the fifth level first, so values and colours are passed in
			// reverse: label 0 gets value4 with colour 4, and label 4 gets the first level with
			// colour 0.
			setBuySellLabelValue(buySellLabels.get(MarketDepthDataType.SELLPRICE),
					NumberUtil.formatByDig(item.getValue4(), digit), // 卖5
					NumberUtil.formatByDig(item.getValue3(), digit), // 卖4
					NumberUtil.formatByDig(item.getValue2(), digit), // 卖3
					NumberUtil.formatByDig(item.getValue1(), digit), // 卖2
					NumberUtil.formatByDig((Double) item.getValue(), digit), // 卖1
					item.getColorList().get(4), item.getColorList().get(3), item.getColorList().get(2),
					item.getColorList().get(1), item.getColorList().get(0));
			break;
		case SELLVOL:// 卖出量
			setBuySellLabelValue(buySellLabels.get(MarketDepthDataType.SELLVOL), 
					getVol(item.getValue4()), // 卖5
					getVol(item.getValue3()), // 卖4
					getVol(item.getValue2()), // 卖3
					getVol(item.getValue1()), // 卖2
					getVol(item.getValue()), // 卖1
					item.getColorList().get(4), item.getColorList().get(3), item.getColorList().get(2),
					item.getColorList().get(1), item.getColorList().get(0));
			break;
		case BUYPRICE:// 买入价格
			// Buy rows are filled with the first level first, so values and colours go in their
			// natural order.
			setBuySellLabelValue(buySellLabels.get(MarketDepthDataType.BUYPRICE), 
					NumberUtil.formatByDig((Double) item.getValue(), digit), // 买1
					NumberUtil.formatByDig(item.getValue1(), digit), // 买2
					NumberUtil.formatByDig(item.getValue2(), digit), // 买3
					NumberUtil.formatByDig(item.getValue3(), digit), // 买4
					NumberUtil.formatByDig(item.getValue4(), digit), // 买5
					item.getColorList().get(0), item.getColorList().get(1),
					item.getColorList().get(2), item.getColorList().get(3), item.getColorList().get(4));
			break;
		case BUYVOL:// 买入量
			setBuySellLabelValue(buySellLabels.get(MarketDepthDataType.BUYVOL), 
					getVol(item.getValue()), // 买1
					getVol(item.getValue1()), // 买2
					getVol(item.getValue2()), // 买3
					getVol(item.getValue3()), // 买4
					getVol(item.getValue4()), // 买5
					item.getColorList().get(0),
					item.getColorList().get(1), item.getColorList().get(2), item.getColorList().get(3),
					item.getColorList().get(4));
			break;
		}
	}

	/**
	 * 获取委托买入卖出的量
	 * 
	 * @param number
	 * @return
	 */
	private String getVol(Number number){
		// The "#" pattern prints no decimals and no grouping, and DecimalFormat rounds half-even
		// by default, so 12.5 prints "12" and 13.5 prints "14"; a null number throws
		// IllegalArgumentException.
		return new DecimalFormat("#").format(number);
	}
	
	/**
	 * Nothing happens on init; the labels are built by initDetailInfoPanel.
	 */
	@Override
	public void init(PanelLabelEvent event) {}

	@Override
	public void dispose() {
		// Resets both depth and tick labels to the placeholder; colours from the last update
		// remain.
		try {
			disposeBuySell();
			disposeTick();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 清空买卖盘的值
	 */
	private void disposeBuySell(){
		// Changes text only, so each label keeps the foreground its last update set.
		for (List<JLabel> labels : buySellLabels.values()) {
			for (JLabel label : labels) {
				label.setText("-- ");
			}
		}
	}

	/**
	 * 清空T时间线的值
	 */
	private void disposeTick(){
		// Clears every registered statistic, including ones the tick updater has no case for.
		for (PositionData key : tickLabels.keySet()) {
			tickLabels.get(key).setText("-- ");
		}
	}
}
