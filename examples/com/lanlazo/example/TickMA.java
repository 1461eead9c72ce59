package com.lanlazo.example;

import com.lanlazo.stp.indicator.MDIndicator;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDBook;

import java.util.List;

/**
 * 示例tick指标：最近 n 笔行情最新价的简单移动平均，显示为 TickMA(n)。
 */
public class TickMA extends MDIndicator {

    private final int n;

    public TickMA(int n) {
        super(String.valueOf(n));
        this.n = n;
    }

    @Override
    protected void calculate(MDBook book, MD md) {
        List<MD> mds = book.getMDs(md.getContractCode());
        if (mds.size() < n) {
            return;
        }
        double sum = 0;
        for (int i = mds.size() - n; i < mds.size(); i++) {
            sum += mds.get(i).getLatestPrice();
        }
        setResults(sum / n);
    }
}
