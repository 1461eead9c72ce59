/*
 * Holds the fee and margin settings for one contract. fee() chooses between a rate on traded
 * amount and a fixed charge per lot, and it uses the close-today figures only when the fill closes
 * a position opened today and the contract enables that separate charge. The margin rate is only
 * stored here and exposed to the package.
 */
package com.lanlazo.trading.hedge.result.entity;

/**
 * 合约的手续费与保证金设置
 */
public class QueryChargeMargin {
    /** 按成交金额比例收手续费 */
    static final int CHARGE_BY_RATE = 1;

    private final String contractCode;// 合约
    private final boolean todayCharge;// 平今仓是否按平今手续费收
    private final int chargeMethod;// 手续费计算方式: 1按比例(handRate), 2按手(handCharge)
    private final double handRate;// 手续费率
    private final double handCharge;// 每手手续费
    private final double marginRate;// 保证金率
    private final double closeTodayHandrate;// 平今手续费率
    private final double closeTodayHandcharge;// 平今每手手续费

    public QueryChargeMargin(String contractCode, boolean todayCharge, int chargeMethod, double handRate,
            double handCharge, double marginRate, double closeTodayHandrate, double closeTodayHandcharge) {
        this.contractCode = contractCode;
        this.todayCharge = todayCharge;
        this.chargeMethod = chargeMethod;
        this.handRate = handRate;
        this.handCharge = handCharge;
        this.marginRate = marginRate;
        this.closeTodayHandrate = closeTodayHandrate;
        this.closeTodayHandcharge = closeTodayHandcharge;
    }

    /**
     * 成交的手续费
     * 
     * @param amount 成交金额(价格×手数×合约乘数)
     * @param lots 手数
     * @param closeToday 是否平今仓
     */
    double fee(double amount, int lots, boolean closeToday) {
        // Close-today prices apply only when both flags are true. A close-today fill on a contract
        // with todayCharge false pays the normal rate.
        boolean today = closeToday && todayCharge;
        // Only 1 selects the rate method. Any other chargeMethod value, not just 2, falls through
        // to the per-lot charge. Example: amount 100000 at handRate 0.0001 gives 10.
        if (chargeMethod == CHARGE_BY_RATE) {
            return amount * (today ? closeTodayHandrate : handRate);
        }
        // Per-lot charge ignores the amount. For example, 3 lots at handCharge 5 gives 15.
        return lots * (today ? closeTodayHandcharge : handCharge);
    }

    double getMarginRate() {
        return marginRate;
    }

    @Override
    public String toString() {
        return "QueryChargeMargin [contractCode=" + contractCode + ", todayCharge=" + todayCharge + ", chargeMethod="
                + chargeMethod + ", handRate=" + handRate + ", handCharge=" + handCharge + ", marginRate=" + marginRate
                + ", closeTodayHandrate=" + closeTodayHandrate + ", closeTodayHandcharge=" + closeTodayHandcharge + "]";
    }
}
