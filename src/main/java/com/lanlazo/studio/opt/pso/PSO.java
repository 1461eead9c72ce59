/*
 * Contract for a particle swarm search over combinations of parameter values: add value arrays,
 * set the weight and learning factors, then loop hasNext, next and addFinishedPos with evaluated
 * particles.
 */
package com.lanlazo.studio.opt.pso;

import java.util.List;

public interface PSO {

	
	// 设置评估器
	void setComparator(PSOComparator<Object> comparator);

	// 添加用户自定义待求解参数
	void add(Object[] os);

	// 初始化粒子群个体数，不大于待求解总个数
	void setInitParCount(int initIndCount);

	// 设置粒子群算法最大迭代次数
	void setMaxIterCount(int maxIterCount);

	// 设置粒子群中权重系数
	void setWeightFactor(double w);

	// 设置粒子群学习因子1
	void setPBestFactor(double c1);

	// 设置粒子群学习因子2
	void setGBestFactor(double c2);

	// 计算待求解个数
	int size();

	boolean hasNext();

	// 返回新的粒子群个体
	List<ParPack> next();

	// 添加已计算完成的粒子群个体
	void addFinishedPos(List<ParPack> list);

	// 返回评估结果最佳粒子群个体
	PosPack best();
		
}
