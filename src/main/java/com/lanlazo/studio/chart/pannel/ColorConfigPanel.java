/*
 * Lets the user pick one colour from a row of swatch buttons, where the chosen swatch is the one
 * whose border is painted. colorButtons keeps the buttons in display order: indices 0 to 8 match
 * ORDERCOLOR, so beiColors.indexOf finds a preset's button, and index 9 is an optional slot for a
 * custom colour. setColor and the custom-colour dialog both remove the existing custom slot before
 * adding a new one, so there are never more than ten buttons.
 */
package com.lanlazo.studio.chart.pannel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

import org.jfree.chart.ChartColor;

public class ColorConfigPanel extends JPanel {
	
	private Color initColor = Color.white;
	/**
	 * Nine presets; the 1x10 grid leaves one cell for the custom slot.
	 */
	private static Color[] ORDERCOLOR = {ChartColor.ORANGE,new Color(200,0,255),Color.RED,Color.GREEN, Color.BLUE, new Color(201,201,201), new Color(0, 153, 68),	new Color(0, 160, 233), new Color(242, 156, 159)};
	private static List<Color> beiColors = Arrays.asList(ORDERCOLOR);
	private JPanel color;
	private List<ColorButton> colorButtons = new ArrayList<>();
	
	public ColorConfigPanel(Color init){
		this.initColor = init;
		init();
	}
	
	/**
	 * Returns the first swatch with a painted border, or null when none is marked.
	 */
	public Color getColor(){
		for (ColorButton colorItem:colorButtons) {
			if(colorItem.isBorderPainted()){
				return colorItem.getColor();
			}
		}
		return null;
	}
	
	public void setColor(Color paint){
		this.initColor = paint;
		// A size of 10 means a custom slot exists, and it is always last.
		if (colorButtons.size() == 10) {
			ColorButton item = colorButtons.remove(9);
			color.remove(item);
		}
		for (ColorButton colorItem:colorButtons) {
			colorItem.setBorderPainted(false);
		}
		// Color.equals compares the RGBA value, so new Color(255,0,0) matches Color.RED and marks
		// index 2 instead of adding a custom slot.
		if (beiColors.contains(paint)) {
			colorButtons.get(beiColors.indexOf(paint)).setBorderPainted(true);
		}else {
			ColorButton item=new ColorButton(paint, colorButtons);
			item.setBorderPainted(true);
			color.add(item);
		}
		color.revalidate();
		color.repaint();
	}
	
	public void init(){
		this.setLayout(new BorderLayout());
		color = new JPanel();
		this.setBackground(Color.GRAY);
		this.add(color,BorderLayout.CENTER);
		color.setLayout(new GridLayout(1,10,0,0));
		for (int i = 0; i < ORDERCOLOR.length; i++) {
			ColorButton button = new ColorButton(ORDERCOLOR[i], colorButtons);
			color.add(button);
			if (ORDERCOLOR[i].equals(initColor)) {
				button.setBorderPainted(true);
			}
		}
			
		if(!beiColors.contains(initColor)){
			ColorButton button = new ColorButton(initColor, colorButtons);
			button.setBorderPainted(true);
			color.add(button);
		}
		JPanel buttomPanel = new JPanel();
		this.add(buttomPanel,BorderLayout.SOUTH);
		buttomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		JButton buton = new JButton("自定义");
		buttomPanel.add(buton);
		// The chooser opens on the current custom colour if one exists, otherwise white; a
		// cancelled dialog returns null and leaves the selection unchanged.
		buton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent e) {
				Color def = Color.WHITE;
				if(colorButtons.size()==10){
					def = colorButtons.get(colorButtons.size()-1).getColor();
				}
				Color choose = JColorChooser.showDialog(ColorConfigPanel.this, "自定义", def);
				if(choose!=null){
					for (ColorButton colorItem:colorButtons) {
						colorItem.setBorderPainted(false);
					}
					if(colorButtons.size()==10){
						ColorButton item = colorButtons.remove(9);
						color.remove(item);
					}
					if(beiColors.contains(choose)){
						colorButtons.get(beiColors.indexOf(choose)).setBorderPainted(true);
					}else{
						ColorButton item=new ColorButton(choose, colorButtons);
						item.setBorderPainted(true);
						color.add(item);
					}
					color.revalidate();
					color.repaint();
				}
			}
		});
	}
	
	/**
	 * Each button adds itself to the shared list in its constructor, so creation order defines its
	 * index in colorButtons.
	 */
	class ColorButton extends JButton{
		
		private Color color;
		
		public ColorButton(final Color paint, final List<ColorButton> buttons){
			this.color = paint;
			buttons.add(this);
			this.setHorizontalTextPosition(JButton.CENTER);
			this.setVerticalTextPosition(JButton.BOTTOM);
			this.setMargin(new Insets(0, 0, 0, 0));
			this.setContentAreaFilled(false);
			this.setBorderPainted(false);
			this.setBorder(BorderFactory.createLineBorder(Color.BLACK,3));
			// The icon is redrawn on every resize as a square whose side is the smaller dimension,
			// e.g. 40x30 gives a 30x30 swatch; 32 is used only when a dimension is negative.
			this.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					Dimension iconSize = ColorButton.this.getSize();
					int w = 32;
					if (iconSize == null || iconSize.height < 0 || iconSize.width < 0) {
						w = 32;
					} else {
						w = iconSize.height>iconSize.width?iconSize.width:iconSize.height;
					}
					BufferedImage wallpaper = new BufferedImage(w,w, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = wallpaper.createGraphics();
					g.setColor(paint);
					g.fillRect(0, 0, w, w);
					g.drawImage(wallpaper, 0, 0, w,w, ColorButton.this);
					wallpaper.flush();
					ImageIcon icon = new ImageIcon(wallpaper);
					ColorButton.this.setIcon(icon);
					ColorButton.this.setForeground(paint);
				}
			});
			// Clearing every border in the shared list before marking this one keeps at most one
			// swatch selected.
			this.addMouseListener(new MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					for (ColorButton colorItem:buttons){
						colorItem.setBorderPainted(false);
					}
					ColorButton.this.setBorderPainted(true);
				};
			});
		}
		
		public Color getColor(){
			return this.color;
		}
	}
}
