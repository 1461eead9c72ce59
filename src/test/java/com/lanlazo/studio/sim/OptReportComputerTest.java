/*
 * Drives an OptReportComputer through a scripted backtest. Orders and fills are fed in time order
 * between updateMarketStartTime and updateMarketStopTime. The test then checks the TradeResult
 * (net profit, win rate, maximum drawdown and its time, monthly profit and loss), the margin held
 * for the open position, and an Exp evaluation after release. sampleRun is public and static, so
 * other tests can reuse the same run.
 */
package com.lanlazo.studio.sim;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.trader.Capital;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.studio.opt.Exp;
import com.lanlazo.studio.qdm.QuoteData;
import com.lanlazo.trading.hedge.result.entity.CloseReport;
import com.lanlazo.trading.hedge.result.entity.TradeResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 回测报告: 成交经OptReportComputer交给DealAnalysisor, 得到净利润、胜率、最大回撤.
 * <p>
 * y(豆油)每手10吨, 随库费率: 每手2.5元, 保证金8%. 初始资金取默认的100000.
 */
public class OptReportComputerTest {

    private static final String Y = "y1505";

    @Rule
    public TemporaryFolder tmp = QuoteData.tempDatabase();

    /**
     * 一次回测: 多头赢2000, 空头亏1000, 最后留1手多头持仓, 另有一笔撤掉的开仓委托; 手续费共7手×2.5
     */
    public static OptReportComputer sampleRun() throws Exception {
        OptReportComputer computer = new OptReportComputer(1, "s1", new HashMap<String, Object>(), Y);
        computer.updateMarketStartTime(time("20150105 09:00"));
        // Direction 1 is buy and -1 is sell. ocType 1 opens and 2 closes, as the trailing notes
        // show.
        fill(computer, "1", 1, 1, 6000, 2, "20150105 09:30");// 买开2手
        // (6100-6000) × 2 lots × 10 t = +2000.
        fill(computer, "2", -1, 2, 6100, 2, "20150106 10:00");// 卖平2手: +2000
        fill(computer, "3", -1, 1, 6200, 1, "20150107 10:00");// 卖开1手
        // (6200-6300) × 1 lot × 10 t = -1000.
        fill(computer, "4", 1, 2, 6300, 1, "20150108 10:00");// 买平1手: -1000
        fill(computer, "5", 1, 1, 6000, 1, "20150202 10:00");// 买开1手, 不平
        // Order 6 is registered and then cancelled without any deal, so it pays no fee and ends
        // with no frozen margin.
        OrderRelevant cancelled = order("6", 1, 1, 5900, 2, "20150203 10:00");
        computer.updateNewOrder(cancelled);
        computer.updateCancelResult(cancelled, null);
        computer.updateMarketStopTime(time("20150227 15:00"));
        return computer;
    }

    @Test
    public void figuresComeFromTheDeals() throws Throwable {
        OptReportComputer computer = sampleRun();
        TradeResult result = computer.tradeResult();

        // Filled lots are 2+2+1+1+1 = 7, so fees are 17.5 and the net is 982.5. The still-open lot
        // adds no profit here.
        assertEquals(2000 - 1000 - 7 * 2.5, result.getNetProfit(), 1e-9);
        // One winning close and one losing close give a win rate of 0.5.
        assertEquals(0.5, result.getWinRate(), 1e-12);
        // 权益高点101990(第一笔平仓后), 低点100982.5(最后开仓后)
        assertEquals(101990 - 100982.5, result.getMaxBack(), 1e-9);
        assertEquals(time("20150202 10:00"), result.getMaxBackTime());

        // 持仓1手的保证金6000*10*0.08, 撤单后不再冻结
        Capital capital = computer.queryCapital("localuser");
        assertEquals(4800, capital.getUsedMargin(), 1e-9);
        assertEquals(0, capital.getOrderMargin(), 1e-9);
        // Available capital is equity 100982.5 minus the 4800 used margin, with no order margin
        // frozen.
        assertEquals(100982.5 - 4800, capital.getAvailableCapital(), 1e-9);

        // Entry 2 of the map holds one report per month for this run.
        List<CloseReport> months = result.getCloseReportMap().get(2);
        assertEquals(2, months.size());
        assertEquals(201501, months.get(0).getDbDate());
        // January: +2000 -1000 minus fees on 6 lots (15) gives 985. February has only the last
        // open, which pays 2.5.
        assertEquals(985, months.get(0).getProfitLoss(), 1e-9);
        assertEquals(201502, months.get(1).getDbDate());
        assertEquals(-2.5, months.get(1).getProfitLoss(), 1e-9);

        // GA/PSO在release之后仍按指标变量计算表达式
        computer.release();
        // np is the net profit 982.5 and wr is the win rate 0.5, giving 1965 + 0.7071.
        assertEquals(982.5 * 2 + Math.sqrt(0.5), (Double) Exp.eval(new Exp("np*2+sqrt(wr)"), result), 1e-9);
    }

    private static void fill(OptReportComputer computer, String localID, int direction, int ocType, double price,
            int vol, String time) throws Exception {
        // The order is registered first, and then a single deal for its full volume is attached
        // and reported. Deal ids are the local id with prefixes r, d and o.
        OrderRelevant order = order(localID, direction, ocType, price, vol, time);
        computer.updateNewOrder(order);
        OrderDealResult deal = new OrderDealResult("r" + localID, localID, time(time), "localuser", Y, direction,
                ocType, "d" + localID, price, vol, "o" + localID);
        order.addResult(deal);
        computer.updateDealResult(order, deal);
    }

    private static OrderRelevant order(String localID, int direction, int ocType, double price, int vol, String time)
            throws Exception {
        OrderRelevant order = new OrderRelevant();
        order.setAccountID("localuser");
        order.setLocalID(localID);
        order.setContractCode(Y);
        order.setDirection(direction);
        order.setOCType(ocType);
        order.setInputPrice(price);
        order.setInputVol(vol);
        order.setMdDate(time(time));
        return order;
    }

    static Date time(String time) throws Exception {
        // Parsed in the JVM's default time zone, the same zone used for the fill times.
        return new SimpleDateFormat("yyyyMMdd HH:mm").parse(time);
    }
}
