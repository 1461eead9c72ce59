/*
 * Holds three candle colours: red for up, green for down and white for the wick by default.
 * toString joins their signed RGB integers with '|', and valueOf reads elements 0, 1 and 2 back in
 * that order. clone copies each colour through Color(int), so alpha is not kept.
 */
package com.lanlazo.studio.chart.dto;

import java.awt.Color;

/**
 * 阴阳线颜色数据模型类
 */
public class CandleStyle implements Cloneable{
	private Color up=Color.RED;
	private Color down=Color.GREEN;
	private Color center=Color.WHITE;
	
	
	public CandleStyle() {
	}
	
	

	public CandleStyle(Color up, Color down, Color center) {
		super();
		this.up = up;
		this.down = down;
		this.center = center;
	}

	public Color getUp() {
		return up;
	}
	public void setUp(Color up) {
		this.up = up;
	}
	public Color getDown() {
		return down;
	}
	public void setDown(Color down) {
		this.down = down;
	}

	public Color getCenter() {
		return center;
	}
	public void setCenter(Color center) {
		this.center = center;
	}
	@Override
	public String toString(){
		return up.getRGB()+"|"+down.getRGB()+"|"+center.getRGB();
	}

	public static CandleStyle valueOf(String[] ary){
		return new CandleStyle(new Color(Integer.valueOf(ary[0])),
				new Color(Integer.valueOf(ary[1])),new Color(Integer.valueOf(ary[2])));
	}
	/**
	 * Picks the field by one of three fixed labels. Any other label, including null, changes
	 * nothing here, and getColorByType returns null for it.
	 */
	public void setColorByType(String type,Color color){
		if("阳线".equals(type)){
			this.up=color;
		}else if("阴线".equals(type)){
			this.down=color;
		}else if("上/下影线".equals(type)){
			this.center=color;
		}
	}

	public Color getColorByType(String type){
		if("阳线".equals(type)){
			return up;
		}else if("阴线".equals(type)){
			return down;
		}else if("上/下影线".equals(type)){
			return center;
		}
		return null;
	}

	@Override
	public CandleStyle clone() {
		return new CandleStyle(new Color(up.getRGB()),new Color(down.getRGB()),new Color(center.getRGB()));
	}
	
	
}
