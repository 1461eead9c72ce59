package com.lanlazo.studio.chart.dto;

/**
 *
 * 按钮事件定义
 * 1.ALLDRAW重新加载，
 * 2.CONFIGURATION K线配置
 * 3.PACK K线是否包括K线的合约
 * 4.FORWARD 包含可见区域向前移动一条k线
 * 5.BACKWARD 包含可见区域向后移动一条k线
 *
 */
public enum ButtonActionType {
		
	/**
	 * The numbered list above covers only some of these constants.
	 */
	ALLDRAW,CONFIGURATION,PACK,EXPORT,ZOOMIN,ZOOMOUT,
	
	FORWARD,BACKWARD,DEALFORWARD,DEALBACKWARD,
	//配置完成刷新操作
	CONFIG_REFRESH,END,
	DEAL,DEALITEM,ORDER,ORDERITEM
}
