/*
 * Runs a discrete particle swarm search over combinations of the added parameter arrays. Each
 * particle holds one value index per parameter and moves by a rounded velocity toward its own best
 * and the swarm's best. The caller loops hasNext, next, sets each particle's result, then calls
 * addFinishedPos. That call caches the particles, updates pBest and gBest, and makes the batch
 * current for the next move. The search ends after maxIterCount iterations, once every combination
 * is cached, or after avgCountNum iterations in a row without a better gBest.
 */
package com.lanlazo.studio.opt.pso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PSOImpl implements PSO {

	private List<Object[]> parameters = new ArrayList<>();

	/**
	 * Product of array lengths; below 40 the whole space is evaluated in one round.
	 */
	private int combSize;
	private List<ParPack> curParGroup = new ArrayList<>();
	private List<ParPack> newParGroup = new ArrayList<>();
	private List<ParPack> recordGroup = new ArrayList<>();
	/**
	 * Best position each particle has reached, aligned by index with the particle lists.
	 */
	private ArrayList<PosPack> pBest = new ArrayList<>();
	private PosPack gBest = new PosPack();

	private double weightFactor;
	private double pBestFactor;
	private double gBestFactor;
	private int initParCount;
	private int maxIterCount;
	private int indexPSO = 0;

	// 布尔值表达式，判断是否需要用整个种群
	private int trueFlag = 1;
	// 布尔值表达式
	private boolean changeFlag;
	// 宏迭代ave_Count记录评估器
	private int avgCount = 0;
	/**
	 * Iterations in a row without a better gBest, after which hasNext restores the group saved at
	 * the first of them and stops.
	 */
	private int avgCountNum = 10;
	// 评估器
	private PSOComparator<Object> comparator;
	private Map<ParPack, ParPack> finishedPacks = new LinkedHashMap<>();

	@Override
	public void setComparator(PSOComparator<Object> comparator) {
		this.comparator = comparator;
	}

	@Override
	public void add(Object[] os) {
		parameters.add(os);
		if (combSize == 0)
			combSize = os.length;
		else
			combSize = combSize * os.length;
	}

	@Override
	public void setInitParCount(int initParCount) {
		this.initParCount = initParCount;
	}

	@Override
	public void setMaxIterCount(int maxIterCount) {
		this.maxIterCount = maxIterCount;
	}

	@Override
	public void setWeightFactor(double weightFactor) {
		this.weightFactor = weightFactor;
	}

	@Override
	public void setPBestFactor(double pBestFactor) {
		this.pBestFactor = pBestFactor;
	}

	@Override
	public void setGBestFactor(double gBestFactor) {
		this.gBestFactor = gBestFactor;
	}

	@Override
	public int size() {
		return combSize;
	}

	@Override
	public boolean hasNext() {
		if ((0 == indexPSO) && (1 == trueFlag)) {
			if (combSize < 40) {
				trueFlag = 0;
				initParCount = combSize;
			}
			initialize();
			indexPSO++;
			return true;
		} else {
			// 粒子群算法结果迭代达到一定收敛条件后停止
			if (indexPSO < maxIterCount && finishedPacks.size() < combSize && 1 == trueFlag) {
				// changeFlag was set by findGBest in the preceding addFinishedPos.
				if (changeFlag) {
					avgCount = 0;
				} else {
					avgCount++;
					if (1 == avgCount) {
						recordGroup = curParGroup;
					}
					if (avgCount >= avgCountNum) {
						curParGroup = recordGroup;
						return false;
					}
				}
				newParGroup = new ArrayList<>();
				// 剩余继续迭代
				move(curParGroup);
				indexPSO++;
				return true;
			} else {
				return false;
			}
		}

	}

	@Override
	public List<ParPack> next() {
		if (comparator == null) {
			throw new IllegalArgumentException("未设置运行结果评估器，无法进行计算");
		}
		return newParGroup;
	}

	@Override
	public void addFinishedPos(List<ParPack> list) {

		for (ParPack parPack : list) {
			finishedPacks.put(parPack, parPack);
		}
		// 记录个体极值
		findPBest(list);

		// 记录种群极值
		findGBest(pBest);

		// 记录前一代个体
		curParGroup = newParGroup;
	}

	@Override
	public PosPack best() {
		// Prints the iteration count to standard output before returning the global best.
		System.out.println("indexPSO" + indexPSO);
		return gBest;
	}

	// 私有方法
	// 初始化种群个体
	private void initialize() {
		int i = 0;
		int k = 0;
		Random random = new Random();
		Set<ParPack> tempPopu = new HashSet<>();
		// Gives each particle a random index per parameter and zero velocity, skipping duplicates
		// by ParPack equality; initParCount must not exceed size().
		while (i < initParCount) {
			// 随机产生一组个体
			ArrayList<Object> pos = new ArrayList<>(); // 初始化pop组成的位置矩阵
			List<Integer> indexPos = new ArrayList<>();
			List<Integer> veloc = new ArrayList<>();

			// 随机分配每个用户待求解参数
			for (k = 0; k < parameters.size(); k++) {
				// 通过数组索引值获取对应个体值
				int temp = random.nextInt(parameters.get(k).length);
				pos.add(parameters.get(k)[temp]); // 初始化粒子组成粒子
				indexPos.add(temp); // 初始化粒子组成索引下标
				veloc.add(0); // 初始化粒子运动速度为0

			}
			ParPack tempPack = new ParPack();
			tempPack.setPos(pos);
			tempPack.setIndexPos(indexPos);
			tempPack.setVeloc(veloc);
			// 加入种群
			if (!tempPopu.contains(tempPack)) {
				tempPopu.add(tempPack);
				newParGroup.add(tempPack);
				i++;
			}
		}
	}

	// 寻找种群个体极值
	private void findPBest(List<ParPack> list) {
		ArrayList<PosPack> tempList = new ArrayList<>();
		for (int i = 0; i < initParCount; i++) {
			PosPack tempPack = new PosPack();
			// In the first round each particle's result becomes its best; later the old best stays
			// unless the new result compares as exactly 1. The list must hold at least
			// initParCount particles in the order next() gave them.
			if (1 != indexPSO && 1 != comparator.compare(list.get(i).getResult(), pBest.get(i).getResult())) {
				tempPack.setPos(pBest.get(i).getPos());
				tempPack.setIndexPos(pBest.get(i).getIndexPos());
				tempPack.setResult(pBest.get(i).getResult());
			} else {
				tempPack.setPos(list.get(i).getPos());
				tempPack.setIndexPos(list.get(i).getIndexPos());
				tempPack.setResult(list.get(i).getResult());
			}
			tempList.add(tempPack);
		}
		pBest = tempList;
	}

	// 寻找种群位置极值
	private void findGBest(List<PosPack> list) {
		PosPack tempPack = new PosPack();
		tempPack = list.get(0);
		for (int i = 1; i < initParCount; i++) {

			if (1 == comparator.compare(list.get(i).getResult(), tempPack.getResult())) {
				tempPack = list.get(i);
			}
		}
		// gBest changes in the first round or when the best pBest strictly beats it, and
		// changeFlag records which happened for hasNext.
		if (1 == indexPSO || 1 == comparator.compare(tempPack.getResult(), gBest.getResult())) {
			changeFlag = true;
			gBest = tempPack;
		} else {
			changeFlag = false;
		}

	}

	// 粒子移动
	private void move(List<ParPack> curGroup) {
		Random random = new Random();
		Set<ParPack> tempPopu = new HashSet<>();
		// 粒子移动
		for (int i = 0; i < initParCount; i++) {
			List<Integer> veloc = new ArrayList<>(); // 当前粒子运动速度
			List<Integer> indexPos = new ArrayList<>(); // 初始化当前粒子索引下标
			ArrayList<Object> pos = new ArrayList<>(); // 初始化当前粒子
			ParPack tempPack = new ParPack();

			// 产生速度
			for (int j = 0; j < parameters.size(); j++) {
				// 计算粒子群个体运动速度
				double vt = weightFactor * curGroup.get(i).getVeloc().get(j)
						+ pBestFactor * random.nextDouble() * (pBest.get(i).getIndexPos().get(j) - curGroup.get(i).getIndexPos().get(j))
						+ gBestFactor * random.nextDouble() * (gBest.getIndexPos().get(j) - curGroup.get(i).getIndexPos().get(j));
				// The velocity is w·v + c1·r1·(pBest − idx) + c2·r2·(gBest − idx) in index units
				// and is stored truncated; e.g. idx 2, v 1, w 0.5, c1 = c2 = 1, r1 0.4 toward
				// pBest 4 and r2 0.5 toward gBest 6 give 3.3, saved as 3.
				veloc.add((int) vt);
				// 获取索引下标,上下溢出，就赋值为最大值和最小值
				int positionTemp = (int) Math.rint(curGroup.get(i).getIndexPos().get(j) + vt);
				if (positionTemp >= parameters.get(j).length) {
					positionTemp = parameters.get(j).length - 1;
				} else if (positionTemp < 0) {
					positionTemp = 0;
				}
				indexPos.add(positionTemp);
				pos.add(parameters.get(j)[positionTemp]);
			}
			tempPack.setIndexPos(indexPos);
			tempPack.setPos(pos);
			tempPack.setVeloc(veloc);
			// 加入种群
			if (!tempPopu.contains(tempPack)) {
				// An already-evaluated particle is replaced by its cached instance, which carries
				// its result and the velocity and indices stored with it.
				if (!finishedPacks.containsKey(tempPack)) {
					newParGroup.add(tempPack);
				} else {
					ParPack tempPack1 = finishedPacks.get(tempPack);
					newParGroup.add(tempPack1);
				}
			}

		}
	}
}
