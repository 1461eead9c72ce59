/*
 * Builds a black order-info panel that shows date, time, a price for each order direction
 * (long/short entry/exit) and deal volume, and refreshes it from chart change events.
 * initDetailInfoPanel must run first, because it creates every label and fills the two maps. Both
 * maps share the same English keys, so one key finds both a title and its price label.
 * chartChanged reacts only to open/close chart events. A null item clears the panel through
 * dispose; otherwise the named direction's price is written, and for real periods its title turns
 * red while date, time and volume are filled.
 */
package com.lanlazo.studio.chart.pannel;

import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.event.ChartPanelChangeEvent;
import com.lanlazo.studio.chart.event.ChartPanelChangeListener;
import com.lanlazo.studio.chart.event.PanelLabelEvent;
import com.lanlazo.studio.chart.extend.series.SimpleOrderDataItem;
import com.lanlazo.studio.chart.util.ColorConfig;
import com.lanlazo.trading.hedge.result.util.NumberUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

public class OrderDetailInfoPanel implements ChartPanelChangeListener {           // 委托信息面板

	/**
	 * Keyed by the English names ("Long Entry" etc.) that chartChanged receives as the event name;
	 * addLabelMaps, the only writer, puts the same key into both maps.
	 */
	private Map<String, JLabel>			priceLabels	= new HashMap<String, JLabel>();	// 记录标签及对应所显示的值的组件
	private Map<String, JLabel>			titleLabels	= new HashMap<String, JLabel>();	// 记录标签及对应的名称组件

	private JLabel						dealVol;									// 成交量标签
	private JLabel						timeValue, dateValue;									// 时间标签

	/**
	 * 生成委托价量及时间信息面板.
	 */
	public JPanel initDetailInfoPanel() {
		final MatteBorder border = new MatteBorder(0, 0, 1, 0, Color.RED);

		JPanel orderInfoPanel = new JPanel();
		orderInfoPanel.setLayout(new BorderLayout());
		orderInfoPanel.setBackground(Color.BLACK);

		JLabel loca = new JLabel(" 委托信息");
		loca.setForeground(Color.YELLOW);
		loca.setHorizontalAlignment(JLabel.LEFT);
		loca.setFont(new Font("黑体", Font.BOLD, 16));
		loca.setBorder(border);

		// Four rows stacked from the top: date/time, long entry/exit, short entry/exit, volume.
		JPanel pan = getNewJPanel(null, 4, 1);

		JPanel timePanel = getNewJPanel(border, 2, 2);
		timePanel.setLayout(new GridLayout(2, 2));
		dateValue = newValueJLabel("--", ColorConfig.labelPaint);
		timeValue = newValueJLabel("--", ColorConfig.labelPaint);
		timePanel.add(newJLabel("日期", ColorConfig.labelPaint));
		timePanel.add(dateValue);
		timePanel.add(newJLabel("时间", ColorConfig.labelPaint));
		timePanel.add(timeValue);

		// One row of four cells: title, price, title, price.
		JPanel pan1 = getNewJPanel(border, 1, 4);
		addLabelMaps(pan1, "买开", "Long Entry");
		addLabelMaps(pan1, "买平", "Long Exit");

		JPanel pan2 = getNewJPanel(border, 1, 4);
		addLabelMaps(pan2, "卖开", "Short Entry");
		addLabelMaps(pan2, "卖平", "Short Exit");

		// Zero-width border, so the last row has no red separator line under it.
		MatteBorder border1 = new MatteBorder(0, 0, 0, 0, Color.RED);
		JPanel pan3 = getNewJPanel(border1, 1, 2);
		dealVol = newValueJLabel("--", ColorConfig.upColor);
		pan3.add(newJLabel("成交量", ColorConfig.labelPaint));
		pan3.add(dealVol);

		pan.add(timePanel);
		pan.add(pan1);
		pan.add(pan2);
		pan.add(pan3);

		orderInfoPanel.add(loca, BorderLayout.PAGE_START);
		orderInfoPanel.add(pan, BorderLayout.CENTER);
		return orderInfoPanel;
	}

	/** 生成面板 */
	private JPanel getNewJPanel(MatteBorder border, int row, int column) {
		JPanel pan = new JPanel();
		pan.setLayout(new GridLayout(row, column));
		pan.setBackground(Color.BLACK);
		if (border != null) {
			pan.setBorder(border);
		}
		return pan;
	}

	/**
	 * 生成新的名称标签(靠左).
	 */
	private JLabel newJLabel(String content, Color foreground) {
		JLabel l = new JLabel(" " + content);
		l.setForeground(foreground);
		l.setHorizontalAlignment(JLabel.LEFT);
		return l;
	}

	/**
	 * 生成新的数值标签(靠右).
	 */
	private JLabel newValueJLabel(String content, Color foreground) {
		JLabel l = new JLabel(content + " ");
		l.setForeground(foreground);
		l.setHorizontalAlignment(JLabel.RIGHT);
		return l;
	}

	/**
	 * 将标签【买开】、【买平】等与对应组件加入对应panel，并存入map.
	 */
	private void addLabelMaps(JPanel pan, String key, String keyType) {
		// The title shows the Chinese caption while the map key is keyType, so lookups by event
		// name use the English form.
		JLabel title = newJLabel(key, ColorConfig.labelPaint);
		JLabel value = newValueJLabel("--", ColorConfig.upColor);
		pan.add(title);
		pan.add(value);
		titleLabels.put(keyType, title);
		priceLabels.put(keyType, value);
	}

	@Override
	public void chartChanged(ChartPanelChangeEvent e) {
		if (e == null) {
			return;
		}
		// Only open/close order charts feed this panel; other panel types leave it unchanged.
		if (!e.getChartPanelType().equals(ChartPanelType.OPENCLOSE)) {
			return;
		}
		try {
			SimpleOrderDataItem item = (SimpleOrderDataItem) e.getItem();
			if (item == null) {
				dispose();
			} else {
				String name = e.getName();
				boolean isset = false;
				Color color = (Color) e.getColor();
				// Only real-period events move the red highlight and fill date, time and volume;
				// otherwise every title turns white but the price is still written.
				if (e.isRealperiod()) {
					isset = setValue(item, name, color);
				}
				// After a successful setValue every title except the current one is reset to
				// white, so at most one stays red; when isset is false all are reset.
				for (String s : titleLabels.keySet()) {
					if (isset) {
						if (!name.equals(s)) {
							titleLabels.get(s).setForeground(Color.WHITE);
						}
					} else {
						titleLabels.get(s).setForeground(Color.WHITE);
					}
				}

				// The price is formatted to e.getDigit() places; an unregistered name yields a
				// null label, which setLabelValue ignores, and cast failures are caught below.
				setLabelValue(priceLabels.get(name), NumberUtil.formatByDig((Double) item.getValue(), e.getDigit()),
						color);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 设置委托信息.
	 *
	 * @return name是否存在
	 */
	private boolean setValue(SimpleOrderDataItem kItem, String name, Color color) {
		// For an unknown name nothing changes, and false tells chartChanged to whiten every title.
		if (titleLabels.get(name) == null) {
			return false;
		}
		titleLabels.get(name).setForeground(Color.RED);
		setLabelValue(dealVol, String.valueOf(kItem.getDealVol()), color);
		// Both date and time are taken from the midpoint of the item's period.
		setLabelValue(dateValue, StringUtil.date2string(new Date(kItem.getPeriod().getMiddleMillisecond()), "yyyy/MM/dd"), color);
		setLabelValue(timeValue, StringUtil.date2string(new Date(kItem.getPeriod().getMiddleMillisecond()), "HH:mm:ss.SSS"), color);
		return true;
	}

	/**
	 * 设置面板标签的内容及颜色.
	 */
	private void setLabelValue(JLabel label, String content, Color foreground) {
		// The null guard lets callers pass priceLabels.get(name) for names that were never
		// registered.
		if (label == null) {
			return;
		}
		label.setText(content + " ");
		label.setForeground(foreground);
	}

	@Override
	public void init(PanelLabelEvent e) {

	}

	@Override
	public void dispose() {
		try {
			// Before initDetailInfoPanel the maps are empty and dealVol is null; the resulting
			// exception is caught and printed.
			for (String s : priceLabels.keySet()) {
				priceLabels.get(s).setText("-- ");
				titleLabels.get(s).setForeground(Color.WHITE);
			}
			dealVol.setText("-- ");
			dateValue.setText("-- ");
			timeValue.setText("-- ");
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
