/*
 * Lists eight quota kinds, each with a display label naming its level and a one-character code.
 */
package com.lanlazo.studio.qdm;

/**
 * 行情类型枚举
 *
 */
public enum QuotaType {
	LEVEL1QUOTA("level1:最优行情(一档)", "1"),
	LEVEL2DEEP("level2:最优行情(深度)", "b"),
	LEVEL2SHIBI("level2:十笔委托行情", "c"),
	LEVEL2OPT("level2:期权行情", "d"),
	LEVEL2EACDEEP("level2:套利最优行情(深度)", "e"),
	LEVEL2WEITUO("level2:委托统计行情", "f"),
	LEVEL2FENJIA("level2:分价成交行情", "g"),
	LEVEL2SHISHI("level2:实时结算行情", "h");
	
	private String name;
	/**
	 * "1" for LEVEL1QUOTA and the letters b to h for the level2 kinds.
	 */
	private String code;
	
	private QuotaType(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
	
}
