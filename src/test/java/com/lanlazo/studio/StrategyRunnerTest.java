/*
 * Runs one strategy backtest through StrategyRunner.start on imported ticks and checks what is
 * stored in the database. setUp points QuoteData at a temporary folder. The test imports ticks,
 * starts the runner and waits for a new visible result chart. It then finds the run by strategy id
 * SRT01 and checks his_order, his_orderdeal, his_strategyanalysisresult, his_totalprofit and
 * his_yearprofit against values it computes from the deal prices. tearDown clears jdbc.url and
 * disposes result charts after removing their window listeners.
 */
package com.lanlazo.studio;

import static com.lanlazo.studio.qdm.QuoteData.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.annotations.In;
import com.lanlazo.stp.annotations.Strategy;
import com.lanlazo.stp.biz.base.JdbcUtil;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.studio.chart.pannel.SeriesChartFrame;
import com.lanlazo.studio.qdm.QuoteData;

import java.awt.Frame;
import java.awt.event.WindowListener;
import java.io.File;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 单策略回测：从 StrategyRunner.start 起，行情由测试导入(FILE 模式)，检查报单、成交和入库的回测结果。
 * 配置见 src/test/resources/strategy_runner_test.properties (result.show=true，结束时打开结果图，不退出JVM)。
 */
public class StrategyRunnerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 第1根收线K线买开，第3根卖平，第4根卖开；空仓留到行情结束，由回测平掉 */
    @Strategy
    public static class Steps extends BaseStrategy {

        /**
         * The stored orders carry 2 lots, so the config supplies 2 for this input.
         */
        @In
        private int lot;

        /**
         * Counts the closed bars delivered so far and picks which bar triggers which order.
         */
        private int n;

        @Override
        protected void init() {
            subscribe(new BarCycle(getContractCodes().get(0), Cycle.valueOf("1m")));
        }

        @Override
        protected void onBar(Bar bar) {
            String code = bar.getBarCycle().getContractCode();
            n++;
            if (n == 1) {
                // The buy limit is 1 above the close; the sell limits below are 1 under the close.
                buy(code, bar.getClose() + 1, lot);
            } else if (n == 3) {
                sell(code, bar.getClose() - 1, lot);
            } else if (n == 4) {
                sellShort(code, bar.getClose() - 1, lot);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        QuoteData.useDatabase(tmp.getRoot(), new File(tmp.getRoot(), "cache").getPath());
    }

    @After
    public void tearDown() {
        // Clears jdbc.url so no value from this run carries into later tests.
        System.clearProperty("jdbc.url");
        for (Frame f : Frame.getFrames()) {
            if (f instanceof SeriesChartFrame) {// 关闭结果图时会 System.exit，先去掉监听器
                for (WindowListener l : f.getWindowListeners()) {
                    f.removeWindowListener(l);
                }
                f.dispose();
            }
        }
    }

    @Test(timeout = 120000)
    public void singleStrategyRunsToStoredResult() throws Exception {
        // 2014-01-02 IF1401 09:15:00 起每10秒一笔，价格每笔涨0.2，共10分钟
        QuoteData.importTicks(tmp.getRoot(), "IF1401", 2300, 0.2);

        // Snapshot of existing frames, so only a chart opened by this run counts.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        new StrategyRunner().start(new String[] {"strategy_runner_test", "single"}, tmp.getRoot());
        SeriesChartFrame chart = null;
        // The loop has no deadline of its own; the 120-second test timeout ends it.
        while (chart == null) {// 回测结束、结果入库后打开结果图
            Thread.sleep(200);
            for (Frame f : Frame.getFrames()) {
                if (f instanceof SeriesChartFrame && f.isShowing() && !before.contains(f)) {
                    chart = (SeriesChartFrame) f;
                }
            }
        }

        Connection con = JdbcUtil.getConnection();
        try {
            // one returns null when the query finds no row.
            String key = one(con, "select strategybasickey from his_strategybasic where strategyid='SRT01'");
            assertNotNull(key);
            // 买开、卖平、卖开，加行情结束时按最新价的模拟平仓(买平)，每笔2手全部成交
            assertEquals("[1,1,2,2,null, -1,2,2,2,null, -1,1,2,2,null, 1,3,2,2,模拟平仓]", rows(con,
                    "select bidorask, openorclose, declarationhandnum, dealhandnum, remark from his_order"
                    + " where strategybasickey='" + key + "' order by orderkey").toString());
            List<String> deals = rows(con, "select bidorask, dealnum, dealprice from his_orderdeal"
                    + " where strategybasickey='" + key + "' order by dealdetailkey");
            assertEquals(deals.toString(), 4, deals.size());
            double[] p = new double[4];
            double turnover = 0;
            for (int i = 0; i < 4; i++) {
                // Each deal row is bidorask, dealnum and dealprice joined by commas.
                String[] d = deals.get(i).split(",");
                // Deals 0 and 3 are buys (1); deals 1 and 2 are sells (-1).
                assertEquals(i == 0 || i == 3 ? "1" : "-1", d[0]);
                assertEquals("2", d[1]);
                p[i] = Double.parseDouble(d[2]);
                // Turnover is price × 2 lots × 300 per point; for example 2300 gives 1380000.
                turnover += p[i] * 2 * 300;
            }
            assertEquals(2311.8, p[3], 1e-9);// 最后一笔行情的价格
            // 平仓盈亏：多头(卖-买)与空头(卖-买)，IF每点300元；手续费按库中IF费率 0.000025
            double closeProfit = ((p[1] - p[0]) + (p[2] - p[3])) * 2 * 300;
            // For a single fill at 2300, the fee would be 1380000 × 0.000025 = 34.5.
            double fee = turnover * 0.000025;
            String[] r = one(con, "select countTradeOrders, countProfit, countLoss, countTradeFee, initFund"
                    + " from his_strategyanalysisresult where strategybasickey='" + key + "'").split(",");
            assertEquals("4", r[0]);
            // Profit and loss are stored in separate columns; their sum must equal the computed
            // close profit.
            assertEquals(closeProfit, Double.parseDouble(r[1]) + Double.parseDouble(r[2]), 1e-6);
            assertEquals(fee, Double.parseDouble(r[3]), 1e-6);
            assertEquals(100000.0, Double.parseDouble(r[4]), 1e-9);
            // 累计盈亏曲线：起点加每笔成交一点，终值为平仓盈亏减手续费，年盈亏与之相同
            List<String> total = rows(con, "select profit from his_totalprofit where strategybasickey='"
                    + key + "' order by no");
            assertEquals(5, total.size());
            assertEquals(closeProfit - fee, Double.parseDouble(total.get(4)), 1e-6);
            assertEquals(closeProfit - fee, Double.parseDouble(one(con,
                    "select profit from his_yearprofit where strategybasickey='" + key + "'")), 1e-6);
        } finally {
            con.close();
        }
        // The run is expected to leave 单策略测试.config in the temporary root.
        assertTrue(new File(tmp.getRoot(), "单策略测试.config").exists());
    }

    /**
     * Returns the first row or null, never throwing on an empty result.
     */
    private static String one(Connection con, String sql) throws Exception {
        List<String> r = rows(con, sql);
        return r.isEmpty() ? null : r.get(0);
    }
}
