/*
 * Report for one optimization run: it extends the base report computer, built with a fixed local
 * user name and the run's contracts, and exposes the run's sequence, strategy id, contracts and
 * parameters as an OptReport. Reports sort by sequence number.
 */
package com.lanlazo.studio.sim;

import java.util.Date;
import java.util.Map;

/**
 * 优化报告计算器
 *
 */
public class OptReportComputer extends AbstractReportComputer
                                    implements OptReport {

    private static final String USERNAME = "localuser";
    /**
     * 按顺序做的序号
     */
    private int sequence;
    /**
     * 策略ID
     */
    private String strategyId;
    /**
     * 合约列表
     */
    private String[] contractCodes;
    /**
     * 所有参数设置
     */
    private Map<String, Object> params;
    
    /**
     * 构造方法
     * @param sequence 执行序号
     * @param strategyId 策略ID
     * @param params 所有参数设置
     * @param contractCodes 合约列表
     */
    public OptReportComputer(int sequence, String strategyId, Map<String, Object> params
            , String... contractCodes) {
        super(USERNAME, contractCodes);
        this.sequence = sequence;
        this.strategyId = strategyId;
        this.contractCodes = contractCodes;
        this.params = params;
    }

    /**
     * 更新行情开始时间
     * @param startInFinal 行情开始时间
     */
    public void updateMarketStartTime(Date startInFinal) {
        // Passes the market start time to the analyser inherited from the base class.
        analysisor.onStart(startInFinal);
    }

    @Override
    public int sequence() {
        return sequence;
    }
    @Override
    public String strategyId() {
        return strategyId;
    }
    @Override
    public String[] contractCodes() {
        return contractCodes;
    }
    @Override
    public Map<String, Object> params() {
        return params;
    }

    @Override
    public int compareTo(OptReport o) {
        // Only sequence numbers are compared, e.g. report 2 sorts before report 5.
        return new Integer(sequence).compareTo(o.sequence());
    }
}
