/*
 * Stores one backtest through the SimHistoryDispatcher singleton. process writes the strategy with
 * its contract and parameters. processTradeResult writes the analysis, year, month and cumulative
 * profit rows from the sample run's trade result. The rows are then read back with SQL against the
 * temporary database. IdGenerator ids keep this run's rows apart from any others.
 */
package com.lanlazo.studio.history.dispatcher;

import static com.lanlazo.studio.qdm.QuoteData.column;
import static org.junit.Assert.assertEquals;

import com.lanlazo.studio.history.entity.HisContract;
import com.lanlazo.studio.history.entity.HisParam;
import com.lanlazo.studio.history.entity.HisStrategy;
import com.lanlazo.studio.history.util.IdGenerator;
import com.lanlazo.studio.opt.Exp;
import com.lanlazo.studio.qdm.QuoteData;
import com.lanlazo.studio.sim.OptReportComputer;
import com.lanlazo.studio.sim.OptReportComputerTest;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 一次回测的记录经SimHistoryDispatcher写入his_*表
 */
public class SimHistoryDispatcherTest {

    @Rule
    public TemporaryFolder tmp = QuoteData.tempDatabase();

    @Test
    public void runIsStoredWithAnalysisAndProfitPoints() throws Exception {
        SimHistoryDispatcher dispatcher = SimHistoryDispatcher.getInstance();
        // The generated strategy id and the dbid are distinct; the dbid becomes strategybasickey
        // for every query below.
        String strategyId = "sty" + IdGenerator.nextId();
        HisStrategy strategy = new HisStrategy();
        strategy.setDbid(IdGenerator.nextId());
        strategy.setStrategyId(strategyId);
        strategy.setStrategyName("test");
        strategy.setOwner("localuser");
        strategy.setClassName("test.Strategy");
        strategy.setStrategyType(90);
        strategy.setRunType("test");
        strategy.getContracts().add(new HisContract("y1505", "localuser", "localuser"));
        // Both parameters share one changeId, which is why the count query returns 2.
        String changeId = IdGenerator.nextId();
        strategy.getParams().add(new HisParam(changeId, "updatetime", "更新时间", "20150105090000000"));
        // This constructor also sets type, sequence and class, which the query joins as
        // 20|int|2|in.
        strategy.getParams().add(new HisParam(changeId, "len", "周期", "20", "int", 2, "in"));
        dispatcher.process(strategy);

        OptReportComputer computer = OptReportComputerTest.sampleRun();
        // The expression "np" is stored as customExp; its 982.5 equals the year profit, which is
        // the month profits 985.0 + (-2.5).
        dispatcher.processTradeResult(computer.tradeResult(), strategyId, new Exp("np"));
        dispatcher.clearContextCaches(strategyId);
        String key = strategy.getDbid();

        assertEquals("[" + strategyId + "]", rows("select strategyid from his_strategybasic where strategybasickey=?", key));
        String params = " from his_strategyparam where strategybasickey=? and changeid='" + changeId + "'";
        assertEquals("[2]", rows("select count(*)" + params, key));
        // SQL || joins the columns so each row compares as one string.
        assertEquals("[20|int|2|in]", rows("select value||'|'||type||'|'||sequence||'|'||class" + params
                + " and pmkey='len'", key));
        assertEquals("[982.5|17.5|1|1|1|1|100000.0]",
                rows("select customExp||'|'||countTradeFee||'|'||profitTimes||'|'||lossTimes||'|'||lastProfitOrders"
                        + "||'|'||lastLossOrders||'|'||initFund from his_strategyanalysisresult where strategybasickey=?", key));
        assertEquals("[2015|982.5]", rows("select year||'|'||profit from his_yearprofit where strategybasickey=?", key));
        assertEquals("[2015|1|985.0, 2015|2|-2.5]",
                rows("select year||'|'||month||'|'||profit from his_monthprofit where strategybasickey=? order by month", key));
        List<String> curve = column("select no||'|'||profit from his_totalprofit where strategybasickey=? order by no", key);
        // The curve has points 0 to 5, starting at 0.0 and ending at 982.5, the same as the year
        // total.
        assertEquals(6, curve.size());
        assertEquals("0|0.0", curve.get(0));
        assertEquals("5|982.5", curve.get(5));
    }

    /**
     * column returns the first column of each row; toString renders it as in "[2]" or "[a, b]".
     */
    private static String rows(String sql, String key) throws Exception {
        return column(sql, key).toString();
    }
}
