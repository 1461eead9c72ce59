/*
 * Drives a portfolio backtest ("pbt") of two strategies, S1 and S2, through StrategyRunner on
 * ticks imported for two contracts, then checks what was stored over JDBC. start returns before
 * the run ends, so the test polls all windows until a showing dialog titled "提示" appears, which it
 * takes as the sign that results are stored. Queries then chain from the portfolio basic row to
 * the portfolio's and each sub-strategy's basic keys, checking orders, deal prices and analysis
 * figures; the portfolio's counts, profit and fees must equal the sums of the two strategies'.
 * tearDown clears the jdbc.url property after each test.
 */
package com.lanlazo.studio.sim.portfolio;

import static com.lanlazo.studio.qdm.QuoteData.rows;
import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.annotations.In;
import com.lanlazo.stp.annotations.Strategy;
import com.lanlazo.stp.biz.base.JdbcUtil;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.studio.StrategyRunner;
import com.lanlazo.studio.qdm.QuoteData;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 组合回测("pbt")：从 StrategyRunner.start 起，两个策略各用一个合约，行情由测试导入(FILE 模式)，
 * 检查各策略的报单成交和入库的组合与策略结果。配置见 src/test/resources/pbt_test_P1.properties。
 * 回测结束时调度器弹出"策略测试已完成"后 System.exit；测试在弹窗出现时检查，不关闭弹窗，所以不会退出。
 */
public class PortfolioStrategySchedulerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 第1根收线K线买开 lot 手，持有 hold 根K线后卖平；未平的仓位由回测在行情结束时平掉 */
    @Strategy
    public static class Steps extends BaseStrategy {

        @In
        private int lot;

        @In
        private int hold;

        /**
         * Counts every bar received; because init subscribes only one contract, this is that
         * contract's 1m bar count. With hold=2 the buy fires on bar 1 and the sell on bar 3.
         */
        private int n;

        @Override
        protected void init() {
            // Only the first entry of getContractCodes is subscribed, so each strategy instance
            // trades a single contract.
            subscribe(new BarCycle(getContractCodes().get(0), Cycle.valueOf("1m")));
        }

        @Override
        protected void onBar(Bar bar) {
            String code = bar.getBarCycle().getContractCode();
            n++;
            // Bars after bar 1+hold match neither branch, so each instance places at most one buy
            // and one sell.
            if (n == 1) {
                buy(code, bar.getClose() + 1, lot);
            } else if (n == 1 + hold) {
                sell(code, bar.getClose() - 1, lot);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh database and quote cache inside its own temporary folder.
        QuoteData.useDatabase(tmp.getRoot(), new File(tmp.getRoot(), "cache").getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("jdbc.url");
    }

    @Test(timeout = 120000)
    public void portfolioRunsBothStrategiesToStoredResults() throws Exception {
        // 2014-01-02 09:15:00 起每10秒一笔，共10分钟：IF1401 每笔涨0.2，IF1402 每笔涨0.4
        QuoteData.importTicks(tmp.getRoot(), "IF1401", 2300, 0.2);
        QuoteData.importTicks(tmp.getRoot(), "IF1402", 2310, 0.4);

        new StrategyRunner().start(new String[] {"pbt_test_P1", "pbt"}, tmp.getRoot());
        boolean done = false;
        // The loop has no exit other than the dialog; if it never shows, the test timeout ends the
        // run. The |= keeps done true once any window matches.
        while (!done) {// 结果入库后弹出"提示"
            Thread.sleep(200);
            for (Window w : Window.getWindows()) {
                done |= w.isShowing() && w instanceof Dialog && "提示".equals(((Dialog) w).getTitle());
            }
        }

        Connection con = JdbcUtil.getConnection();
        try {
            // Picks the portfolio run with strategyNums 2 and endTime not before startTime; one()
            // fails unless exactly one such row exists. The id returned links every later query
            // through portfoliokey.
            String pid = one(con, "select id from his_portfolio_basic where portfolioId='P1' and strategyNums=2"
                    + " and endTime>=startTime");
            String portfolio = one(con, "select strategybasickey from his_strategybasic where strategyid='P1'"
                    + " and runType='pbt' and strategytype='91' and portfoliokey='" + pid + "'");
            String s1 = one(con, "select strategybasickey from his_strategybasic where strategyid='S1'"
                    + " and runType='pbt_sub' and portfoliokey='" + pid + "'");
            String s2 = one(con, "select strategybasickey from his_strategybasic where strategyid='S2'"
                    + " and runType='pbt_sub' and portfoliokey='" + pid + "'");
            // S1 在 IF1401 买开1手、2根K线后卖平；S2 在 IF1402 买开2手，持有到行情结束时按最新价模拟平仓
            String orders = "select contract, bidorask, openorclose, declarationhandnum, dealhandnum, remark"
                    + " from his_order where strategybasickey='%s' order by orderkey";
            // rows() joins a row's columns with commas and the list prints its rows separated by
            // ", ", so each expected string holds the open order then the close order. Only S2's
            // close carries the remark 模拟平仓.
            assertEquals("[IF1401,1,1,1,1,null, IF1401,-1,2,1,1,null]", rows(con, String.format(orders, s1)).toString());
            assertEquals("[IF1402,1,1,2,2,null, IF1402,-1,3,2,2,模拟平仓]", rows(con, String.format(orders, s2)).toString());
            String deals = "select dealprice from his_orderdeal where strategybasickey='%s' order by dealdetailkey";
            List<String> d1 = rows(con, String.format(deals, s1));
            List<String> d2 = rows(con, String.format(deals, s2));
            assertEquals(2333.6, Double.parseDouble(d2.get(1)), 1e-9);// IF1402 最后一笔的价格
            // 平仓盈亏(IF每点300元)：各策略按自己的成交，组合为两者之和；成交笔数与手续费也相加
            double p1 = (Double.parseDouble(d1.get(1)) - Double.parseDouble(d1.get(0))) * 1 * 300;
            double p2 = (Double.parseDouble(d2.get(1)) - Double.parseDouble(d2.get(0))) * 2 * 300;
            String figures = "select countTradeOrders, countProfit+countLoss, countTradeFee"
                    + " from his_strategyanalysisresult where strategybasickey='%s'";
            // one() returns the three selected columns comma-joined, so index 0 is the trade-order
            // count, 1 the summed profit and loss, 2 the fee.
            String[] r1 = one(con, String.format(figures, s1)).split(",");
            String[] r2 = one(con, String.format(figures, s2)).split(",");
            String[] rp = one(con, String.format(figures, portfolio)).split(",");
            // Each strategy records 2 trade orders, one open and one close, and the portfolio 4,
            // their sum.
            assertEquals("2|2|4", r1[0] + "|" + r2[0] + "|" + rp[0]);
            assertEquals(p1, Double.parseDouble(r1[1]), 1e-6);
            assertEquals(p2, Double.parseDouble(r2[1]), 1e-6);
            assertEquals(p1 + p2, Double.parseDouble(rp[1]), 1e-6);
            assertEquals(Double.parseDouble(r1[2]) + Double.parseDouble(r2[2]), Double.parseDouble(rp[2]), 1e-6);
        } finally {
            con.close();
        }
    }

    /** 唯一一行，各列以逗号连接；没有或多于一行时失败 */
    private static String one(Connection con, String sql) throws Exception {
        // The SQL text is the assertion message, so a wrong row count shows which query failed.
        List<String> r = rows(con, sql);
        assertEquals(sql, 1, r.size());
        return r.get(0);
    }
}
