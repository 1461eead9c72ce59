/*
 * Edits a KStyle through a line-type combo and a style combo whose entries depend on that type,
 * with a ColorConfigPanel showing the colour of the current (type, style) pair. The item listeners
 * keep realSty in step: when a selection is left, its colour is written back, and when a new one
 * is chosen, its stored colour is loaded. "Set default" copies realSty into defSty, while "restore
 * default" replaces realSty with a clone of defSty and rebuilds both combos. Callers should run
 * refreshStyle before reading getRealSty, because the on-screen colour of the current pair is
 * otherwise only saved when the selection changes.
 */
package com.lanlazo.studio.chart.pannel;

import com.lanlazo.studio.chart.dto.KStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * K线属性设置面板，包括线型选择和颜色设置
 */
public class KStyleTabPanel extends JPanel {

	/** K线线型 */
	private String[] items = new String[] { "蜡烛线", "美国线" };

	/** 蜡烛线风格 */
	private String[] KItems = new String[] { "阳线", "阴线", "上/下影线" };

	/** 美国线 */
	private String[] usaItems = new String[] { "美国线" };

	/** 设置为默认*/
	private JButton setDef;
	
	/** 恢复默认*/
	private JButton reviDef;

	/** 默认的样式，当点击重置时使用 */
	private KStyle defSty;

	/** 当前的样式(初始样式或者修改后的样式)，保存面板具体设置 */
	private KStyle realSty;

	/** K线颜色设置面板 */
	private ColorConfigPanel color;

	/** K线线型JComboBox */
	private JComboBox kCombo;

	/** 风格JComboBox，改变时会改变颜色设置面板显示的颜色 */
	private JComboBox lineCombo;

	/** 是否点击了设为默认按钮 */
	private boolean isSetDef;

	/** 构造函数 */
	public KStyleTabPanel(KStyle def, KStyle real) {
		this.defSty = def;
		this.realSty = real;
		init();
	}

	private void init() {

		this.setLayout(new GridLayout(2, 1));
		// 上边
		JPanel uP = new JPanel();

		this.add(uP);
		uP.setLayout(new BorderLayout());
		JPanel uNP = new JPanel();
		color = new ColorConfigPanel(Color.WHITE);
		JPanel uSP = new JPanel();
		uP.add(uNP, BorderLayout.NORTH);
		uP.add(color, BorderLayout.CENTER);
		uP.add(uSP, BorderLayout.SOUTH);

		uNP.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		uNP.add(new JLabel("线型："));

		kCombo = new JComboBox(items);
		uNP.add(kCombo);
		// JComboBox fires DESELECTED for the old type before SELECTED for the new one, so the old
		// pair's colour is written back before the style list is swapped.
		kCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {

				String item = e.getItem().toString();

				if (e.getStateChange() == ItemEvent.SELECTED) {

					realSty.setShowType(item);

					lineCombo.removeAllItems();
					DefaultComboBoxModel boxModel = null;
					
					if ("蜡烛线".equals(item)) {
						boxModel = new DefaultComboBoxModel(KItems);
					} else {
						boxModel = new DefaultComboBoxModel(usaItems);
					}
					// A DefaultComboBoxModel built from a non-empty array starts with its first
					// entry selected, so getSelectedItem below is non-null.
					lineCombo.setModel(boxModel);
					
					color.setColor(realSty.getColor(item, lineCombo
					.getSelectedItem().toString()));
				}
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					// During construction the style combo is still empty when the type selection
					// first changes, for example when the stored show type is not the first entry,
					// so there is no pair to save yet.
					if (lineCombo.getSelectedItem() == null) {
						return;
					}
					realSty.setColor(item, lineCombo.getSelectedItem()
							.toString(), color.getColor());
				}

			}

		});
		uNP.add(new JLabel("风格："));
		lineCombo = new JComboBox();
		uNP.add(lineCombo);
		lineCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {

				String item = e.getItem().toString();

				if (e.getStateChange() == ItemEvent.SELECTED) {
					color.setColor(realSty.getColor(kCombo.getSelectedItem()
							.toString(), item));
				}

				// Saves the colour under the current line type and the style being left, before
				// SELECTED loads the new style's colour.
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					realSty.setColor(kCombo.getSelectedItem().toString(),
							item, color.getColor());
				}

			}

		});
		uSP.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
	    setDef = new JButton("设为默认");
		reviDef = new JButton("恢复默认");
		
		uSP.add(setDef);
		uSP.add(reviDef);

		
		setDef.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				
				isSetDef = true;
				// The on-screen colour is first flushed into realSty so that the clone taken as
				// the new default includes it; isSetDef lets callers know a new default was
				// chosen.
				realSty.setColor(kCombo.getSelectedItem().toString(),
						lineCombo.getSelectedItem().toString(), color
								.getColor());

				defSty = realSty.clone();
			}});
		
		reviDef.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				realSty = defSty.clone();

				kCombo.setSelectedItem(realSty.getShowType());

				DefaultComboBoxModel boxModel = null;
				if ("蜡烛线".equals(realSty.getShowType())) {
					boxModel = new DefaultComboBoxModel(KItems);
				} else {
					boxModel = new DefaultComboBoxModel(usaItems);
				}
				lineCombo.setModel(boxModel);

				// The clone is taken again because the combo changes above fire the listeners,
				// whose DESELECTED branches write colours into realSty; taking a fresh clone
				// discards those writes.
				realSty = defSty.clone();
				color.setColor(realSty.getColor(kCombo.getSelectedItem()
						.toString(), lineCombo.getSelectedItem().toString()));

			}

		});
		
		// Selecting the stored show type may run the type listener, but the style model and colour
		// are still set explicitly below so they are correct even when no selection event fires.
		kCombo.setSelectedItem(realSty.getShowType());
		
		DefaultComboBoxModel boxModel = null;
		if ("蜡烛线".equals(realSty.getShowType())) {
			boxModel = new DefaultComboBoxModel(KItems);
		} else {
			boxModel = new DefaultComboBoxModel(usaItems);
		}
		lineCombo.setModel(boxModel);
		color.setColor(realSty.getColor(kCombo.getSelectedItem()
				.toString(), lineCombo.getSelectedItem().toString()));
	}
	
	/**
	 * 刷新图形样式
	 */
	public void refreshStyle() {
		
		// Writes the selected show type and the current pair's colour into realSty, since the
		// listeners only store a pair's colour when the selection moves away from it.
		realSty.setShowType(kCombo.getSelectedItem().toString());
		realSty.setColor(kCombo.getSelectedItem().toString(), lineCombo
				.getSelectedItem().toString(), color.getColor());
		
	}

	public KStyle getDefSty() {
		return defSty;
	}

	public KStyle getRealSty() {
		return realSty;
	}

	public boolean isSetDef() {
		return isSetDef;
	}


}
