/*
 * Runs a generational genetic search over every combination of the added parameter arrays, while
 * the caller does the evaluation. The caller loops hasNext, next, sets each individual's result,
 * then calls addFinishedInds. hasNext breeds the next population from currPopulation into
 * newPopulation by selection, single-cut crossover and mutation, and addFinishedInds sorts it
 * best-first and makes it current. Evaluated individuals are cached in finishedPacks by gene
 * values, so repeats come back with their result and the finished flag set. The search stops after
 * maxIterCount generations, once every combination is cached, or after avgCountNum stalls of the
 * top-four average.
 */
package com.lanlazo.studio.opt.ga;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class GAImpl implements GA {

	private List<Object[]> parameters = new ArrayList<>();

	/**
	 * Product of the lengths of all added arrays, e.g. arrays of 3 and 4 values give 12; hasNext
	 * compares it with 20 and with the cache size.
	 */
	private int combSize;
	private List<IndPack> currPopulation = new ArrayList<>();
	private List<IndPack> newPopulation = new ArrayList<>();
	private List<IndPack> recordPopu = new ArrayList<>();
	private int initIndCount = 0;
	private int maxIterCount = 0;
	/**
	 * Generations produced so far; the value 1 marks the first, whose sort in addFinishedInds
	 * starts at index 0.
	 */
	private int indexGA = 0;
	private double selectRatio = 0.5;
	private double crossoverRatio = 0.25;
	private double mutantRatio = 0.25;
	
	//引入计算迭代平均值avgResult、宏迭代ave_Count记录评估器
	private Object avgResult;
	/**
	 * Last accepted top-four average; hasNext tests each new avgResult against it to count stalls.
	 */
	private Object nextAvgResult;
	private int avgCount = 0;
	/**
	 * Stalls in a row after which hasNext restores the population saved at the first stall and
	 * stops.
	 */
	private int avgCountNum = 10;
	//布尔值表达式
	private int trueFlag = 1;

	//评估器
	private GAComparator<Object> comparator;
	/**
	 * Result of every evaluated individual, keyed by gene values through IndPack.equals and kept
	 * in insertion order; once its size reaches combSize the search ends.
	 */
	private Map<IndPack, Object> finishedPacks = new LinkedHashMap<>();

	@Override
	public void setComparator(GAComparator<Object> comparator) {
		this.comparator = comparator;
	}

	@Override
	public void add(Object[] os) {
		parameters.add(os);
		// Running product of array lengths; the first array sets it rather than multiplying into
		// 0.
		if (combSize == 0)
			combSize = os.length;
		else
			combSize = combSize * os.length;
	}

	@Override
	public void setInitIndCount(int initIndCount) {
		this.initIndCount = initIndCount;
	}

	@Override
	public void setMaxIterCount(int maxIterCount) {
		this.maxIterCount = maxIterCount;
	}

	@Override
	public void setSelectRatio(double selectRatio) {
		this.selectRatio = selectRatio;
	}

	@Override
	public void setCrossoverRatio(double crossoverRatio) {
		this.crossoverRatio = crossoverRatio;
	}

	@Override
	public void setMutantRatio(double mutantRatio) {
		this.mutantRatio = mutantRatio;
	}

	@Override
	public int size() {
		return combSize;
	}

	@Override
	public int actualSize() {
		return 0;
	}

	@Override
	public boolean hasNext() {
		// On the first call with fewer than 20 combinations, the whole space becomes one
		// population and trueFlag drops to 0, so every later call returns false.
		if (0 == indexGA && 1 == trueFlag) {
			// 种群规模小于给定的规模，按总规模计算
			if (combSize < 20) {
				trueFlag = 0;
				initIndCount = combSize;
			}
			// 初始化种群
			initPopulation(parameters);
			nextAvgResult = avgResult;
			indexGA++;
			return true;
		} else {
			// 遗传算法结果迭代达到一定收敛条件后停止
			if (indexGA < maxIterCount && finishedPacks.size() < combSize && 1 == trueFlag) {
				// A true compareIfExit counts as a stall. At the first stall currPopulation is
				// saved, so that after the tenth stall in a row it can be restored as the final
				// result.
				if (nextAvgResult== null ||!comparator.compareIfExit(nextAvgResult, avgResult)) {
					nextAvgResult = avgResult;
					avgCount = 0;
				} else {
					avgCount++;
					if (1 == avgCount) {
						recordPopu = currPopulation;
					}
					if (avgCount >= avgCountNum) {
						currPopulation = recordPopu;
						return false;
					}

				}
				// Fresh list, so next() returns only this generation: selected clones first, then
				// crossover children, then mutants; with 40 individuals and the default ratios
				// that is 21 + 10 + 10.
				newPopulation = new ArrayList<>();
				// 选择操作
				selection(currPopulation, selectRatio);
				// 交叉
				crossover(currPopulation, crossoverRatio, parameters.size());
				// 变异
				mutant(currPopulation, parameters, mutantRatio);
				indexGA++;
				return true;
			} else {
				return false;
			}
		}

	}

	@Override
	public List<IndPack> next() {
		if (comparator == null) {
			throw new IllegalArgumentException("未设置运行结果评估器，无法进行计算");
		}
		return newPopulation;
	}

	@Override
	public void addFinishedInds(List<IndPack> list) {
		List<Object> temp=new ArrayList<>();
		for (IndPack indPack : list) {
			finishedPacks.put(indPack, indPack.getResult());
		}
		// 记录当前种群信息
		if (1 == indexGA) {
			sort(newPopulation, 0);
		} else {
			// Later generations sort only after the selected prefix, which already keeps
			// currPopulation's order; e.g. 0.5 × 40 starts at index 20, and each later individual
			// is inserted into place among all earlier ones.
			sort(newPopulation, (int) (selectRatio * initIndCount));
		}
		//记录迭代前4个个体结果平均值
		if (combSize >20) {
			for (int i = 0; i < 4; i++) {
				temp.add(newPopulation.get(i).getResult());

			}
			avgResult = comparator.avg(temp.toArray(new Object[0]));
		}
		
		currPopulation = newPopulation;
	}

	private void initPopulation(List<Object[]> parameters2) {
		int i = 0;
		int print_i = 0;
		int j;
		int k = 0;
		Random random = new Random();
		Set<IndPack> tempPopu = new HashSet<>();
		j = initIndCount;
		// Draws one random value per parameter and keeps only unseen combinations, so the loop
		// ends only once initIndCount distinct individuals exist; initIndCount must not exceed
		// size().
		while (i < j) {
			// 随机产生一组个体
			ArrayList<Object> ind = new ArrayList<>();
			// 随机分配每个用户待求解参数
			for (k = 0; k < parameters2.size(); k++) {
				// 通过数组索引值获取对应个体值
				int temp=random.nextInt(parameters2.get(k).length);
				ind.add(parameters2.get(k)[temp]);
			}
			// 加入种群
			IndPack tempPack = new IndPack(ind);
			if (!tempPopu.contains(tempPack)) {
				tempPopu.add(tempPack);
				newPopulation.add(tempPack);
				i++;
			}
		}
	}

	private void selection(List<IndPack> old, double selectPro) {
		int k = 0;
		int j = initIndCount;
		// 获取最优个体
		newPopulation.add(old.get(k).clone());
		// 获取j*selectPro个最优个体
		int i = 1;
		// Adds shallow clones, which share genes and result, of the next individuals whose result
		// object differs by reference from the last one taken, until k reaches initIndCount ×
		// selectPro; e.g. 40 × 0.5 stops at k = 20, which gives 21 copies including the best.
		while ((k < (j * selectPro)) && (i < j)) {
			if (newPopulation.get(k).getResult() != old.get(i).getResult()) {
				newPopulation.add(old.get(i).clone());
				k++;
			}
			i++;
		}
		// 在最差情况下，保证最优个体重复
		i = 0;
		while (k < (j * selectPro)) {
			newPopulation.add(old.get(i).clone());
			k++;
			i++;
		}
	}

	private void crossover(List<IndPack> old, double crossPro, int k) {
		int i = 0;
		int j = initIndCount;
		int print_i = 0;
		Random random = new Random();
		Set<IndPack> tempPopu = new HashSet<>();
		// Pairs old[i] and old[i+1] (i = 0, 2, 4, …) and splices them at a random cut in 1..k−1,
		// so k needs at least two parameters; the bound j·2·crossPro yields ceil(j·crossPro)
		// children, e.g. 10 for 40 × 0.25.
		while (i < j * 2 * crossPro) {
			// 设置交叉参数
			int crosscut_one = random.nextInt(k - 1) + 1;
			// 交叉个体分配产生
			ArrayList<Object> ind = new ArrayList<>();
			for (int m = 0; m < crosscut_one; m++)
				ind.add(old.get(i).getInd().get(m));
			for (int n = crosscut_one; n < k; n++) {
				ind.add(old.get(i + 1).getInd().get(n));
			}
			IndPack tempPack = new IndPack(ind);
			if (!tempPopu.contains(tempPack)) {
				// A child that was already evaluated reuses the cached result and is flagged
				// finished, so the caller can skip it.
				if (!finishedPacks.containsKey(tempPack)) {
					newPopulation.add(tempPack);
				} else {
					tempPack.setResult(finishedPacks.get(tempPack));
					tempPack.setFinished(true);
					newPopulation.add(tempPack);	
				}
				i = i + 2;
			}
		}
	}

	// parameters为参数集
	private void mutant(List<IndPack> old, List<Object[]> parameters, double mutantPro) {
		int i = 0;
		int print_i = 0;
		int j = initIndCount;
		int m = parameters.size();
		Random random = new Random();
		// Mutates copies of the first j·mutantPro individuals of old, e.g. 10 for 40 × 0.25; each
		// copy gets 1..m random positions reset to random values, and a position may be drawn
		// twice.
		while (i < j * mutantPro) {
			// 设置变异点参数
			int crosscut_mut = random.nextInt(m) + 1;
			// 设置变异个体分配
			ArrayList<Object> mutInd = (ArrayList<Object>) old.get(i).getInd().clone();
			for (int k = 0; k < crosscut_mut; k++) {
				int temp = random.nextInt(parameters.size());
				int combination = random.nextInt(parameters.get(temp).length);
				// 对mutInd进行变异产生
				mutInd.set(temp, parameters.get(temp)[combination]);
			}
			// 加入种群
			IndPack tempPack = new IndPack(mutInd);
			tempPack.setInd(mutInd);
			if (!finishedPacks.containsKey(tempPack)) {
				newPopulation.add(tempPack);
			} else {
				tempPack.setResult(finishedPacks.get(tempPack));
				tempPack.setFinished(true);
				newPopulation.add(tempPack);
			}
			i++;
		}
	}

	// 对种群进行排序，从list的from索引开始排序
	private void sort(List<IndPack> list, int from) {
		int i;
		int j;
		IndPack temp;
		// Insertion sort from index from: each element moves left past every earlier element it
		// beats, and only a compare result of exactly 1 counts as better, so the list ends
		// best-first when the prefix before from was already in that order.
		for (i = from; i < list.size(); i++) {
			j = i - 1;
			temp = list.get(i);
			while (j >= 0) {
				int cmpRet = comparator.compare(temp.getResult(), list.get(j).getResult());
				if (cmpRet == 1) {
					j--;
				} else {
					break;
				}
			}
			if (j != i - 1) {
				list.add(j + 1, list.remove(i));
			}
		}
	}

	@Override
	public List<IndPack> best() {
		return currPopulation;
	}

}
