/*
 * Mutable position on one side of a contract: a fixed direction (1 long, -1 short) and a lot count
 * that callers update through setCurrentVol.
 */
package com.lanlazo.stp.entity;

/**
 * 一个方向上的持仓
 */
public class Position {

    /** 1 多头, -1 空头 */
    private final int positionDirection;

    private int currentVol;

    public Position(int positionDirection, int currentVol) {
        this.positionDirection = positionDirection;
        this.currentVol = currentVol;
    }

    public int getPositionDirection() {
        return positionDirection;
    }

    /**
     * 尚未平掉的手数
     */
    public int getCurrentVol() {
        return currentVol;
    }

    public void setCurrentVol(int currentVol) {
        this.currentVol = currentVol;
    }

    @Override
    public String toString() {
        // Any positive direction prints as 多 (long) and zero or negative as 空 (short), followed by
        // the lot count; direction -1 with 3 lots gives 空3.
        return (positionDirection > 0 ? "多" : "空") + currentVol;
    }
}
