/*
 * Holds the settings for a genetic-algorithm optimisation, tagged OptAlg.GA by its constructor.
 * They cover the initial individual count, the iteration limit, the selection, crossover and
 * mutation ratios, and the expression used to compare results.
 */
package com.lanlazo.studio.opt;

/**
 * 遗传算法的配置
 *
 */
public class GAConfig extends AlgConfig {

    /**
     * 初始个体数量
     */
    private int initIndCount;

    /**
     * 最大迭代次数
     */
    private int maxIterCount;

    /**
     * 选择比例
     */
    private double selectRatio;

    /**
     * 交叉比例
     */
    private double crossRatio;

    /**
     * 变异比例
     */
    private double mutantRatio;

    /**
     * 比较表达式
     */
    private Exp cmpExp;


    public int getInitIndCount() {
        return initIndCount;
    }

    public GAConfig() {
        // The algorithm tag is set to GA here. The other settings stay at zero or null until their
        // setters are called.
        super(OptAlg.GA);
    }

    public void setInitIndCount(int initIndCount) {
        this.initIndCount = initIndCount;
    }

    public int getMaxIterCount() {
        return maxIterCount;
    }

	public void setMaxIterCount(int maxIterCount) {
        this.maxIterCount = maxIterCount;
    }

    public double getSelectRatio() {
        return selectRatio;
    }

    public void setSelectRatio(double selectRatio) {
        this.selectRatio = selectRatio;
    }

    public double getCrossRatio() {
        return crossRatio;
    }

    public void setCrossRatio(double crossRatio) {
        this.crossRatio = crossRatio;
    }

    public double getMutantRatio() {
        return mutantRatio;
    }

    public void setMutantRatio(double mutantRatio) {
        this.mutantRatio = mutantRatio;
    }

    public Exp getCmpExp() {
        return cmpExp;
    }

    public void setCmpExp(Exp cmpExp) {
        this.cmpExp = cmpExp;
    }

    @Override
    public String toString() {
        // Prints cmpExp through Exp.toString, so all three forms of the expression appear.
        return "GAConfig [initIndCount=" + initIndCount + ", maxIterCount=" + maxIterCount
                + ", selectRatio=" + selectRatio + ", crossRatio=" + crossRatio + ", mutantRatio="
                + mutantRatio + ", cmpExp=" + cmpExp + "]";
    }


}
