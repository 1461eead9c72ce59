/*
 * Edits a map of SignStyle settings, one per instruction type, through a type combo, three
 * show/hide check boxes, a shape picker and a colour picker. realStyle is the caller's own map and
 * is changed in place, while defStyle is this panel's copy of the defaults. The combo listener
 * writes the widget state back to the type being left and loads the newly chosen type into the
 * widgets. "Set default" deep-copies realStyle into defStyle, while "restore default" rebuilds
 * realStyle from clones of defStyle and reloads the widgets. Callers should run refreshStyle
 * before reading getRealStyle, so the current type's on-screen edits are saved.
 */
package com.lanlazo.studio.chart.pannel;

import com.lanlazo.studio.chart.dto.SignStyle;
import com.lanlazo.studio.chart.util.GUIUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 指令设置面板
 */
public class OrderDealTabPanel extends JPanel {

	/**
	 * These strings are the keys looked up in both style maps; each one must have an entry there,
	 * because every lookup dereferences the result directly.
	 */
	private String[] items = { "买开", "买平", "卖开", "卖平" };

	/** 标记样式面板 */
	private ShapeConfigPanel shaPanel;
	private ColorConfigPanel colPanel;
	private Map<String, SignStyle> defStyle = new HashMap<String, SignStyle>();

	private Map<String, SignStyle> realStyle;

	private JCheckBox showShape;

	private JCheckBox showTag;

	private JCheckBox showLine;

	/** 设为默认按钮*/
	private JButton setDef;
	
	/** 重置按钮*/
	private JButton reviewDef;

	/** 指令类型选择*/
	private JComboBox jComboBox;

	/** 是否点击了设为默认按钮 */
	private boolean isSetDef;

	public OrderDealTabPanel(Map<String, SignStyle> defSti,
			Map<String, SignStyle> realSti) {
		// Copies only the map entries, so until "set default" replaces them, defStyle holds the
		// same SignStyle objects as the caller's map.
		defStyle.putAll(defSti);
		realStyle = realSti;

		init();
	}

	private void init() {

		this.setLayout(new BorderLayout());
		JPanel mainPu = new JPanel();
		mainPu.setLayout(new GridLayout(2, 1));
		JPanel topPanel = new JPanel();
		mainPu.add(topPanel);
		topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 2));
		topPanel.add(new JLabel("指令类型："));
		jComboBox = new JComboBox(items);
		topPanel.add(jComboBox);

		jComboBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {

				// A new selection only loads its stored settings into the widgets; saving the
				// previous type is handled by the DESELECTED branch below, which JComboBox fires
				// first.
				if (e.getStateChange() == ItemEvent.SELECTED) {

					String typeName = e.getItem().toString();

					showShape.setSelected(realStyle.get(typeName)
							.isShowShape());

					showTag.setSelected(realStyle.get(typeName)
							.isShowTextTag());

					showLine.setSelected(realStyle.get(typeName)
							.isShowLine());

					shaPanel.setShape(realStyle.get(typeName)
							.getShape());

					colPanel.setColor(realStyle.get(typeName).getColor());

				}

				// Writes all five widget values back into the style of the type being left, so
				// switching types never loses unsaved edits.
				if (e.getStateChange() == ItemEvent.DESELECTED) {

					String type = e.getItem().toString();

					realStyle.get(type).setShowShape(
							showShape.isSelected());
					realStyle.get(type).setShowTextTag(
							showTag.isSelected());
					realStyle.get(type).setShowLine(
							showLine.isSelected());
					realStyle.get(type).setShape(
							shaPanel.getSelectedShape());
					realStyle.get(type).setColor(colPanel.getColor());
				}

			}

		});

		JPanel chePanel = new JPanel();
		chePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 2));
		showShape = GUIUtil.createCheckBox("显示样式");
		// The widgets start from the first type because a JComboBox built from an array selects
		// its first entry, so they match the initial selection.
		showShape.setSelected(realStyle.get("买开").isShowShape());
		showTag = GUIUtil.createCheckBox("显示标签");
		showTag.setSelected(realStyle.get("买开").isShowTextTag());
		showLine = GUIUtil.createCheckBox("显示连线");
		showLine.setSelected(realStyle.get("买开").isShowLine());
		chePanel.add(showShape);
		chePanel.add(showTag);
		chePanel.add(showLine);
		mainPu.add(chePanel);

		this.add(mainPu, BorderLayout.NORTH);

		JPanel midPu = new JPanel();
		midPu.setLayout(new GridLayout(2, 1));
		JPanel shapePu = new JPanel();
		shapePu.setLayout(new BorderLayout());
		midPu.add(shapePu);
		shapePu.add(new JLabel("标记样式："), BorderLayout.NORTH);
		shaPanel = new ShapeConfigPanel(realStyle.get("买开").getShape());
		shapePu.add(shaPanel, BorderLayout.CENTER);
		JPanel colPu = new JPanel();
		colPu.setLayout(new BorderLayout());
		colPu.add(new JLabel("标记颜色："), BorderLayout.NORTH);
		colPanel = new ColorConfigPanel(realStyle.get("买开").getColor());
		colPu.add(colPanel, BorderLayout.CENTER);
		midPu.add(colPu);

		this.add(midPu, BorderLayout.CENTER);

		// 底部
		JPanel botPu = new JPanel();
		botPu.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
	    setDef = new JButton("设为默认");
		reviewDef = new JButton("恢复默认");
		
		botPu.add(setDef);
		botPu.add(reviewDef);

		this.add(botPu, BorderLayout.SOUTH);
			
		setDef.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				
				// isSetDef lets callers know a new default was chosen; the current widget values
				// are saved before the copy so they are part of it.
				isSetDef = true;
				
				String type = jComboBox.getSelectedItem().toString();

				realStyle.get(type).setShowShape(
						showShape.isSelected());
				realStyle.get(type).setShowTextTag(showTag
						.isSelected());
				realStyle.get(type)
						.setShowLine(showLine.isSelected());
				realStyle.get(type).setShape(
						shaPanel.getSelectedShape());
				realStyle.get(type).setColor(
						colPanel.getColor());
				
				// Each style is cloned rather than shared, so later edits to realStyle do not
				// change the saved defaults.
				defStyle.clear();
				
				for(String key : realStyle.keySet()){
					
					defStyle.put(key, realStyle.get(key).clone());
					
				}
				
			}
			
		});
		
		reviewDef.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				
				// The caller's map is cleared and refilled instead of being replaced, so any code
				// holding that map sees the restored values; clones keep defStyle unaffected by
				// further edits.
				realStyle.clear();
				
				for(String key : defStyle.keySet()){
					realStyle.put(key, defStyle.get(key).clone());
				}
				
				String item = jComboBox.getSelectedItem().toString();

				showShape
						.setSelected(realStyle.get(item).isShowShape());

				showTag.setSelected(realStyle.get(item)
						.isShowTextTag());

				showLine
						.setSelected(realStyle.get(item).isShowLine());

				shaPanel.setShape(realStyle.get(item).getShape());

				colPanel.setColor(realStyle.get(item).getColor());

			}
			
		});
		
	}

	public Map<String, SignStyle> getDefStyle() {
		return defStyle;
	}

	public Map<String, SignStyle> getRealStyle() {
		return realStyle;
	}

	/**
	 * 刷新styles
	 */
	public void refreshStyle() {
		// Saves only the type currently shown; other types were already saved when the combo moved
		// away from them.
		String type = jComboBox.getSelectedItem().toString();

		realStyle.get(type).setShowShape(showShape.isSelected());
		realStyle.get(type).setShowTextTag(showTag.isSelected());
		realStyle.get(type).setShowLine(showLine.isSelected());
		realStyle.get(type).setShape(shaPanel.getSelectedShape());
		realStyle.get(type).setColor(colPanel.getColor());

	}

	public boolean isSetDef() {
		return isSetDef;
	}

}
