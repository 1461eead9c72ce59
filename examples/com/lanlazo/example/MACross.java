package com.lanlazo.example;

import com.lanlazo.stp.annotations.In;
import com.lanlazo.stp.annotations.Strategy;
import com.lanlazo.stp.entity.DirPosition;
import com.lanlazo.stp.entity.Position;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.strategy.BaseStrategy;

/**
 * 示例策略：1分钟收线K线的快慢均线(BarMA)交叉。快线上穿慢线时平空开多，下穿时平多开空。
 * 报价比收盘价让 slip 个点，以便在下一笔行情成交。
 */
@Strategy(name = "MACross")
public class MACross extends BaseStrategy {

    @In(label = "快线周期", value = "5")
    private int fast;

    @In(label = "慢线周期", value = "20")
    private int slow;

    @In(label = "手数", value = "1")
    private int lot;

    @In(label = "滑点", value = "1")
    private double slip;

    private String code;

    private BarMA fastMA;

    private BarMA slowMA;

    /** 上一根K线的快线减慢线 */
    private double lastDiff = Double.NaN;

    public MACross() {
    }

    @Override
    protected void init() {
        code = getContractCodes().get(0);
        BarCycle cycle = new BarCycle(code, Cycle.valueOf("1m"));
        subscribe(cycle);
        fastMA = new BarMA(fast);
        slowMA = new BarMA(slow);
        getIndicatorManager().addIndicator(fastMA, cycle);
        getIndicatorManager().addIndicator(slowMA, cycle);
    }

    @Override
    protected void onBar(Bar bar) {
        if (!slowMA.isCalculated()) {
            return;
        }
        double diff = fastMA.getIndicatorResults()[0] - slowMA.getIndicatorResults()[0];
        double last = lastDiff;
        lastDiff = diff;
        double price = bar.getClose();
        if (last <= 0 && diff > 0) {// 上穿
            if (volume(-1) > 0) {
                buyToCover(code, price + slip, volume(-1));
            }
            if (volume(1) == 0) {
                buy(code, price + slip, lot);
            }
        } else if (last >= 0 && diff < 0) {// 下穿
            if (volume(1) > 0) {
                sell(code, price - slip, volume(1));
            }
            if (volume(-1) == 0) {
                sellShort(code, price - slip, lot);
            }
        }
    }

    /** 持仓量，direction 1多 -1空 */
    private int volume(int direction) {
        DirPosition dp = getPositionsMap().get(code);
        Position p = dp == null ? null : dp.getPositionMap().get(direction);
        return p == null ? 0 : p.getCurrentVol();
    }
}
