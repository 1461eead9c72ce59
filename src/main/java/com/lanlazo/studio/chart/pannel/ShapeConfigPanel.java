/*
 * Shows every ShapeType as an icon button in one sideways-scrolling row and tracks which one is
 * picked. The selection is held only in the buttons' painted borders. A click clears the border on
 * every button in the shared shapeButtons list and paints its own. setShape paints the button that
 * matches a given type, and getSelectedShape returns the type of the first bordered button. The
 * constructor stores the starting type before init so that init can border that button.
 */
package com.lanlazo.studio.chart.pannel;

import com.lanlazo.studio.chart.dto.ShapeType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 线图配置
 */
public class ShapeConfigPanel extends JPanel {

	/** 按钮集合 */
	private List<ShapeButton> shapeButtons = new ArrayList<ShapeButton>();
	/** 线图类型 */
	private ShapeType shapeType;
	
	/**
	 * Instantiates a new shape config panel.
	 *
	 * @param shapeType the shape type
	 */
	public ShapeConfigPanel(ShapeType shapeType) {
		this.shapeType = shapeType;
		init();
	}
	
	/**
	 *  设置图形
	 * @param shapeType
	 */
	public void setShape(ShapeType shapeType) {
		// The field is updated as well, but getSelectedShape reads the borders, not this field.
		this.shapeType = shapeType;
		for (ShapeButton btn : shapeButtons) {
			if (btn.getType() == shapeType) {
				btn.setBorderPainted(true);
			}
			else {
				btn.setBorderPainted(false);
			}
		}
	}
	
	/**
	 *  返回选择的图形
	 * @return
	 */
	public ShapeType getSelectedShape() {
		// Returns null when no border is painted, for example when the panel was built with a type
		// that no button matches.
		for (ShapeButton btn : shapeButtons) {
			if (btn.isBorderPainted()) {
				return btn.getType();
			}
		}
		return null;
	}
	
	/**
	 *  初始化
	 */
	public void init() {
		this.setLayout(new BorderLayout());
		JPanel centerPane = new JPanel();
		JScrollPane scrollPane = new JScrollPane(centerPane);
		centerPane.setBackground(Color.GRAY);
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setHgap(2);
		flowLayout.setVgap(10);
		centerPane.setLayout(flowLayout);
	
		this.add(scrollPane, BorderLayout.CENTER);
		// With the vertical bar never shown and the horizontal one always shown, the panel scrolls
		// only sideways.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		
		// 将所有图像加入面板
		for (ShapeType type : ShapeType.values()) {
			// Each button adds itself to shapeButtons in its constructor, so the list holds one
			// button per ShapeType, in enum order.
			ShapeButton shapeBtn = new ShapeButton(type, shapeButtons);
			centerPane.add(shapeBtn);
			if (type == this.shapeType) {  // 设置默认选中线图的边
				shapeBtn.setBorderPainted(true);
			}
		}
		
	}


	/**
	 * Shape button.
	 */
	class ShapeButton extends JButton {
		
		/** The type. */
		private ShapeType type;
		
		/**
		 * Instantiates a new shape button.
		 *
		 * @param type the type
		 * @param list the list
		 */
		public ShapeButton(ShapeType type, final List<ShapeButton> list) {
			this.type = type;
			list.add(this);

			this.setHorizontalTextPosition(JButton.CENTER);
			this.setVerticalTextPosition(JButton.BOTTOM);
			this.setMargin(new Insets(2, 2, 2, 2));
			// The 3-pixel black border is set but not painted; it only shows once
			// setBorderPainted(true) marks the button as selected.
			this.setContentAreaFilled(false);
			this.setBorderPainted(false);
			this.setBorder(BorderFactory.createLineBorder(Color.BLACK, 3));

			// The icon is built here, so it is set when the button first gets a size and is
			// rebuilt on each later resize. Each build makes a fresh 32x32 grey square with the
			// type's shape outlined in white.
			this.addComponentListener(new ComponentAdapter() {

				@Override
				public void componentResized(ComponentEvent e) {
					int size = 32;
					BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
					Graphics2D g2 = image.createGraphics();
					
					//绘制背景
					g2.setColor(new Color(0x87, 0x87, 0x87)); 
					g2.fillRect(0, 0, size, size);
					
					//绘制图像
					g2.setPaint(Color.WHITE);
					g2.draw(type.getShapeCon());
					// Only the two filled triangle types are also filled; every other type is
					// drawn as an outline only.
					if (type == ShapeType.UpTriangleFill || type == ShapeType.DownTriangleFill) {
						g2.fill(type.getShapeCon());
					}
					g2.drawImage(image, 0, 0, size, size, ShapeButton.this);
					image.flush();
					
					setIcon(new ImageIcon(image));
				}

			});

			// Clearing every button in the shared list before painting this one keeps at most one
			// border painted after a click.
			this.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent event) {
					for (ShapeButton button : list) {
						button.setBorderPainted(false);
					}
					ShapeButton.this.setBorderPainted(true);
				}
			});
		}

		/**
		 *  获取类型
		 * @return
		 */
		public ShapeType getType() {
			return type;
		}
	}

}
