/*
 * Builds a TradeResult from one round trip passed through DealAnalysisor. It then checks Exp.eval
 * against the same figures read from the result's getters, and Exp.isLegal on valid and malformed
 * text.
 */
package com.lanlazo.studio.opt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlazo.studio.util.CgyUtilImpl;
import com.lanlazo.trading.hedge.result.entity.DataInit;
import com.lanlazo.trading.hedge.result.entity.DealAnalysisor;
import com.lanlazo.trading.hedge.result.entity.DealHis;
import com.lanlazo.trading.hedge.result.entity.QueryChargeMargin;
import com.lanlazo.trading.hedge.result.entity.TradeResult;
import com.lanlazo.stp.util.StringUtil;

import java.util.Collections;

import org.junit.Test;

/**
 * 优化比较用的表达式在 "js" 引擎上按回测结果的指标求值.
 */
public class ExpTest {

    /**
     * Every deal is 1 lot of IF1406, with the id used as both local order number and trade number.
     */
    private static DealHis deal(String id, int bidAsk, int openClose, double price, String time) {
        DealHis deal = new DealHis();
        deal.setLocalOrderNum(id);
        deal.setTradeNum(id);
        deal.setContrID("IF1406");
        deal.setBidAsk(bidAsk);
        deal.setOpenClose(openClose);
        deal.setDealPrice(price);
        deal.setDealHandNum(1);
        deal.setMarketDate(StringUtil.yyyyMMddHHmmssSSS2date(time));
        return deal;
    }

    /** 一次盈利的买开卖平, 表达式值等于 净利润*2+sqrt(胜率) */
    @Test
    public void evaluatesOnResultFigures() {
        // Fee and margin settings for the one contract come from a single QueryChargeMargin keyed
        // by IF1406.
        DataInit init = new DataInit(1000000, 0.03, 5, 5, new String[]{"IF1406"},
                Collections.singletonMap("IF1406", new QueryChargeMargin("IF1406", false, 1, 0.0001, 0, 0.1, 0.0001, 0)),
                new CgyUtilImpl());
        DealAnalysisor analysisor = new DealAnalysisor(init);
        // onStart, the deals in time order and onStop are called before getResult.
        analysisor.onStart(StringUtil.yyyyMMddHHmmssSSS2date("20140521 09:15:00.000"));
        // Opens at 2100 at 09:30 and closes at 2110 at 10:30, 10 points higher; the positive net
        // profit is asserted before the expression is checked.
        analysisor.processDeal(deal("1", 1, 1, 2100, "20140521 09:30:00.000"));
        analysisor.processDeal(deal("2", -1, -1, 2110, "20140521 10:30:00.000"));
        analysisor.onStop(StringUtil.yyyyMMddHHmmssSSS2date("20140521 15:15:00.000"));
        TradeResult result = analysisor.getResult();
        assertTrue(result.getNetProfit() > 0);

        Object value = Exp.eval(new Exp("np*2+sqrt(wr)"), result);
        // The expected value uses the result's own getters, so np and wr must map to net profit
        // and win rate; the tolerance is 1e-9.
        assertEquals(result.getNetProfit() * 2 + Math.sqrt(result.getWinRate()), (Double) value, 1e-9);
    }

    @Test
    public void checksThatAnExpressionGivesANumber() {
        assertTrue(Exp.isLegal("mr*2+mrr*100+3"));
        // A trailing operator makes the text illegal.
        assertTrue(!Exp.isLegal("np+"));
    }
}
