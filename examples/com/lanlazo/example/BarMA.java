package com.lanlazo.example;

import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.MDBook;

import java.util.List;

/**
 * 示例K线指标：最近 n 根K线收盘价的简单移动平均，显示为 BarMA(n)。
 */
public class BarMA extends BarIndicator {

    private final int n;

    public BarMA(int n) {
        super(String.valueOf(n));
        this.n = n;
    }

    @Override
    protected void calculate(MDBook book, Bar bar) {
        List<Bar> bars = book.getBars(bar.getBarCycle());
        if (bars.size() < n) {
            return;
        }
        double sum = 0;
        for (int i = bars.size() - n; i < bars.size(); i++) {
            sum += bars.get(i).getClose();
        }
        setResults(sum / n);
    }
}
