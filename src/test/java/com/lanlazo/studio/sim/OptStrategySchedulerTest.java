/*
 * Reproduces StrategyRunner's "opt" path without its System.exit. Property text is built in memory
 * and turned into a PropertyUtil through its private constructor. A market data source and an
 * algorithm config are then derived, and each strategy.param.* parameter becomes a ParamConfig.
 * The matching scheduler is initialised and started on sine ticks imported once for the class.
 * Each test then reads the his_* tables by the new optimisation id. fast runs 2..7 in steps of 1
 * (6 values) and slow runs 8..20 in steps of 2 (7 values), giving 42 combinations.
 */
package com.lanlazo.studio.sim;

import static com.lanlazo.studio.qdm.QuoteData.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.biz.base.JdbcUtil;
import com.lanlazo.stp.util.PropertyUtil;
import com.lanlazo.studio.StrategyRunner;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.mds.QDUtil;
import com.lanlazo.studio.opt.AlgConfig;
import com.lanlazo.studio.opt.EXHConfig;
import com.lanlazo.studio.opt.GAConfig;
import com.lanlazo.studio.opt.PSOConfig;
import com.lanlazo.studio.opt.ParamConfig;
import com.lanlazo.studio.qdm.QuoteData;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 参数优化("opt")：按 StrategyRunner 的做法读配置、建行情源和 OptWithEXH/GA/PSOStrategyScheduler，
 * 在测试导入的行情上跑示例策略 MACross 的 6x7=42 个参数组合(不经 StrategyRunner 末尾的 System.exit)，检查入库结果。
 * 进度框需要显示环境(xvfb-run)。
 */
public class OptStrategySchedulerTest {

    /**
     * One folder and one database serve all three tests, so optimisation ids accumulate across
     * tests. That is why runOpt takes max(id).
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The shared configuration: MACross on IF1401 over one trading day, optimising only fast and
     * slow, with lot and slip fixed. The algorithm keys are appended per test.
     */
    private static final String BASE = "class.name=com.lanlazo.example.MACross\nstrategy_id=OPT\n"
            + "strategy_name=opt\ncontracts=IF1401\ncontract.group.type=1\ndb.history=true\n"
            + "strategy.opt.dfs=false\nstrategy.opt.dfs.init=false\nmds.cache.mode=FILE\nmds.level=LEVEL1\n"
            + "strategy.param.fast.value=2\nstrategy.param.fast.max=7\nstrategy.param.fast.step=1\n"
            + "strategy.param.fast.opt=true\nstrategy.param.slow.value=8\nstrategy.param.slow.max=20\n"
            + "strategy.param.slow.step=2\nstrategy.param.slow.opt=true\nstrategy.param.lot.value=1\n"
            + "strategy.param.slip.value=1\nstrategy.param.mds.value=2014/01/02 09:15:00.000\n"
            + "strategy.param.mds.max=2014/01/02 15:15:00.000\nstrategy.opt.suit.size=21\n";

    /** 测试期间一直开着的连接，免得每次取连接都重新打开库 */
    private static Connection keepOpen;

    @BeforeClass
    public static void importQuotes() throws Exception {
        QuoteData.useDatabase(tmp.getRoot(), new File(tmp.getRoot(), "cache").getPath());
        // Opened after useDatabase, so this connection is on the temporary database.
        keepOpen = JdbcUtil.getConnection();
        // The ticks are imported once, before any test runs.
        QuoteData.importSineTicks(tmp.getRoot());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        keepOpen.close();
        System.clearProperty("jdbc.url");
    }

    /** 穷举：42个组合全部按随机顺序跑完 */
    @Test(timeout = 300000)
    public void exhaustiveRunsEveryCombinationShuffled() throws Throwable {
        String id = runOpt("strategy.opt.alg=exh\nstrategy.opt.exh.shuffle=true\n", EXHConfig.class);
        Connection con = JdbcUtil.getConnection();
        try {
            // Total, real and suit sizes. Suit size 21 comes from strategy.opt.suit.size.
            assertEquals("42,42,21", one(con, "select optTotalSize, optRealSize, optSuitSize from his_opt_basic where id=" + id));
            // The algorithm arguments are stored as JSON.
            assertEquals("exh,{\"shuffle\":true}", one(con, "select algCode, args from his_opt_alg where his_opt_basic_id='" + id + "'"));
            // Rows are sorted by pmKey. Parameters that are not optimised store empty max and
            // step. The mds range is stored as yyyyMMdd dates, both 20140102.
            assertEquals("[fast,int,2,7,1,TRUE, lot,int,1,,,FALSE, mds,java.util.Date,20140102,20140102,,FALSE, "
                    + "slip,double,1,,,FALSE, slow,int,8,20,2,TRUE]", rows(con, "select pmKey, pmType, defaultValue,"
                    + " maxValue, step, opt from his_opt_param_config where opt_basic_id='" + id + "' order by pmKey").toString());
            List<String> params = params(con, id);
            assertEquals(42, params.size());
            // No combination ran twice.
            assertEquals(42, new HashSet<String>(params).size());
            List<String> sequential = new ArrayList<String>();
            // Builds the unshuffled order, with fast as the outer loop.
            for (int f = 2; f <= 7; f++) {
                for (int s = 8; s <= 20; s += 2) {
                    sequential.add(f + "," + s);
                }
            }
            assertTrue(params.containsAll(sequential));
            // Same set in a different order, which shows the shuffle took effect.
            assertNotEquals(sequential, params);
            // 每个组合都有分析结果，且有组合成交
            assertEquals("42", one(con, "select count(*) from his_strategyanalysisresult a join his_strategybasic b"
                    + " on a.strategybasickey=b.strategybasickey where b.opt_basic_id='" + id + "'"));
            // At least one combination traded.
            assertTrue(Integer.parseInt(one(con, "select count(*) from his_orderdeal d join his_strategybasic b"
                    + " on d.strategybasickey=b.strategybasickey where b.opt_basic_id='" + id + "'")) > 0);
        } finally {
            con.close();
        }
    }

    /** 遗传算法：迭代中只跑部分组合，适应度由 js 引擎按表达式算出并入库 */
    @Test(timeout = 300000)
    public void geneticAlgorithmIteratesWithItsExpression() throws Throwable {
        // A population of 8 over at most 5 generations, with the fitness expression np-0.5*mr.
        String id = runOpt("strategy.opt.alg=ga\nstrategy.opt.ga.init.ind.count=8\nstrategy.opt.ga.max.iter.count=5\n"
                + "strategy.opt.ga.select.ratio=0.5\nstrategy.opt.ga.cross.ratio=0.25\nstrategy.opt.ga.mutant.ratio=0.25\n"
                + "strategy.opt.ga.cmp.exp=np-0.5*mr\n", GAConfig.class);
        // np = 总盈利 + 总亏损 - 手续费, mr = 最大回撤
        assertStoredByExpression(id, "ga", "countProfit+countLoss-countTradeFee-0.5*maxBack");
    }

    /** 粒子群：同上 */
    @Test(timeout = 300000)
    public void particleSwarmIteratesWithItsExpression() throws Throwable {
        String id = runOpt("strategy.opt.alg=pso\nstrategy.opt.pso.init.par.count=8\nstrategy.opt.pso.max.iter.count=5\n"
                + "strategy.opt.pso.weight.factor=0.7\nstrategy.opt.pso.pbest.factor=1.5\nstrategy.opt.pso.gbest.factor=1.5\n"
                + "strategy.opt.pso.cmp.exp=abs(np)+mr\n", PSOConfig.class);
        // The same expression rewritten over the stored analysis columns, so SQL can recompute it.
        assertStoredByExpression(id, "pso", "abs(countProfit+countLoss-countTradeFee)+maxBack");
    }

    private static void assertStoredByExpression(String id, String alg, String sql) throws Exception {
        Connection con = JdbcUtil.getConnection();
        try {
            // The total is 42 whatever the algorithm. The real count is the number of runs
            // actually made.
            String[] basic = one(con, "select optTotalSize, optRealSize from his_opt_basic where id=" + id).split(",");
            int real = Integer.parseInt(basic[1]);
            assertEquals("42", basic[0]);
            assertEquals(alg, one(con, "select algCode from his_opt_alg where his_opt_basic_id='" + id + "'"));
            List<String> params = params(con, id);
            // One strategy row per run, repeats included.
            assertEquals(real, params.size());
            int distinct = new HashSet<String>(params).size();// 同一代里可能有相同的组合，各跑一次
            // More than 8 distinct combinations means later generations ran new ones. Fewer than
            // 42 means the search was not exhaustive.
            assertTrue("distinct " + distinct, distinct > 8 && distinct < 42);// 初代8个之外又跑了别的组合
            // Puts each run's stored customExp next to the value SQL recomputes from its analysis
            // columns.
            List<String> r = rows(con, "select customExp, " + sql + " from his_strategyanalysisresult a join"
                    + " his_strategybasic b on a.strategybasickey=b.strategybasickey where b.opt_basic_id='" + id + "'");
            assertEquals(real, r.size());
            for (String row : r) {
                String[] v = row.split(",");
                // The row text is the failure message, and 1e-6 absorbs rounding between the
                // script engine and SQL.
                assertEquals(row, Double.parseDouble(v[1]), Double.parseDouble(v[0]), 1e-6);
            }
        } finally {
            con.close();
        }
    }

    /** StrategyRunner "opt" 的路径：配置 -> 行情源、算法配置、参数 -> 调度器 initialize/start；返回 his_opt_basic.id */
    private static String runOpt(String algKeys, Class<? extends AlgConfig> expected) throws Throwable {
        // PropertyUtil is built from a ResourceBundle through its private constructor, reached by
        // reflection.
        Constructor<PropertyUtil> c = PropertyUtil.class.getDeclaredConstructor(ResourceBundle.class);
        c.setAccessible(true);
        // The concatenated text is parsed as a properties file.
        PropertyUtil pu = c.newInstance(new PropertyResourceBundle(new StringReader(BASE + algKeys)));
        MDS mds = QDUtil.createMDS(pu);
        // parseForAlgDetail is a private static method, so it is invoked with a null receiver.
        Method parse = StrategyRunner.class.getDeclaredMethod("parseForAlgDetail", PropertyUtil.class);
        parse.setAccessible(true);
        AlgConfig alg = (AlgConfig) parse.invoke(null, pu);
        assertEquals(expected, alg.getClass());

        Map<String, ParamConfig> params = new TreeMap<String, ParamConfig>();
        for (Enumeration<String> e = pu.getKeys(); e.hasMoreElements();) {
            String key = e.nextElement();
            // For a key such as strategy.param.fast.max, index 2 of the dot split is "fast". Every
            // key of a parameter builds the same ParamConfig, and put overwrites it, so the
            // TreeMap holds one entry per name in sorted order. Missing keys default to "" and
            // false.
            if (key.startsWith("strategy.param.")) {
                String p = "strategy.param." + key.split("\\.")[2];
                params.put(key.split("\\.")[2], new ParamConfig(key.split("\\.")[2], pu.getString(p + ".value", ""),
                        pu.getString(p + ".max", ""), pu.getString(p + ".step", ""), pu.getBoolean(p + ".opt", false)));
            }
        }
        // Lists are ';'-separated. Each holds one entry here.
        String[] contracts = pu.getString("contracts").split(";");
        String[] types = pu.getString("contract.group.type").split(";");
        String cls = pu.getString("class.name");
        // Falls back to 1 when the key is absent.
        int suit = pu.getInt("strategy.opt.suit.size", 1);
        OptStrategyScheduler s;
        // The three constructors take the same arguments and differ only in the config type.
        if (alg instanceof EXHConfig) {
            s = new OptWithEXHStrategyScheduler(cls, "opt_test", "OPT", "opt", contracts, types, false, true, mds,
                    false, suit, false, (EXHConfig) alg, false, false);
        } else if (alg instanceof GAConfig) {
            s = new OptWithGAStrategyScheduler(cls, "opt_test", "OPT", "opt", contracts, types, false, true, mds,
                    false, suit, false, (GAConfig) alg, false, false);
        } else {
            s = new OptWithPSOStrategyScheduler(cls, "opt_test", "OPT", "opt", contracts, types, false, true, mds,
                    false, suit, false, (PSOConfig) alg, false, false);
        }
        // initialize must receive the parameters before start runs the combinations.
        s.initialize(params);
        s.start();
        s.openReportWindow();
        Connection con = JdbcUtil.getConnection();
        try {
            // The largest id is the run just finished, because all the tests share one database.
            return one(con, "select max(id) from his_opt_basic");
        } finally {
            con.close();
        }
    }

    /** 该次优化各组合的 "fast,slow"，按策略序号 */
    private static List<String> params(Connection con, String id) throws Exception {
        // Two joins fetch each run's fast and slow values. Ordering by strategyid keeps the run
        // order, which the shuffle check depends on.
        return rows(con, "select f.value, s.value from his_strategybasic b"
                + " join his_strategyparam f on f.strategybasickey=b.strategybasickey and f.pmkey='fast'"
                + " join his_strategyparam s on s.strategybasickey=b.strategybasickey and s.pmkey='slow'"
                + " where b.opt_basic_id='" + id + "' order by b.strategyid");
    }

    private static String one(Connection con, String sql) throws Exception {
        List<String> r = rows(con, sql);
        // Returns only the first row, or null when there is none.
        return r.isEmpty() ? null : r.get(0);
    }
}
