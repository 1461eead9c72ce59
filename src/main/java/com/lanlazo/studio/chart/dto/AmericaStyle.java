/*
 * Wraps one colour, red by default. toString writes its packed RGB integer and valueOf parses the
 * first array element back; both that and clone rebuild through Color(int), which drops alpha.
 */
package com.lanlazo.studio.chart.dto;

import java.awt.Color;

public class AmericaStyle implements Cloneable{
	private Color amer=Color.RED;

	public AmericaStyle() {
	}

	public AmericaStyle(Color amer) {
		super();
		this.amer = amer;
	}

	public Color getAmer() {
		return amer;
	}

	public void setAmer(Color amer) {
		this.amer = amer;
	}
	@Override
	public String toString(){
		return amer.getRGB()+"";
	}

	@Override
	public AmericaStyle clone() {
		return new AmericaStyle(new Color(amer.getRGB()));
	}

	public static AmericaStyle valueOf(String[] ary){
		return new AmericaStyle(new Color(Integer.valueOf(ary[0])));
	}
	
	
}
