/*
 * Holds the tunable settings of a particle swarm run (initial population, iteration limit,
 * inertia, local-best and global-best weights, and a comparison expression) as plain bean
 * properties, and passes OptAlg.PSO to the parent constructor.
 */
package com.lanlazo.studio.opt;

/**
 * particle swarm optimization,PSO：粒子群算法
 */
public class PSOConfig extends AlgConfig {
    //初始种群大小
    private int initParCount;
    //迭代次数
    private int maxIterCount;
    //惯性因子
    private double weightFactor;
    //局部搜索因子
    private double pBestFactor;
    //全局搜索因子
    private double gBestFactor;
    //比较表达式
    private Exp cmpExp;

    public int getInitParCount() {
        return initParCount;
    }

    /**
     * Until the setters run, the counts and factors are 0 and cmpExp is null, since the
     * constructor only passes the algorithm to AlgConfig.
     */
    public PSOConfig() {
        super(OptAlg.PSO);
    }

    public void setInitParCount(int initParCount) {
        this.initParCount = initParCount;
    }

    public int getMaxIterCount() {
        return maxIterCount;
    }

    public void setMaxIterCount(int maxIterCount) {
        this.maxIterCount = maxIterCount;
    }

    public double getWeightFactor() {
        return weightFactor;
    }

    public void setWeightFactor(double weightFactor) {
        this.weightFactor = weightFactor;
    }

    public double getPBestFactor() {
        return pBestFactor;
    }

    public void setPBestFactor(double pBestFactor) {
        this.pBestFactor = pBestFactor;
    }

    public double getGBestFactor() {
        return gBestFactor;
    }

    public void setGBestFactor(double gBestFactor) {
        this.gBestFactor = gBestFactor;
    }

    public Exp getCmpExp() {
        return cmpExp;
    }

    public void setCmpExp(Exp cmpExp) {
        this.cmpExp = cmpExp;
    }

    @Override
    public String toString() {
        // cmpExp is printed through its own toString, or as null when unset.
        return "PSOConfig [initParCount=" + initParCount + ", maxIterCount=" + maxIterCount + ", weightFactor="
                + weightFactor + ", pBestFactor=" + pBestFactor + ", gBestFactor=" + gBestFactor + ", cmpExp=" + cmpExp
                + "]";
    }


}
