/*
 * Runs a synchronous matching engine over live orders: each public call updates the shared books
 * and returns the status, deal and cancel results it produced, in the order they were made. Orders
 * are kept by local ID in allOrders and queued per contract and per direction, with 1 for buy and
 * -1 for sell, and an order leaves both once filled or cancelled. A new snapshot first crosses
 * resting orders against its depth levels, then against the volume traded since the previous
 * snapshot, and only then is stored. Placing an order also crosses the two sides of the book
 * against each other.
 */
package com.lanlazo.studio.ts;

import com.lanlazo.stp.market.DepthMDItem;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.trader.Order;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderContext;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderResult;
import com.lanlazo.stp.trader.OrderStatus;
import com.lanlazo.stp.trader.OrderStatusResult;
import com.lanlazo.stp.util.TreeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 此撮合器为同步撮合。
 *
 */
public class SyncMatcher implements Matcher {

    private static Log log = LogFactory.getLog(SyncMatcher.class);
    /**
     * Static, so it is shared by every instance: result IDs, order system IDs and deal IDs all
     * come from this one counter.
     */
    private static final AtomicInteger id = new AtomicInteger();
    /**
     * Holds the latest snapshot per contract code; marketChange reads the previous one before
     * replacing it.
     */
    private final Map<String, MD> markets = new ConcurrentHashMap<String, MD>();
    /**
     * Maps contract code to direction key (1 buy, -1 sell) to the queue of live orders on that
     * side.
     */
    private final Map<String, Map<Integer, TreeList<OrderContext>>> orderQueue = new ConcurrentHashMap<String, Map<Integer, TreeList<OrderContext>>>();
    /**
     * Holds live orders by local ID for duplicate checks and cancel lookups; removeFromQueue drops
     * an order once it is filled or cancelled.
     */
    private final Map<String, OrderContext> allOrders = new ConcurrentHashMap<String, OrderContext>();

    public synchronized List<OrderResult> marketChange(MD md) {
        List<OrderResult> results = new ArrayList<OrderResult>();
        // A contract with no order ever placed has no queues, so its snapshot is only stored.
        Map<Integer, TreeList<OrderContext>> queue = orderQueue.get(md.getContractCode());
        if (queue != null) {
            TreeList<OrderContext> buyQueue = queue.get(1);
            TreeList<OrderContext> sellQueue = queue.get(-1);
            tryDeal(md, buyQueue, sellQueue, results);
            // Must run before the put below: markets still holds the previous snapshot here, and
            // the traded volume is the difference between it and md.
            tryDeal(markets.get(md.getContractCode()), md, buyQueue, sellQueue, results);
        }
        markets.put(md.getContractCode(), md);
        return results;
    }

    public synchronized List<OrderResult> placeOrder(Order order) {
        log.info("收到报单请求:" + order);
        List<OrderResult> results = new ArrayList<OrderResult>();
        MD md = markets.get(order.getContractCode());

        // The check covers live orders only, so a local ID can be placed again after its earlier
        // order was filled or cancelled.
        if (allOrders.containsKey(order.getLocalID())) {
            throw new IllegalArgumentException("报单编号重复:" + order.getLocalID());
        }
        OrderContext context = OrderContext.valueOf(order);
        allOrders.put(order.getLocalID(), context);
        Map<Integer, TreeList<OrderContext>> queue = orderQueue.get(order.getContractCode());
        if (queue == null) {
            queue = new HashMap<Integer, TreeList<OrderContext>>();
            orderQueue.put(order.getContractCode(), queue);
        }
        TreeList<OrderContext> orderQueue = queue.get(order.getDirection());
        if (orderQueue == null) {
            orderQueue = new TreeList<OrderContext>();
            queue.put(order.getDirection(), orderQueue);
        }
        // The order joins its queue before matching so the crossing step below sees it. The two
        // status results then give TRIGGERED with no system ID, then PLACED, whose fresh ID
        // becomes the order's system ID because createAndAddStatusResult sets it only while it is
        // still null.
        orderQueue.add(context);
        // 更新状态到已触发
        createAndAddStatusResult(context, null, OrderStatus.TRIGGERED, results);
        // 更新状态到已报
        createAndAddStatusResult(context, nextId(), OrderStatus.PLACED, results);
        TreeList<OrderContext> buyQueue = queue.get(1);
        TreeList<OrderContext> sellQueue = queue.get(-1);
        // With no snapshot yet for this contract the depth step is skipped, but the book is still
        // crossed below.
        if (md != null) {
            tryDeal(md, buyQueue, sellQueue, results);
        }
        // Each sell order is tried against the buy queue at the sell order's own price, after the
        // depth step above has already updated dealt volumes.
        tryDeal(buyQueue, sellQueue, md, results);

        return results;
    }

    /**
     * Crosses both queues against the snapshot's depth level by level from index 0. The buy queue
     * is matched against getL2MDAskArray levels, held in l2MDBidArray, and the sell queue against
     * bid levels; a side stops being tried once one of its levels yields no deal, and the loop
     * ends when both have stopped.
     */
    private void tryDeal(MD md, TreeList<OrderContext> buyQueue, TreeList<OrderContext> sellQueue, List<OrderResult> results) {
        DepthMDItem[] l2MDBidArray = md.getL2MDAskArray();
        DepthMDItem[] l2MDAskArray = md.getL2MDBidArray();
        boolean askHasVol = true;
        boolean bidHasVol = true;
        // Runs to the longer depth array; the index checks below skip levels past the end of the
        // shorter one.
        for (int i = 0, p = Math.max(l2MDBidArray.length, l2MDAskArray.length); i < p; i++) {
            if (askHasVol && i < l2MDBidArray.length && l2MDBidArray[i].getVol() > 0) {
                List<DealResult> dealResults = tryDeal(buyQueue, l2MDBidArray[i].getPrice(), l2MDBidArray[i].getVol(), true, md, results);
                // No deal at this level means the queue is empty or its first order no longer
                // crosses, so deeper levels are not tried for this side.
                if (dealResults.isEmpty()) {
                    askHasVol = false;
                }
            }
            if (bidHasVol && i < l2MDAskArray.length && l2MDAskArray[i].getVol() > 0) {
                List<DealResult> dealResults = tryDeal(sellQueue, l2MDAskArray[i].getPrice(), l2MDAskArray[i].getVol(), true, md, results);
                if (dealResults.isEmpty()) {
                    bidHasVol = false;
                }
            }
            if (!askHasVol && !bidHasVol) {
                break;
            }
        }
    }

    /**
     * Matches by traded volume between two snapshots. Example: pre latest volume 1000, now 1030
     * gives 30; if the first sell is priced above zero and at or under pre bid price 1 with bid
     * volume 10, 20 remain; sell deals of 5 leave 15 for the buy side, less pre ask volume 1 if
     * the first buy is at or above pre ask price 1. Deals here use each order's own price because
     * using3price is false.
     */
    private void tryDeal(MD pre, MD now, TreeList<OrderContext> buyQueue, TreeList<OrderContext> sellQueue, List<OrderResult> results) {
        //量有增长
        if (pre != null && now.getLatestVol() > pre.getLatestVol()) {
            int vol = now.getLatestVol() - pre.getLatestVol();
            if(sellQueue != null && sellQueue.size() > 0){
                // Only the first order in the queue's iteration order is checked against the
                // previous best price.
                OrderContext firstAskContext = sellQueue.iterator().next();
                double firstAskPrice = firstAskContext.getOrder().getInputPrice();
                if(firstAskPrice > 0 && firstAskPrice <= pre.getBidPrice1())
                    vol -= pre.getBidVol1();//挂单和成交量减去
            }

            double price = now.getLatestPrice();
            List<DealResult> dealResults = tryDeal(sellQueue, price, vol, false, now, results);
            for (DealResult r : dealResults) {
                vol -= r.getVol();
            }
            if(buyQueue != null && buyQueue.size() > 0){
                OrderContext firstBidContext = buyQueue.iterator().next();
                double firstBidPrice = firstBidContext.getOrder().getInputPrice();
                if(firstBidPrice >= pre.getAskPrice1())
                    vol -= pre.getAskVol1();//挂单和成交量减去
            }
            // vol may be zero or negative by now, in which case the inner tryDeal returns at once
            // with no deals.
            tryDeal(buyQueue, price, vol, false, now, results);
        }
    }

    /**
     * An unknown or already removed ID gives an empty list. Otherwise an order not yet cancelled
     * and not fully dealt emits its current status and a cancel notice; removal runs either way,
     * so a second cancel of the same ID finds nothing.
     */
    public synchronized List<OrderResult> cancelOrder(String localID) {
        List<OrderResult> results = new ArrayList<OrderResult>();
        OrderContext context = allOrders.get(localID);
        if (context != null) {
            if (!context.isCanceled()) {
                if (context.getDealVol() < context.getOrder().getInputVol()) {
                    // 更新当前状态
                    createAndAddStatusResult(context, null, context.getDealVol() > 0 ? OrderStatus.PARTIAL : OrderStatus.PLACED, results);
                    // 生成一个撤单通知
                    createAndAddCancelResult(context, results);
                    context.setCanceled(true);
                }
            }
            removeFromQueue(context);
        }
        return results;
    }

    /**
     * Crosses the book: each order of tryOrderQueue offers its remaining volume at its input price
     * to orderQueue with mid-price dealing. The inner call emits the resting side's results; this
     * loop adds the trying order's own status and deal for each DealResult.
     */
    private void tryDeal(TreeList<OrderContext> orderQueue, TreeList<OrderContext> tryOrderQueue, MD md, List<OrderResult> results) {
        if (orderQueue == null || tryOrderQueue == null || orderQueue.size() <= 0 || tryOrderQueue.size() <= 0)
            return;
        for (OrderContext tryOrderContext : tryOrderQueue) {
            int remain = tryOrderContext.getOrder().getInputVol() - tryOrderContext.getDealVol();
            List<DealResult> deals = tryDeal(orderQueue, tryOrderContext.getOrder().getInputPrice(), remain, true, md, results);
            int dealSum = 0;
            //成交结果
            for (DealResult rs : deals) {
                dealSum += rs.getVol();
                //此单已经成交完毕,退出
                if (dealSum >= remain) {
                    // 更新状态到全成
                    createAndAddStatusResult(tryOrderContext, null, OrderStatus.FILLED, results);
                    // 生成一个成交
                    createAndAddDealResult(tryOrderContext, rs.getPrice(), rs.getVol(), results);
                    removeFromQueue(tryOrderContext);
                    break;
                }else {
                    // 更新状态到部分成交
                    createAndAddStatusResult(tryOrderContext, null, OrderStatus.PARTIAL, results);
                    // 生成一个成交
                    createAndAddDealResult(tryOrderContext, rs.getPrice(), rs.getVol(), results);
                }
            }
            // The dealt volume is added only after all its deals, so the status results above are
            // emitted before the context reflects them.
            tryOrderContext.setDealVol(tryOrderContext.getDealVol() + dealSum);
        }
    }

    /**
     * Walks the queue in iteration order, filling each crossing order until matchVol is used up,
     * and returns the deals made. A null queue or matchVol of zero or less gives an empty list.
     */
    private List<DealResult> tryDeal(TreeList<OrderContext> queue, double matchPrice,
                                     int matchVol, boolean using3price, MD md, List<OrderResult> results) {
        List<DealResult> deals = new ArrayList<DealResult>();
        if (queue == null || matchVol <= 0)
            return deals;
        for (OrderContext context : queue) {
            // 如果是市价单则撮合
            if (context.getOrder().getOrderType().equals("2")) {
                deals.addAll(tryDeal(context, matchVol, md, results));
                return deals;
            }else{
                int direction = context.getOrder().getDirection();
                // Direction flips the test: buy at 10.0 against 9.8 gives 10.0 >= 9.8 and deals;
                // sell at 10.0 gives -10.0 >= -9.8, which fails.
                if (direction * context.getOrder().getInputPrice() >= direction * matchPrice) {
                    // 成交价取三者中值
                    double dealPrice = 0.0;
                    // With using3price and a snapshot, the deal price is the middle of order
                    // price, match price and latest price; otherwise the order's own price is
                    // used.
                    if (using3price && md != null) {
                        log.info("成交价三者取中:(" + context.getOrder().getInputPrice() + "," + matchPrice + "," + md.getLatestPrice() + ")");
                        dealPrice = midPrice(context.getOrder().getInputPrice(), matchPrice, md.getLatestPrice());
                    } else {
                        dealPrice = context.getOrder().getInputPrice();
                    }

                    // Example: matchVol 8, order of 10 with 5 already dealt gives a deal of 5 and
                    // leaves matchVol 3 for the next order.
                    int dealVol = Math.min(matchVol, context.getOrder().getInputVol() - context.getDealVol());
                    deals.add(new DealResult(dealPrice, dealVol));
                    context.setDealVol(context.getDealVol() + dealVol);
                    matchVol -= dealVol;
                    if (context.getDealVol() < context.getOrder().getInputVol()) {
                        // 更新状态到部分成交
                        createAndAddStatusResult(context, null, OrderStatus.PARTIAL, results);
                    } else {
                        // 更新状态到全成
                        createAndAddStatusResult(context, null, OrderStatus.FILLED, results);
                        removeFromQueue(context);
                    }
                    // 生成一个成交
                    createAndAddDealResult(context, dealPrice, dealVol, results);
                    if (matchVol <= 0) {
                        break;
                    }
                } else {
                    // The first order that does not cross stops the walk; later orders are not
                    // examined.
                    break;
                }
            }
        }
        return deals;
    }

    /**
     * Fills one order at the snapshot's latest price, also overwriting the order's input price
     * with it, for at most its remaining volume.
     */
    private List<DealResult> tryDeal(OrderContext context,
                                     int matchVol, MD md, List<OrderResult> results) {
        List<DealResult> deals = new ArrayList<DealResult>();
        if (context == null)
            return deals;

        int dealVol = Math.min(matchVol, context.getOrder().getInputVol() - context.getDealVol());
        context.getOrder().setInputPrice(md.getLatestPrice());
        deals.add(new DealResult(md.getLatestPrice(), dealVol));
        context.setDealVol(context.getDealVol() + dealVol);
        matchVol -= dealVol;
        if (context.getDealVol() < context.getOrder().getInputVol()) {
            // 更新状态到部分成交
            createAndAddStatusResult(context, null, OrderStatus.PARTIAL, results);
        } else {
            // 更新状态到全成
            createAndAddStatusResult(context, null, OrderStatus.FILLED, results);
            removeFromQueue(context);
        }
        // 生成一个成交
        createAndAddDealResult(context, md.getLatestPrice(), dealVol, results);

        return deals;
    }

    /**
     * 计算此三个数的中值，用于计算实际的成交价
     */
    private static double midPrice(double p1, double p2, double p3) {
        double[] p = new double[]{p1, p2, p3};
        // Sorting and taking index 1 gives the median: (10.0, 9.8, 9.9) sorts to 9.8, 9.9, 10.0,
        // giving 9.9.
        Arrays.sort(p);
        return p[1];
    }

    /**
     * Removes the order from allOrders and from its direction queue, and returns quietly if either
     * map level is missing.
     */
    private void removeFromQueue(OrderContext context) {
        allOrders.remove(context.getOrder().getLocalID());
        Map<Integer, TreeList<OrderContext>> queue = orderQueue.get(context.getOrder().getContractCode());
        if (queue == null) return;
        TreeList<OrderContext> orderQueue = queue.get(context.getOrder().getDirection());
        if (orderQueue == null) return;
        orderQueue.remove(context);
    }

    /**
     * The first non-null system ID sticks, so each later status carries the same ID, and a status
     * made before PLACED carries null.
     */
    private OrderStatusResult createAndAddStatusResult(OrderContext context, String orderSysID, OrderStatus status, List<OrderResult> results) {
        if (context.getOrderSysID() == null) {
            context.setOrderSysID(orderSysID);
        }
        OrderStatusResult result = new OrderStatusResult();
        result.setId(nextId());
        result.setLocalID(context.getOrder().getLocalID());
        result.setOrderSysID(context.getOrderSysID());
        result.setOrderStatus(status);
        results.add(result);
        return result;
    }


    /**
     * Uses two counter values, one for the result ID and one for the deal ID.
     */
    private OrderDealResult createAndAddDealResult(OrderContext context, double dealPrice, int dealVol, List<OrderResult> results) {
        OrderDealResult result = new OrderDealResult();
        result.setId(nextId());
        result.setLocalID(context.getOrder().getLocalID());
        result.setContractCode(context.getOrder().getContractCode());
        result.setDirection(context.getOrder().getDirection());
        result.setDealPrice(dealPrice);
        result.setDealVol(dealVol);
        result.setDealID(nextId());
        result.setOrderSysID(context.getOrderSysID());
        results.add(result);
        return result;
    }

    /**
     * Reports volumes at cancel time: input 10 with 4 dealt gives deal volume 4 and remainder 6.
     */
    private OrderCancelResult createAndAddCancelResult(OrderContext context, List<OrderResult> results) {
        OrderCancelResult result = new OrderCancelResult();
        result.setId(nextId());
        result.setLocalID(context.getOrder().getLocalID());
        result.setDealVol(context.getDealVol());
        result.setRemainderVol(context.getOrder().getInputVol() - context.getDealVol());
        results.add(result);
        return result;
    }

    private OrderErrorResult createAndAddErrorResult(String localID, String errorID,
                                                     String errorMsg, List<OrderResult> results) {
        OrderErrorResult result = new OrderErrorResult();
        result.setId(nextId());
        result.setLocalID(localID);
        result.setErrorID(errorID);
        result.setErrorMsg(errorMsg);
        results.add(result);
        return result;
    }

    /**
     * The atomic counter keeps IDs distinct across threads and instances in one process; the first
     * value returned is "1".
     */
    public static String nextId() {
        return id.incrementAndGet() + "";
    }

    public void setMarketMode(boolean bicket) {
    }

    public void setImmediateMode(boolean immediate) {
    }

	@Override
	public void setIgnoreVol(boolean ignoreVol) {
		
	}
}
