/*
 * Sends a strategy's orders to the trader for each account and handles the trader's replies,
 * acting as the OrderListener passed with every order. _orderInsert registers the order on the
 * strategy and then hands it to the trader. Each reply callback matches the result to the
 * registered order by local ID, fills in missing fields and records it. It then notifies the
 * strategy's listeners and finally queues the event on the strategy. A per-event order counter,
 * cleared by resetTradeProps, caps how many orders one event may place.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.exception.StrategyIllegalStateException;
import com.lanlazo.stp.exception.UpperLimitException;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderEvent;
import com.lanlazo.stp.trader.OrderListener;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderResult;
import com.lanlazo.stp.trader.OrderStatusResult;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 策略的交易管理器：把报单交给交易端，接收报单回报，更新报单记录和持仓，并通知策略的监听器。
 * <p>
 * 回测控制器会以 cglib 代理本类(构造方法 TradeManager(BaseStrategy))，并按方法名截获
 * _orderInsert*、orderCancel* 和 _waitUntilOrderFinished，这些方法不能是 final 或 private。
 */
public class TradeManager implements OrderListener {

    private static Log log = LogFactory.getLog(TradeManager.class);

    /**
     * 处理一个事件期间最多可下的单数，防止回调中循环下单
     */
    public static final int MAX_ORDERS_PER_EVENT = 50;

    private BaseStrategy strategy;

    /**
     * 当前事件中已下的单数，由 resetTradeProps() 清零
     */
    private int ordersInEvent;

    public TradeManager(BaseStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * 下单：登记报单(通知 onNewOrder)，再交给该账号的交易端。报单的 localID 须已设置。
     *
     * @throws UpperLimitException 当前事件中下单数超过 MAX_ORDERS_PER_EVENT
     */
    public void _orderInsert(OrderRelevant relevant) {
        // Checked before incrementing: with the limit of 50, orders 1 to 50 pass and the 51st
        // throws until resetTradeProps runs.
        if (ordersInEvent >= MAX_ORDERS_PER_EVENT) {
            throw new UpperLimitException("一个事件中下单数超过" + MAX_ORDERS_PER_EVENT + ":" + relevant);
        }
        ordersInEvent++;
        // Registering before sending lets apply find the order by local ID when the trader's
        // replies arrive.
        strategy._putNewOrder(relevant);
        // This manager is passed as the listener, so the trader's results come back through the
        // on* callbacks below.
        strategy.getTrader(relevant.getAccountID()).order(relevant, this);
    }

    /**
     * 撤单(按 localID)。
     */
    public void orderCancel(OrderRelevant relevant) {
        strategy.getTrader(relevant.getAccountID()).cancel(relevant.getLocalID());
    }

    /**
     * 阻塞直到报单的所有回报都已返回。回测环境下此方法被截获，改为在同一线程中继续处理事件。
     *
     * @throws StrategyIllegalStateException 策略已停止，或等待时被中断
     */
    public void _waitUntilOrderFinished(OrderRelevant relevant) {
        // Polls every 10 ms and checks the stop flag on each round, so a stopped strategy ends the
        // wait instead of blocking indefinitely.
        while (!relevant.allResultReturned()) {
            if (strategy.isStrategyStopped()) {
                throw new StrategyIllegalStateException("策略被停止");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before throwing so callers can still see the
                // interruption.
                Thread.currentThread().interrupt();
                throw new StrategyIllegalStateException("等待报单结果时被中断");
            }
        }
    }

    /**
     * 一个事件处理完后，清除该事件期间的交易状态。
     */
    public void resetTradeProps() {
        ordersInEvent = 0;
    }

    /**
     * 把状态回报记入对应报单，并通知 onStatus。
     */
    public void _putNewStatusResult(OrderStatusResult result) {
        OrderRelevant relevant = apply(result);
        if (relevant != null) {
            strategy.fireOrderChange(relevant, result);
        }
    }

    @Override
    public void onOrderStatus(OrderEvent event) {
        _putNewStatusResult((OrderStatusResult) event.getData());
        // The event is queued even when the result matched no known order.
        strategy.putEvent(event);
    }

    @Override
    public void onOrderCancel(OrderEvent event) {
        OrderCancelResult result = (OrderCancelResult) event.getData();
        OrderRelevant relevant = apply(result);
        if (relevant != null) {
            strategy.fireOrderChange(relevant, result);
        }
        strategy.putEvent(event);
    }

    /**
     * 成交回报：记入报单，更新持仓和平仓盈亏，通知 onDeal。
     */
    @Override
    public void onOrderDeal(OrderEvent event) {
        OrderDealResult result = (OrderDealResult) event.getData();
        OrderRelevant relevant = apply(result);
        if (relevant != null) {
            // An open/close type of 0 in the result is treated as unset and filled from the order.
            if (result.getOcType() == 0) {
                result.setOcType(relevant.getOCType());
            }
            // The position is updated from the order's offset and the deal's price and volume
            // before listeners are notified, so they see the new position.
            strategy.updatePosition(result.getContractCode(), result.getDirection(), relevant.getOffset(),
                    result.getDealPrice(), result.getDealVol());
            strategy.fireOrderChange(relevant, result);
        }
        strategy.putEvent(event);
    }

    @Override
    public void onOrderError(OrderEvent event) {
        OrderErrorResult result = (OrderErrorResult) event.getData();
        OrderRelevant relevant = apply(result);
        if (relevant != null) {
            log.warn("报单错误:" + result + "," + relevant);
            strategy.fireOrderChange(relevant, result);
        }
        strategy.putEvent(event);
    }

    /**
     * 补全交易端未填的账号、行情时间和回报时间，并记入报单。
     *
     * @return 对应的报单，未知的 localID 为null
     */
    private OrderRelevant apply(OrderResult result) {
        // Returns null for an unknown local ID; callers then skip recording and notifying but
        // still queue the event.
        OrderRelevant relevant = strategy.getOrder(result.getLocalID());
        if (relevant == null) {
            log.warn("未知报单的回报:" + result);
            return null;
        }
        if (result.getAccountID() == null) {
            result.setAccountID(relevant.getAccountID());
        }
        MD md = strategy.getLatestMD(relevant.getContractCode());
        // Uses the contract's latest market timestamp, or the order's own market date when no data
        // exists, so result times follow market time rather than the system clock.
        Date mdDate = md != null ? md.getTimeStamp() : relevant.getMdDate();
        if (result.getMdDate() == null) {
            result.setMdDate(mdDate);
        }
        if (result.getRtnDate() == null) {
            result.setRtnDate(mdDate);
        }
        relevant.addResult(result);
        return relevant;
    }
}
