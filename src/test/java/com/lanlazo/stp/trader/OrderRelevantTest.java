package com.lanlazo.stp.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlazo.studio.ts.SimTrader;
import com.lanlazo.studio.ts.SyncMatcher;

import java.util.Date;

import org.junit.Test;

/**
 * 数据结束时的模拟平仓：按 SyncEventProcessor.simulateUnwind 的方式构造报单与回报（触发、已报、全成、成交）。
 */
public class OrderRelevantTest {

    @Test
    public void openPositionClosedAtEndOfData() {
        // 持有多头 2 手，最新价 3500
        int posDirection = 1;
        int currentVol = 2;
        double last = 3500;
        Date mdDate = new Date(1368000000000L);
        String accountId = "000200000001";
        String localId = new SimTrader("XSpeed").nextLocalID();

        OrderRelevant rel = new OrderRelevant();
        rel.setAccountID(accountId);
        rel.setLocalID(localId);
        rel.setContractCode("rb1305");
        rel.setDirection(-posDirection);
        rel.setInputPrice(last);
        rel.setInputVol(currentVol);
        rel.setOCType(3);
        rel.setMdDate(mdDate);
        rel.setRemark("模拟平仓");
        // 新单在收到回报之前已有非空状态（onNewOrder 会读取其编号）
        assertEquals("a", rel.getOrderStatus().getId());
        assertEquals(-1, rel.getOffset());
        Integer.valueOf(localId);

        String orderSysID = SyncMatcher.nextId();
        rel.addResult(new OrderStatusResult(SyncMatcher.nextId(), localId, null, OrderStatus.TRIGGERED, mdDate, accountId));
        rel.addResult(new OrderStatusResult(SyncMatcher.nextId(), localId, orderSysID, OrderStatus.PLACED, mdDate, accountId));
        rel.addResult(new OrderStatusResult(SyncMatcher.nextId(), localId, orderSysID, OrderStatus.FILLED, mdDate, accountId));
        assertFalse(rel.allResultReturned());

        String dealNo = SyncMatcher.nextId();
        OrderDealResult deal = new OrderDealResult(SyncMatcher.nextId(), localId, mdDate, accountId, "rb1305", -posDirection,
                3, dealNo, last, currentVol, orderSysID);
        rel.addResult(deal);

        assertTrue(rel.allResultReturned());
        assertEquals(orderSysID, rel.getOrderSysID());
        assertEquals("0", rel.getOrderStatus().getId());
        assertEquals(0, rel.getRemainderVol());
        assertEquals(dealNo, deal.getDealID());
        assertEquals(mdDate, deal.getMdDate());
        assertEquals(-1, deal.getDirection());
        assertEquals(currentVol, rel.getDealResults().get(0).getDealVol());
    }
}
