/*
 * Ties a Cycle (unit and length) to one contract, so candles and bar indicators can be kept per
 * contract. Equality and hash add the contract code to Cycle's own comparison, which lets BarCycle
 * serve as a HashMap key.
 */
package com.lanlazo.stp.market;

/**
 * 绑定到某个合约的K线周期
 */
public class BarCycle extends Cycle {

    private final String contractCode;

    public BarCycle(String contractCode, Cycle cycle) {
        this(contractCode, cycle.getUnit(), cycle.getUnitLength());
    }

    public BarCycle(String contractCode, Unit unit, int unitLength) {
        super(unit, unitLength);
        this.contractCode = contractCode;
    }

    public String getContractCode() {
        return contractCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // This line is reached only after Cycle.equals returns true, and the cast assumes obj is a
        // BarCycle. Two null codes count as equal.
        String other = ((BarCycle) obj).contractCode;
        return contractCode == null ? other == null : contractCode.equals(other);
    }

    @Override
    public int hashCode() {
        // Mixes the code into Cycle's hash, so equal BarCycles get equal hashes.
        return super.hashCode() * 31 + (contractCode == null ? 0 : contractCode.hashCode());
    }
}
