/*
 * Checks the matcher's queue of resting orders. Two buy orders below the ask rest in the queue. A
 * later tick with a lower ask fills both: the better-priced buy first, and the second is still
 * matched after the first is removed during the same pass.
 */
package com.lanlazo.stp.util;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.market.DepthMDItem;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.trader.Order;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderResult;
import com.lanlazo.studio.ts.SyncMatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * 撮合器的挂单队列(TreeList): 价格优先, 且成交后在 for-each 中移除已成交的单, 后面的单仍要继续撮合.
 */
public class TreeListTest {

    /**
     * One-level book: the ask at the given price and volume, and a bid one point lower with volume
     * 1.
     */
    private static MD tick(double ask, int askVol) {
        MD md = new MD();
        md.setContractCode("IF1305");
        md.setAskPrice1(ask);
        md.setAskVol1(askVol);
        md.setL2MDAskArray(new DepthMDItem[]{new DepthMDItem(ask, askVol)});
        md.setL2MDBidArray(new DepthMDItem[]{new DepthMDItem(ask - 1, 1)});
        return md;
    }

    private static Order buy(String localID, double price) {
        Order order = new Order();
        order.setLocalID(localID);
        order.setContractCode("IF1305");
        order.setDirection(1);
        order.setInputPrice(price);
        order.setInputVol(1);
        order.setOrderType("1");
        return order;
    }

    @Test
    public void matcherFillsQueuedBuysBestPriceFirstWhileRemovingThem() {
        SyncMatcher matcher = new SyncMatcher();
        // The ask of 2310 is above both limits, so the two orders placed next are expected to
        // rest.
        matcher.marketChange(tick(2310, 5));
        matcher.placeOrder(buy("low", 2300));
        matcher.placeOrder(buy("high", 2301));

        List<String> filled = new ArrayList<String>();
        // The ask of 2299 is below both limits, with 5 lots for the two one-lot orders; only deal
        // results are collected.
        for (OrderResult r : matcher.marketChange(tick(2299, 5))) {
            if (r instanceof OrderDealResult) filled.add(r.getLocalID());
        }
        // 2301 fills before 2300. Both must appear, so removing the first filled order did not
        // skip the second.
        assertEquals("[high, low]", filled.toString());
    }
}
