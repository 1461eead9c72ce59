/*
 * Holds an immutable contract multiplier, the quantity per lot, such as 10 tons per lot.
 */
package com.lanlazo.stp.entity;

/**
 * 合约规模(每手数量, 如 10吨/手)
 */
public class ContractSize {

    private final double size;

    public ContractSize(double size) {
        this.size = size;
    }

    public double getSize() {
        return size;
    }
}
