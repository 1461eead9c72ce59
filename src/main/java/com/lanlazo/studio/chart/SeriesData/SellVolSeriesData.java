/*
 * Turns each market snapshot's five ask levels into one item holding the five ask volumes plus
 * five colors. The colors compare each level's price, not its volume, with the snapshot cached
 * from the previous call: red for a rise, green otherwise. colorConfig needs the fresh colorList
 * made in addData, and sellsMarketCache is replaced only after the item is added so the next call
 * compares with this one.
 */
package com.lanlazo.studio.chart.SeriesData;

import com.lanlazo.stp.market.DepthMDItem;
import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.MarketDepthDataType;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.TimeSeriesType;
import com.lanlazo.studio.chart.extend.series.SimpleMarketDepthDataItem;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class SellVolSeriesData extends TimeSeriesData {

	private List<Color> colorList = null;
	
	public SellVolSeriesData(DateRoundAxis dateRoundAxis, String name) {
		super(dateRoundAxis,name);
		this.seriesType = TimeSeriesType.SELLVOL;
		this.timeSeries = new SimpleTimeSeries(name+"-"+"卖一量", ChartPanelType.BUYSELL,dateRoundAxis);
	}
	
	
	private void addColor(double oldPrice,double newPrice){
		if(newPrice>oldPrice){
			colorList.add(Color.RED);
		}else if(newPrice<oldPrice){
			colorList.add(Color.GREEN);
		}else{
			colorList.add(Color.GREEN);
		}
	}
	
	private void colorConfig(DepthMDItem[] depthMdItems){
		
		if(sellsMarketCache == null){
			colorList.add(0,Color.GREEN);
			addL2Data();
		}else{
			addColor(sellsMarketCache[0].getPrice(), depthMdItems[0].getPrice());
			// Levels 2 to 5 all with volume 0 get white; otherwise each gets a price-comparison
			// color, e.g. 10.0 to 10.5 at level 2 gives red and 10.0 to 10.0 gives green.
			if(depthMdItems[1].getVol() == 0  &&  depthMdItems[2].getVol() == 0 &&
				depthMdItems[3].getVol() == 0  &&   depthMdItems[4].getVol() == 0){
				addL2Data();
			}else{
				addColor(sellsMarketCache[1].getPrice(), depthMdItems[1].getPrice());
				addColor(sellsMarketCache[2].getPrice(), depthMdItems[2].getPrice());
				addColor(sellsMarketCache[3].getPrice(), depthMdItems[3].getPrice());
				addColor(sellsMarketCache[4].getPrice(), depthMdItems[4].getPrice());
			}
		}
	}
	
	private void addL2Data(){
		colorList.add(1, Color.WHITE);
		colorList.add(2, Color.WHITE);
		colorList.add(3, Color.WHITE);
		colorList.add(4, Color.WHITE);
	}
	
	
    private DepthMDItem[] sellsMarketCache ;
	@Override
	public void addData(SeriesData seriesData) {
	
		// Requires at least five ask levels; the first call leaves level 1 green and levels 2 to 5
		// white.
		DepthMDItem[] depthMdItems = seriesData.getMd().getL2MDAskArray();
		colorList = new ArrayList<Color>();
		colorConfig(depthMdItems);
		timeSeries.add(new SimpleMarketDepthDataItem(seriesData.getRtp(), MarketDepthDataType.SELLVOL,depthMdItems[0].getVol(),depthMdItems[1].getVol(),
				depthMdItems[2].getVol(),depthMdItems[3].getVol(),depthMdItems[4].getVol(),
				colorList));
		sellsMarketCache = depthMdItems;
	}

}
