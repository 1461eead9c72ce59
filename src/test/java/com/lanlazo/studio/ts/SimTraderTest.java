/*
 * Exercises SimTrader by sending orders and cancels into it, feeding MD ticks through
 * marketChange, and draining the results it queues. setUp sends a first tick that sets the book
 * and the cumulative volume, and later ticks fill resting orders from the rise in that volume.
 * Results are read as status reports, each PARTIAL or FILLED followed by a deal or cancel report,
 * and apply() feeds them back into the OrderRelevant so its dealt volume and status can be
 * asserted. The cases cover a partial then full fill, price-then-time priority, cancelling after a
 * partial fill and refusal of a reused local ID.
 */
package com.lanlazo.studio.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderResult;
import com.lanlazo.stp.trader.OrderStatus;
import com.lanlazo.stp.trader.OrderStatusResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * SimTrader 经 SyncMatcher 撮合的报单、成交、撤单。
 */
public class SimTraderTest {

    private static final String CODE = "rb1305";

    private SimTrader trader;

    @Before
    public void setUp() {
        trader = new SimTrader("XSpeed");
        // 第一笔行情：买一 99×5，卖一 101×2，最新价 100，累计量 1000
        trader.marketChange(tick(100, 99, 5, 101, 2, 1000));
        // The first tick queues nothing, so every test starts with an empty result queue.
        assertTrue(drain().isEmpty());
    }

    /** 先与卖一档部分成交（三价取中），再在下一笔行情的成交量中按委托价成交剩余 */
    @Test
    public void limitOrderPartlyThenFullyFilled() {
        OrderRelevant buy = order(1, 102, 3);
        trader.order(buy, null);
        List<OrderResult> results = drain();
        // 卖一 101 只有 2 手：成交价 = 中值(102, 101, 100) = 101
        assertStatuses(results, OrderStatus.TRIGGERED, OrderStatus.PLACED, OrderStatus.PARTIAL);
        // The TRIGGERED report has no system ID yet; PLACED is the first report to carry one.
        assertNull(((OrderStatusResult) results.get(0)).getOrderSysID());
        String sysID = ((OrderStatusResult) results.get(1)).getOrderSysID();
        assertNotNull(sysID);
        assertDeal(results.get(3), buy, 101, 2);
        assertEquals(sysID, ((OrderDealResult) results.get(3)).getOrderSysID());
        apply(buy, results);
        // Only 2 of 3 lots are dealt, so the order still expects more results.
        assertFalse(buy.allResultReturned());

        // 成交 5 手，扣除上一笔卖一挂单 2 手后剩 3 手，本单只差 1 手，按委托价 102 成交
        trader.marketChange(tick(102, 101, 5, 103, 5, 1005));
        results = drain();
        assertStatuses(results, OrderStatus.FILLED);
        // After a lone FILLED status, index 1 is the deal that follows it.
        assertDeal(results.get(1), buy, 102, 1);
        apply(buy, results);
        assertEquals(3, buy.getDealVol());
        assertEquals(OrderStatus.FILLED, buy.getOrderStatus());
        assertTrue(buy.allResultReturned());

        // 已全成，后续行情不再成交
        trader.marketChange(tick(102, 101, 5, 103, 5, 1100));
        assertTrue(drain().isEmpty());
    }

    /** 同一方向的挂单价格优先、时间优先 */
    @Test
    public void bestPriceThenEarliestFilledFirst() {
        OrderRelevant low = order(1, 99, 1);
        OrderRelevant early = order(1, 100, 1);
        OrderRelevant late = order(1, 100, 1);
        trader.order(low, null);
        trader.order(early, null);
        trader.order(late, null);
        // Discards the TRIGGERED and PLACED reports of all three orders.
        drain();
        // 只成交 1 手于 100
        trader.marketChange(tick(100, 99, 5, 101, 5, 1001));
        List<OrderResult> results = drain();
        assertStatuses(results, OrderStatus.FILLED);
        assertDeal(results.get(1), early, 100, 1);
        // early and late share price and size, so only the local ID shows which one was filled.
        assertEquals(early.getLocalID(), results.get(1).getLocalID());
    }

    @Test
    public void cancelPartlyFilledOrder() {
        // The sell at 105 is above the ask of 101, so it does not trade on placement and rests.
        OrderRelevant sell = order(-1, 105, 3);
        trader.order(sell, null);
        apply(sell, drain());
        // 成交 1 手于 105
        trader.marketChange(tick(105, 104, 5, 106, 5, 1001));
        apply(sell, drain());
        assertEquals(1, sell.getDealVol());

        trader.cancel(sell.getLocalID());
        List<OrderResult> results = drain();
        // Cancelling yields a PARTIAL status followed by an OrderCancelResult at index 1,
        // reporting 1 dealt and 2 remaining; apply() then leaves the order CANCELED.
        assertStatuses(results, OrderStatus.PARTIAL);
        OrderCancelResult cancel = (OrderCancelResult) results.get(1);
        assertEquals(1, cancel.getDealVol());
        assertEquals(2, cancel.getRemainderVol());
        apply(sell, results);
        assertEquals(OrderStatus.CANCELED, sell.getOrderStatus());
        assertTrue(sell.allResultReturned());

        // 再撤无回报，撤后的行情不再成交
        trader.cancel(sell.getLocalID());
        trader.marketChange(tick(105, 104, 5, 106, 5, 1100));
        assertTrue(drain().isEmpty());
    }

    @Test
    public void duplicateLocalIDRefused() {
        OrderRelevant first = order(1, 90, 1);
        trader.order(first, null);
        drain();
        OrderRelevant again = order(-1, 110, 1);
        // The new order reuses the first order's local ID with the other side and price; order
        // must throw IllegalArgumentException without queuing any result.
        again.setLocalID(first.getLocalID());
        try {
            trader.order(again, null);
            fail("报单编号重复应被拒绝");
        } catch (IllegalArgumentException e) {
            assertTrue(drain().isEmpty());
        }
    }

    /**
     * Direction 1 is used here for buys and -1 for sells; local IDs come from trader.nextLocalID,
     * so they differ unless a test overwrites one.
     */
    private OrderRelevant order(int direction, double price, int vol) {
        OrderRelevant o = new OrderRelevant();
        o.setAccountID("000200000001");
        o.setLocalID(trader.nextLocalID());
        o.setContractCode(CODE);
        o.setDirection(direction);
        o.setInputPrice(price);
        o.setInputVol(vol);
        o.setOCType(1);
        return o;
    }

    /**
     * cumVol is set as latest volume and treated here as cumulative, so each test passes a growing
     * value and fills come from the increase between ticks.
     */
    private static MD tick(double latest, double bid, int bidVol, double ask, int askVol, int cumVol) {
        MD md = new MD();
        md.setContractCode(CODE);
        md.setActualContractCode(CODE);
        md.setTimeStamp(new Date());
        md.setLatestPrice(latest);
        md.setBidPrice1(bid);
        md.setBidVol1(bidVol);
        md.setAskPrice1(ask);
        md.setAskVol1(askVol);
        md.setLatestVol(cumVol);
        return md;
    }

    /**
     * drainTo empties the trader's result queue, so each call returns only the results queued
     * since the previous call.
     */
    private List<OrderResult> drain() {
        List<OrderResult> results = new ArrayList<OrderResult>();
        trader.getUnProcessedResults().drainTo(results);
        return results;
    }

    /**
     * Every result must carry this order's local ID before it is added, so reports for another
     * order fail the test.
     */
    private static void apply(OrderRelevant relevant, List<OrderResult> results) {
        for (OrderResult r : results) {
            assertEquals(relevant.getLocalID(), r.getLocalID());
            relevant.addResult(r);
        }
    }

    /** 状态回报依次为 expected，每个 PARTIAL/FILLED 之后紧跟一个成交回报 */
    private static void assertStatuses(List<OrderResult> results, OrderStatus... expected) {
        List<OrderStatus> actual = new ArrayList<OrderStatus>();
        for (int i = 0; i < results.size(); i++) {
            OrderStatus s = ((OrderStatusResult) results.get(i)).getOrderStatus();
            actual.add(s);
            // After PARTIAL or FILLED the loop skips the next entry, which must not be a status
            // report; if no entry follows, get throws IndexOutOfBoundsException.
            if (s == OrderStatus.PARTIAL || s == OrderStatus.FILLED) {
                i++;
                assertFalse(results.get(i) instanceof OrderStatusResult);
            }
        }
        assertEquals(java.util.Arrays.asList(expected), actual);
    }

    private static void assertDeal(OrderResult r, OrderRelevant order, double price, int vol) {
        OrderDealResult deal = (OrderDealResult) r;
        assertEquals(CODE, deal.getContractCode());
        assertEquals(order.getDirection(), deal.getDirection());
        // Price is compared within 1e-9; the deal ID only has to be present.
        assertEquals(price, deal.getDealPrice(), 1e-9);
        assertEquals(vol, deal.getDealVol());
        assertNotNull(deal.getDealID());
    }
}
