/*
 * Base for optimisation algorithm settings, carrying the OptAlg tag that says which algorithm they
 * belong to.
 */
package com.lanlazo.studio.opt;

/**
 * 优化算法的配置
 *
 */
public class AlgConfig {

    protected OptAlg alg;

    public AlgConfig(OptAlg alg) {
        this.alg = alg;
    }

    public OptAlg getAlg() {
        return alg;
    }

    public void setAlg(OptAlg alg) {
        this.alg = alg;
    }


}
