/*
 * Bundles what one chart update carries for a time period: a bar, a latest-quote snapshot,
 * indicator values, or an order with its deal results, plus equity and buy and sell position
 * totals. Each constructor fills only the fields its kind of update needs and leaves the rest null
 * or zero, so readers must check which part is present. Only equity and the two position totals
 * can change after construction.
 */
package com.lanlazo.studio.chart.dto;

import com.lanlazo.stp.indicator.Indicator;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderRelevant;

import java.util.List;

import org.jfree.data.time.RegularTimePeriod;

/**
 * 序列数据管理类 主要封装了一些数据，如md（最新行情），bar(K线),日期时间(rtp),指标数据result, 委托订单，交易订单等等。
 */
public class SeriesData
{
	private BarSimple bar;// 封装K线所需数据
	private MDSimple md; // 封装最新行情所需数据
	private RegularTimePeriod rtp; // 当前K线的数据的时间
	private List<Indicator> indValuesResult;// 封装指标数据
	private OrderRelevant orderData;
	private OrderDealType orderType;
	private double equity;// 权益
	private int sumOpenInt_buy;//买持仓
	private int sumOpenInt_sell;
	
	public SeriesData(RegularTimePeriod rtp)
	{
		this.rtp = rtp;
	}
	
	public SeriesData(RegularTimePeriod rtp, final MDSimple md, final List<Indicator> indValuesResult)
	{
		this.md = md;
		this.indValuesResult = indValuesResult;
		this.rtp = rtp;
	}

	/**
	 * This constructor is for an order update, where orderType says whether it refreshes an
	 * existing order or deal or reports a new one.
	 */
	public SeriesData(final OrderRelevant orderData, final RegularTimePeriod rtp, final OrderDealType orderType)
	{
		this.orderData = orderData;
		this.rtp = rtp;
		this.orderType = orderType;
	}

	/**
	 * 用于渲染K线图
	 * 
	 * @param bar
	 * @param rtp
	 *            时间周期
	 * @param indValuesResult
	 */
	public SeriesData(final BarSimple bar, final RegularTimePeriod rtp, final List<Indicator> indValuesResult)
	{
		this.bar = bar;
		this.rtp = rtp;
		this.indValuesResult = indValuesResult;
	}

	/**
	 * 用于刷新所有的K线图
	 * 
	 * @param bar
	 * @param rtp
	 */
	public SeriesData(final BarSimple bar, final RegularTimePeriod rtp)
	{
		this.bar = bar;
		this.rtp = rtp;
	}


	public int getSumOpenInt_buy()
	{
		return sumOpenInt_buy;
	}

	public int getSumOpenInt_sell()
	{
		return sumOpenInt_sell;
	}

	public RegularTimePeriod getRtp()
	{
		return rtp;
	}

	public List<Indicator> getIndValuesResult()
	{
		return indValuesResult;
	}

	public OrderRelevant getOrderData()
	{
		return orderData;
	}

	public OrderDealType getOrderType()
	{
		return orderType;
	}

	public double getEquity()
	{
		return equity;
	}

	public void setEquity(double equity)
	{
		this.equity = equity;
	}

	public BarSimple getBar()
	{
		return bar;
	}

	public MDSimple getMd()
	{
		return md;
	}

	
	public void setSumOpenInt_buy(int sumOpenInt_buy)
	{
		this.sumOpenInt_buy = sumOpenInt_buy;
	}

	public void setSumOpenInt_sell(int sumOpenInt_sell)
	{
		this.sumOpenInt_sell = sumOpenInt_sell;
	}

	public int getLastDealVol() {
		// Returns the volume of the latest deal, taken from the last element of the order's deal
		// results, or 0 when there is no order or no deal.
		if (orderData != null
				&& orderData.getDealResults().size() != 0)
			return ((OrderDealResult) orderData.getDealResults()
					.get(orderData.getDealResults().size() - 1)).getDealVol();
		return 0;
	}


}
