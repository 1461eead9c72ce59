/*
 * Contract for a genetic search over combinations of user-supplied parameter values: add value
 * arrays, set counts and ratios, then loop hasNext, next and addFinishedInds with evaluated
 * individuals.
 */
package com.lanlazo.studio.opt.ga;

import java.util.List;

public interface GA {

	// 设置评估器
	void setComparator(GAComparator<Object> comparator);

	// 添加用户自定义待求解参数
	void add(Object[] os);

	// 初始化种群个体数，不大于待求解总个数
	void setInitIndCount(int initIndCount);

	// 设置遗传算法最大迭代次数
	void setMaxIterCount(int maxIterCount);

	// 设置种群中需要保留的个体数比例
	void setSelectRatio(double selectRatio);

	// 设置种群中进行交叉的个体数比例
	void setCrossoverRatio(double crossoverRatio);

	// 设置种群中进行变异的个体数比例
	void setMutantRatio(double mutantRatio);

	// 计算待求解个数
	int size();

	// 返回实际计算个数
	int actualSize();

	boolean hasNext();

	// 返回新的种群
	List<IndPack> next();

	// 返回当前种群
	List<IndPack> best();

	void addFinishedInds(List<IndPack> list);
}
