/*
 * Shows a bordered black info box with a title and one name/value row per KPrice, and refreshes
 * the values when a K-chart change event arrives. initDetailInfoPanel must run first: it builds
 * the value labels and stores them in labels, which chartChanged, dispose and setLabelValue then
 * read. chartChanged ignores events from other panel types, blanks every value when the event has
 * no OHLC bar, and otherwise writes formatted prices, volume, open interest and timestamps with
 * per-field colours. dispose resets every value to the placeholder text.
 */
package com.lanlazo.studio.chart.pannel;

import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.KPrice;
import com.lanlazo.studio.chart.event.ChartPanelChangeEvent;
import com.lanlazo.studio.chart.event.ChartPanelChangeListener;
import com.lanlazo.studio.chart.event.PanelLabelEvent;
import com.lanlazo.studio.chart.extend.series.SimpleOHLCItem;
import com.lanlazo.studio.chart.util.ColorConfig;
import com.lanlazo.trading.hedge.result.util.NumberUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Paint;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

import org.jfree.data.time.TimeSeriesDataItem;

/**
 * K线面板值信息面板
 */
public class KDetailInfoPanel implements ChartPanelChangeListener {

	/**
	 * Holds the right-hand value label for each KPrice, filled once by initDetailInfoPanel;
	 * chartChanged and dispose look labels up here, so they need that method to have run first.
	 */
	private Map<KPrice, JLabel> labels = new HashMap<KPrice, JLabel>();

	/**
	 * 初始化详细信息面板.
	 */
	public JPanel initDetailInfoPanel() {
		MatteBorder line = new MatteBorder(0, 0, 1, 0, Color.RED);
		JPanel main = new JPanel();
		main.setLayout(new BorderLayout());
		main.setBackground(Color.BLACK);
		main.setBorder(line);

		// ********************* 内容部分 **********************/
		JPanel content = new JPanel();
		// Each KPrice adds a name label and then a value label, so the two columns pair up as one
		// row per constant; nine rows match the nine cases handled in chartChanged.
		content.setLayout(new GridLayout(9, 2));
		content.setBackground(Color.BLACK);
		JLabel title = new JLabel(" K线信息");
		title.setHorizontalAlignment(JLabel.LEFT);
		title.setForeground(Color.YELLOW);
		title.setFont(new Font("黑体", Font.BOLD, 16));
		title.setBorder(line);

		main.add(title, BorderLayout.PAGE_START);
		main.add(content, BorderLayout.CENTER);

		// 初始化K线中的内容信息
		for (KPrice point : KPrice.values()) {
			JLabel field = newJLabel(point.getName(),
					ColorConfig.labelPaint);
			content.add(field);

			// Starts as "--" in the constant's own colour, which stays the colour of the date and
			// time values because those updates pass a null paint.
			JLabel value = newValueJLabel("--", point.getColor());
			labels.put(point, value);
			content.add(value);
		}
		return main;
	}

	/**
	 * 初始化JLabel
	 * 
	 * @param content
	 *            内容
	 * @param c
	 *            颜色
	 */
	private JLabel newJLabel(String content, Color c) {
		JLabel field = new JLabel(" " + content);
		field.setHorizontalAlignment(JLabel.LEFT);
		field.setForeground(c);
		return field;
	}

	private JLabel newValueJLabel(String content, Color c) {
		JLabel label = new JLabel(content + " ");
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setForeground(c);
		return label;
	}

	@Override
	public void chartChanged(ChartPanelChangeEvent evt) {
		if (evt == null) {
			return;
		}

		// Only events from the K panel update this box; a null event or panel type leaves the
		// labels untouched.
		if (evt.getChartPanelType() == null
				|| !evt.getChartPanelType().equals(ChartPanelType.K)) {
			return;
		}

		SimpleOHLCItem ohlc = evt.getOhlc();
		// With no OHLC bar, every value is blanked to "-- ", but the date and time are still taken
		// from the series item's period end if the event carries one.
		if (ohlc == null) {
			// 置空
			for (KPrice price : labels.keySet()) {
				labels.get(price).setText("-- ");
			}

			TimeSeriesDataItem item = evt.getItem();
			if (item != null) {
				setLabelValue(labels.get(KPrice.DATE),
						StringUtil.date2string(item.getPeriod().getEnd(),
								"yyyy/MM/dd"), null);
				setLabelValue(labels.get(KPrice.TIME),
						StringUtil.date2string(item.getPeriod().getEnd(),
								"HH:mm:ss.SSS"), null);
			}

		} else {
			// The digit count from the event sets the decimals for the open, high, low, close and
			// change values; volume and open interest are printed as-is.
			int digit = evt.getDigit();
			for (KPrice price : labels.keySet()) {
				switch (price) {
				case DATE:// 日期
					setLabelValue(labels.get(price),
							StringUtil.date2string(ohlc.getPeriod().getEnd(),
									"yyyy/MM/dd"), null);
					break;
				case TIME:// 时间
					setLabelValue(labels.get(price),
							StringUtil.date2string(ohlc.getPeriod().getEnd(),
									"HH:mm:ss.SSS"), null);
					break;
				case OPEN:// 开
					setLabelValue(labels.get(price),
							NumberUtil.formatByDig(ohlc.getOpenValue(), digit),
							(Paint) ohlc.getColorMap().get(KPrice.OPEN));
					break;
				case HIGH:// 高
					setLabelValue(labels.get(price),
							NumberUtil.formatByDig(ohlc.getHighValue(), digit),
							Color.RED);
					break;
				case LOW:// 低
					setLabelValue(labels.get(price),
							NumberUtil.formatByDig(ohlc.getLowValue(), digit),
							Color.GREEN);
					break;
				case CLOSE:// 收
					setLabelValue(labels.get(price),
							NumberUtil.formatByDig(ohlc.getCloseValue(), digit),
							(Paint) ohlc.getColorMap().get(KPrice.CLOSE));
					break;
				case UPDOWN:// 涨跌额
					// The change amount uses the event's digit count, but the change rate is
					// always formatted to 4 digits, and both are shown in the close colour.
					setLabelValue(labels.get(price),
							NumberUtil.formatByDig(ohlc.getBar()
									.getPriceChange(), digit)
									+ "("
									+ NumberUtil
											.formatByDig(ohlc.getBar()
													.getPriceChangeRate(), 4)
									+ "%)",
							(Paint) ohlc.getColorMap().get(KPrice.CLOSE));
					break;
				case DEALHANDS:// 成交手数
					setLabelValue(labels.get(price),
							String.valueOf(ohlc.getBar().getVol()), Color.RED);
					break;
				case HOLD:// 持仓量
					setLabelValue(labels.get(price),
							String.valueOf(ohlc.getBar().getOpenInt()),
							(Paint) ohlc.getColorMap().get(KPrice.HOLD));
					break;
				}
			}
		}
	}

	/**
	 * 设置值
	 * 
	 * @param label
	 * @param paint
	 */
	private void setLabelValue(JLabel label, String value, Paint paint) {
		// The trailing space keeps right-aligned text off the panel edge. A null paint leaves the
		// current foreground unchanged; a non-null paint must be a Color, because of the cast.
		label.setText(value + " ");
		if (paint != null) {
			label.setForeground((Color) paint);
		}
	}

	@Override
	public void init(PanelLabelEvent e) {
		// Do nothing
	}

	@Override
	public void dispose() {
		// Iterates all KPrice constants rather than the map keys, so every constant must already
		// have a label.
		for (KPrice price : KPrice.values()) {
			labels.get(price).setText("-- ");
		}
	}
}
