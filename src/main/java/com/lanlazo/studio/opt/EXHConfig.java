/*
 * Settings for an exhaustive search, tagged OptAlg.EXH, with a single shuffle flag; toString
 * prints no field value.
 */
package com.lanlazo.studio.opt;

/**
 * 穷举算法的配置
 *
 */
public class EXHConfig extends AlgConfig {

    public EXHConfig() {
        super(OptAlg.EXH);
    }

    @Override
    public String toString() {
        return "EXHConfig []";
    }

    private boolean isShuffle;

    public boolean isShuffle() {
        return isShuffle;
    }

    public void setShuffle(boolean isShuffle) {
        this.isShuffle = isShuffle;
    }
}
