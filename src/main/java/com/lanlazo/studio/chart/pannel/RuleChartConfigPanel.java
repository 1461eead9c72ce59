/*
 * Lets the user pick a base chart and which indicator overlays to draw on it, remembers these
 * choices per chart in defValue, and loads and saves them as lines of the data model's config
 * file. The constructor builds the combo entries from the "k", "t", "i" and optional "NetProfit"
 * groups of labelMap. It then calls readFile to seed and load defValue, and init to build the
 * controls. Choosing a new base chart first stores the outgoing chart's state with refreshStyle,
 * then rebuilds the overlay checkboxes and restores their saved state with refreshPanel. Each
 * record has the form "<key><1|0>[,overlay...][,STICK|DTICK]", where the digit says whether the
 * base chart is shown.
 */
package com.lanlazo.studio.chart.pannel;

import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.chart.manager.ChartManager;
import com.lanlazo.studio.chart.util.ChartConstant;
import com.lanlazo.studio.chart.util.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 高级设置.
 */
public class RuleChartConfigPanel extends JPanel {
	/** 基础图combo */
	private JComboBox basicCombo;
	/** 图表类型key映射 */
	private Map<String, List<String>> labelMap;
	/** 是否显示基础图box */
	private JCheckBox isVisibleBox;
	/** ChartManager */
	private ChartManager manager;

	/**
	 * Combo entries in group order k, t, i, NetProfit; this is also the order in which defValue is
	 * seeded and written back.
	 */
	private String[] items;
	/**
	 * Overlay checkboxes for the currently selected base chart, rebuilt on every selection change.
	 */
	private List<JCheckBox> box = new ArrayList<JCheckBox>();

	/**
	 * Maps a chart key to its split record; LinkedHashMap keeps the write order equal to the seed
	 * order.
	 */
	private Map<String, String[]> defValue = new LinkedHashMap<String, String[]>();

	public RuleChartConfigPanel(Map<String, List<String>> labelMap, ChartManager manager) {
		this.labelMap = labelMap;
		this.manager = manager;
		List<String> itemsList = new ArrayList<String>();
		// The k, t and i groups must be present in labelMap; NetProfit is optional.
		itemsList.addAll(labelMap.get("k"));
		itemsList.addAll(labelMap.get("t"));
		itemsList.addAll(labelMap.get("i"));
		if (labelMap.get("NetProfit") != null) {
			itemsList.addAll(labelMap.get("NetProfit"));
		}
		this.items = itemsList.toArray(new String[0]);
		// readFile must come before init, because init's refreshPanel reads defValue.
		readFile();
		init();
	}

	public void init() {
		this.setLayout(new BorderLayout());
		final JPanel topPanel = new JPanel();
		final JPanel overlayPan = new JPanel();

		this.add(topPanel, BorderLayout.NORTH);
		this.add(overlayPan, BorderLayout.CENTER);
		overlayPan.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		overlayPan.setLayout(new FlowLayout(FlowLayout.LEFT));

		topPanel.setLayout(new GridLayout(2, 1));

		JPanel p2 = new JPanel();
		JPanel p3 = new JPanel();
		topPanel.add(p2);
		topPanel.add(p3);

		p2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		p3.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		p2.add(new JLabel("基础图："));
		basicCombo = new JComboBox(items);
		basicCombo.setPreferredSize(new Dimension(200, 22));
		p2.add(basicCombo);
		// JComboBox fires DESELECTED for the old item before SELECTED for the new one, so the
		// outgoing chart's checkbox state is saved before box is cleared and rebuilt.
		basicCombo.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				String v = e.getItem().toString();
				// Display names are mapped back to chart keys when ChartConstant knows them, so
				// defValue and labelMap are looked up by key.
				v = ChartConstant.getKeyByValue(v) != null ? ChartConstant.getKeyByValue(v) : v;
				if (e.getStateChange() == ItemEvent.SELECTED) {
					overlayPan.removeAll();
					box.clear();
					// K-line charts get every indicator plus a TICK overlay, tick charts get every
					// indicator, an indicator gets every other indicator, and NetProfit gets none.
					if (labelMap.get("k").contains(v)) {
						for (String name : labelMap.get("i")) {
							JCheckBox checkBox = GUIUtil.createCheckBox(name);
							overlayPan.add(checkBox);
							box.add(checkBox);
						}
						JCheckBox checkBox = GUIUtil.createCheckBox("TICK");
						box.add(checkBox);
						overlayPan.add(checkBox);
					} else if (labelMap.get("t").contains(v)) {
						for (String name : labelMap.get("i")) {
							JCheckBox checkBox = GUIUtil.createCheckBox(name);
							overlayPan.add(checkBox);
							box.add(checkBox);
						}
					} else if (labelMap.get("i").contains(v)) {
						for (String name : labelMap.get("i")) {
							if (v.equals(name)) {
								continue;
							}
							JCheckBox checkBox = GUIUtil.createCheckBox(name);
							overlayPan.add(checkBox);
							box.add(checkBox);
						}
					} else if (labelMap.get("NetProfit") != null && labelMap.get("NetProfit").contains(v)) {
						// 净利润图无可叠加项
					}
					// refreshPanel may toggle isVisibleBox, whose listener walks box, so it runs
					// after box is filled; the loop below then sets the enabled state explicitly.
					refreshPanel();
					if (isVisibleBox.isSelected()) {
						for (JCheckBox box : box) {
							box.setEnabled(true);
						}
					} else {
						for (JCheckBox box : box) {
							box.setEnabled(false);
						}
					}
					overlayPan.revalidate();
					overlayPan.repaint();
				}
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					refreshStyle(v);
				}
			}
		});

		isVisibleBox = GUIUtil.createCheckBox("显示基础图");
		p3.add(isVisibleBox);
		isVisibleBox.setSelected(true);
		// Overlays stay editable only while the base chart is shown.
		isVisibleBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (((JCheckBox) e.getSource()).isSelected()) {
					for (JCheckBox box : box) {
						box.setEnabled(true);
					}
				} else {
					for (JCheckBox box : box) {
						box.setEnabled(false);
					}
				}
			}
		});

		// The first entry was selected before the listener was added, so no event built its
		// overlays; this repeats the SELECTED branch for it.
		String v = basicCombo.getSelectedItem().toString();
		overlayPan.removeAll();
		box.clear();
		if (labelMap.get("k").contains(v)) {
			for (String name : labelMap.get("i")) {
				JCheckBox checkBox = GUIUtil.createCheckBox(name);
				overlayPan.add(checkBox);
				box.add(checkBox);
			}
			JCheckBox checkBox = GUIUtil.createCheckBox("TICK");
			box.add(checkBox);
			overlayPan.add(checkBox);
		} else if (labelMap.get("t").contains(v)) {
			for (String name : labelMap.get("i")) {
				JCheckBox checkBox = GUIUtil.createCheckBox(name);
				overlayPan.add(checkBox);
				box.add(checkBox);
			}
		} else if (labelMap.get("i").contains(v)) {
			for (String name : labelMap.get("i")) {
				if (v.equals(name)) {
					continue;
				}
				JCheckBox checkBox = GUIUtil.createCheckBox(name);
				overlayPan.add(checkBox);
				box.add(checkBox);
			}
		} else if (labelMap.get("NetProfit") != null && labelMap.get("NetProfit").contains(v)) {
			// 净利润图无可叠加项
		}
		refreshPanel();

		if (isVisibleBox.isSelected()) {
			for (JCheckBox c : box) {
				c.setEnabled(true);
			}
		} else {
			for (JCheckBox c : box) {
				c.setEnabled(false);
			}
		}
	}

	private void refreshPanel() {
		String v = basicCombo.getSelectedItem().toString();
		v = ChartConstant.getKeyByValue(v) != null ? ChartConstant.getKeyByValue(v) : v;
		// Example: the record ["X0","A","DTICK"] hides the base chart, ticks box A and unticks
		// TICK; a one-element record such as ["X1"] only sets visibility.
		String[] ch = defValue.get(v);
		if (ch != null) {
			if (ch.length > 1) {
				// ch[0] ends with the visibility digit written by refreshStyle; any other ending
				// leaves the checkboxes untouched.
				if (ch[0].endsWith("0")) {
					isVisibleBox.setSelected(false);
					for (int i = 1; i < ch.length; i++) {
						for (JCheckBox c : box) {
							if (c.getText().equals("TICK")) {
								// The TICK box follows the last token, which refreshStyle writes
								// as STICK or DTICK whenever a TICK box exists.
								if (ch[ch.length - 1].equals("DTICK")) {
									c.setSelected(false);
								} else if (ch[ch.length - 1].equals("STICK")) {
									c.setSelected(true);
								}

							} else if (c.getText().equals(ch[i])) {
								c.setSelected(true);
							}
						}
					}
				} else if (ch[0].endsWith("1")) {
					isVisibleBox.setSelected(true);
					for (int i = 1; i < ch.length; i++) {
						for (JCheckBox c : box) {
							if (c.getText().equals("TICK")) {
								if (ch[ch.length - 1].equals("DTICK")) {
									c.setSelected(false);
								} else if (ch[ch.length - 1].equals("STICK")) {
									c.setSelected(true);
								}

							} else if (c.getText().equals(ch[i])) {
								c.setSelected(true);
							}
						}
					}
				}
			} else {
				// Strips the visibility digit to check that the record belongs to this key.
				String com = ch[0].substring(0, ch[0].length() - 1);
				if (v.equals(com)) {
					if (ch[0].endsWith("0")) {
						isVisibleBox.setSelected(false);
					} else if (ch[0].endsWith("1")) {
						isVisibleBox.setSelected(true);
					}
				}
			}
		}
	}

	/**
	 * Example: key X with the base chart hidden, box A ticked, B unticked and TICK unticked gives
	 * "X0,A,DTICK", stored as ["X0","A","DTICK"]; unticked ordinary overlays leave no token, but
	 * TICK always leaves one.
	 */
	public void refreshStyle(String v) {
		String s = new String(v);
		if (isVisibleBox.isSelected()) {
			// 表示显示
			s += "1";
		} else {
			s += "0";
		}
		for (JCheckBox c : box) {
			if (c.getText().equals("TICK")) {
				if (c.isSelected()) {
					s += ",";
					s += "STICK";
				} else {
					s += ",";
					s += "DTICK";
				}
			} else {
				if (c.isSelected()) {
					s += ",";
					s += c.getText();
				}
			}
		}
		String[] ss = s.split(",");
		defValue.put(v, ss);
	}

	/**
	 * defValue changes only on deselection or here, so calling this before writeFile includes the
	 * current chart's settings.
	 */
	public void refreshStyle() {
		String v = basicCombo.getSelectedItem().toString();
		v = ChartConstant.getKeyByValue(v) != null ? ChartConstant.getKeyByValue(v) : v;
		refreshStyle(v);
	}

	/**
	 * 写入更改文件.
	 */
	public void writeFile() {
		FileWriter fw = null;
		PrintWriter pw = null;
		try {
			fw = new FileWriter(manager.getDataModel().getConfigFile());
			// Opening with FileWriter truncates the file; the records are then appended, one line
			// per defValue entry in insertion order.
			fw.write("");
			fw.flush();
			fw.close();
			pw = new PrintWriter(new FileOutputStream(manager.getDataModel().getConfigFile(), true));
			for (String item : defValue.keySet()) {
				pw.println(StringUtil.join(defValue.get(item), ","));
			}
			pw.flush();
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (fw != null) {
					fw.close();
				}
				if (pw != null) {
					pw.close();
				}
			} catch (Exception e1) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取更改文件.
	 */
	public void readFile() {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(manager.getDataModel().getConfigFile())));
			String temp = null;
			// Seeding happens only after the file has opened, so if opening fails defValue stays
			// empty; each item starts as visible with no overlays, keyed the same way as in the
			// combo listener.
			if (defValue.isEmpty()) {
				for (String item : items) {
					item = ChartConstant.getKeyByValue(item) != null ? ChartConstant.getKeyByValue(item) : item;
					defValue.put(item, new String[] { item + "1" });
				}
			}
			while ((temp = br.readLine()) != null) {
				// A line with a comma past position 0 is a full record whose key is the first
				// token minus its visibility digit; lines with keys that were not seeded are
				// dropped and disappear on the next write.
				if (temp.indexOf(",") > 0) {
					String[] ch = temp.split(",");
					String com = ch[0].substring(0, ch[0].length() - 1);
					if (defValue.containsKey(com)) {
						defValue.put(com, ch);
					}
				} else {// 表示默认
					// A line without overlays is the default form; an empty line makes substring
					// throw, which is caught and stops reading the remaining lines.
					String com = temp.substring(0, temp.length() - 1);
					if (defValue.containsKey(com)) {
						defValue.put(com, new String[] { temp });
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 测试代码.
	 */
	public static void main(String args[]) {
		// Demonstrates LinkedHashMap ordering: putting the equal key "1" again replaces its value
		// but keeps its first position, so it prints 1:32, 2:2, 3:3, 32:32.
		Map<String, String> cm = new LinkedHashMap<String, String>();
		String a1 = "1";
		cm.put(a1, "1");
		cm.put("2", "2");
		cm.put("3", "3");
		cm.put("32", "32");
		cm.put(new String(a1), "32");
		for (Iterator<String> it = cm.keySet().iterator(); it.hasNext();) {
			String ak = it.next();
			System.out.println(ak + ":" + cm.get(ak));
		}
	}
}
