package com.lanlazo.studio.sim;

/**
 * 回测结果报告(标记接口). 参数优化(GA/PSO)把每次回测的结果作为适应度对象保存,
 * 其取值由表达式通过指标的getter读取.
 */
public interface REReport {

}
