/*
 * Plots the five bid price levels of each market-depth tick as one multi-value point on the
 * buy/sell panel, with a color per level. addData builds a fresh color list through colorConfig,
 * which compares each level with the bid array kept from the previous tick. It then stores the new
 * array as that cache. The bid array must hold at least five levels.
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

public class BuyPriceSeriesData extends TimeSeriesData {
	
	private List<Color> colorList = null;
	/**
	 * Bid levels of the previous tick; null until the first addData, which selects the first-tick
	 * coloring of red then four whites.
	 */
	private DepthMDItem[] buysMarketCache;

	public BuyPriceSeriesData(DateRoundAxis dateUtil,String contract) {
		super(dateUtil,contract);
		seriesType = TimeSeriesType.BUYPRICE;
		timeSeries = new SimpleTimeSeries(contract+"-"+"买一价",ChartPanelType.BUYSELL, dateUtil);
	}
	
	/**
	 * A rise or no change gives red and a fall gives green; a top bid of 3500 followed by 3498
	 * gives green.
	 */
	private void addColor(double lastPrice,double newPrice){
		if(newPrice>lastPrice){
			colorList.add(Color.RED);
		}else if(newPrice<lastPrice){
			colorList.add(Color.GREEN);
		}else{
			colorList.add(Color.RED);
		}
	}
	
	private void colorConfig(DepthMDItem[] bidDepthMarketDataNArray){
			if(buysMarketCache==null){
				colorList.add(0, Color.RED);
				addL2Data();
			}else{
				addColor(buysMarketCache[0].getPrice(),bidDepthMarketDataNArray[0].getPrice());
				// When levels 2 to 5 are all priced 0, only the top level is present, so those
				// four levels get white instead of a comparison.
				if(bidDepthMarketDataNArray[1].getPrice()==0&&bidDepthMarketDataNArray[2].getPrice()==0&&bidDepthMarketDataNArray[3].getPrice()==0&&bidDepthMarketDataNArray[4].getPrice()==0){
					addL2Data();
				}else{
					addColor(buysMarketCache[1].getPrice(),bidDepthMarketDataNArray[1].getPrice());
					addColor(buysMarketCache[2].getPrice(),bidDepthMarketDataNArray[2].getPrice());
					addColor(buysMarketCache[3].getPrice(),bidDepthMarketDataNArray[3].getPrice());
					addColor(buysMarketCache[4].getPrice(),bidDepthMarketDataNArray[4].getPrice());
				}
			}
	}
	
	/**
	 * Inserts at indexes 1 to 4, so exactly one color must already be in the list; both callers
	 * add the level-1 color first.
	 */
	private void addL2Data(){
		colorList.add(1, Color.WHITE);
		colorList.add(2, Color.WHITE);
		colorList.add(3, Color.WHITE);
		colorList.add(4, Color.WHITE);
	}
	
	@Override
	public void addData(SeriesData seriesData) {
		DepthMDItem[] bidDepthMarketDataNArray = seriesData.getMd().getL2MDBidArray();
		colorList = new ArrayList<>();
		colorConfig(bidDepthMarketDataNArray);
		timeSeries.add(new SimpleMarketDepthDataItem(seriesData.getRtp(),
				MarketDepthDataType.BUYPRICE, bidDepthMarketDataNArray[0]
						.getPrice(), bidDepthMarketDataNArray[1].getPrice(),
				bidDepthMarketDataNArray[2].getPrice(),
				bidDepthMarketDataNArray[3].getPrice(),
				bidDepthMarketDataNArray[4].getPrice(),
				colorList));
		buysMarketCache = bidDepthMarketDataNArray;
	}
	
}
