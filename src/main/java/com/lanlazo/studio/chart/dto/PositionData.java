/*
 * Quote statistics such as latest price, average price, volume and turnover, each with a Chinese
 * label returned by getName.
 */
package com.lanlazo.studio.chart.dto;

public enum PositionData {
	NEWPRICE("最新价"), AVERAGE("均价"), DEALVOL("成交量"), OPENPRICE("开盘价"), HOLDVOL("持仓量"), HIGHPRICE("最高价"), INCREASE("日增"), LOWPRICE(
			"最低价"), NOWVOL("现手"), DEALQUANTUM("成交额");

	private String name;

	private PositionData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
