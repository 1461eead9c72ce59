/*
 * Runs MDS instances made by QDUtil.createMDS from named property sets through full replays. The
 * tests cover file mode for Level1 and Level2 CSV data, and TSDB mode with a local folder as host.
 * Each test writes quote data with QuoteData and builds the MDS. replay initializes it, registers
 * recording listeners, starts it and waits for the completion signal. sortedByTime returns the
 * recorded quotes after checking that their timestamps never decrease. setUp hands the temporary
 * folder and a cache path to QuoteData.useDatabase, and tearDown clears the jdbc.url system
 * property.
 */
package com.lanlazo.studio.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlazo.mds.biz.TSDBConfig;
import com.lanlazo.mds.tsdb.QuotaRange;
import com.lanlazo.mds.tsdb.TSDBSamplingParam;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.CandleEvent;
import com.lanlazo.stp.market.CandleListener;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.market.Level2MDBestQuantity;
import com.lanlazo.stp.market.Level2MDSettlementPrice;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDAdapter;
import com.lanlazo.stp.market.MDEvent;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.stp.util.PropertyUtil;
import com.lanlazo.studio.qdm.QDMLogic;
import com.lanlazo.studio.qdm.QuoteData;
import com.lanlazo.studio.qdm.file.QuotaFileServiceFactory;
import com.lanlazo.studio.qdm.tsdb.QuotaLoaderProgress;
import com.lanlazo.studio.qdm.tsdb.TSDBService;
import com.lanlazo.studio.qdm.tsdb.TSDBServiceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QDUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 收到的行情："代码/实际代码/最新价/时间" */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds each received quote's timestamp, in the same order as received.
     */
    private final List<Long> times = Collections.synchronizedList(new ArrayList<Long>());
    /**
     * Collects the Level2 objects given to either onLevel2.
     */
    private final List<Object> others = Collections.synchronizedList(new ArrayList<Object>());
    /**
     * Holds the cycle of each candle received.
     */
    private final List<BarCycle> bars = Collections.synchronizedList(new ArrayList<BarCycle>());
    /**
     * One count, so a single onCompleted releases replay's wait; JUnit creates a new instance per
     * test, so each test gets a fresh latch.
     */
    private final CountDownLatch completed = new CountDownLatch(1);

    @Before
    public void setUp() {
        QuoteData.useDatabase(tmp.getRoot(), new File(tmp.getRoot(), "cache").getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("jdbc.url");
    }

    /**
     * FILE模式：实际合约和主力合约的缓存文件按时间合并回放，K线收到，最后通知完成
     */
    @Test
    public void fileModeReplaysRealAndMainContractsInTimeOrder() throws Exception {
        // The CSV must be loaded into the file service before the MDS is created.
        QuotaFileServiceFactory.getQuotaFileService().load(
                QuoteData.write(new File(tmp.getRoot(), "l1.csv"), QuoteData.LEVEL1).getPath());
        MDS mds = QDUtil.createMDS(PropertyUtil.getInstance("mds_file_l1"));

        BarCycle cycle = new BarCycle("IF主力1", Cycle.valueOf("1m"));
        // Asks for both the real IF1410 and the main IF主力1; the expected list interleaves them by
        // time, with IF主力1 carried by IF1409.
        replay(mds, new String[] { "IF1410", "IF主力1" }, cycle, null);

        assertEquals(List.of("IF主力1/IF1409/2400.0", "IF1410/IF1410/2410.0", "IF主力1/IF1409/2402.0",
                "IF1410/IF1410/2412.0", "IF主力1/IF1409/2405.0"), sortedByTime());
        assertFalse(bars.isEmpty());
        // The set collapses repeated candles, so every candle must carry the one requested cycle.
        assertEquals(Collections.singleton(cycle), new HashSet<BarCycle>(bars));
    }

    /**
     * FILE模式 Level2：b行为MD，c、h行按类型交给 onLevel2
     */
    @Test
    public void fileModeReplaysLevel2() throws Exception {
        QuotaFileServiceFactory.getQuotaFileService().load(
                QuoteData.write(new File(tmp.getRoot(), "l2.csv"), QuoteData.LEVEL2).getPath());
        MDS mds = QDUtil.createMDS(PropertyUtil.getInstance("mds_file_l2"));
        // The level comes from the mds_file_l2 property set.
        assertEquals(MDLevel.LEVEL2, mds.getLevel());

        replay(mds, new String[] { "y1401" }, null, null);

        assertEquals(List.of("y1401/y1401/7764.0", "y1401/y1401/7770.0"), sortedByTime());
        // Two non-quote items arrive, best quantity first and then settlement price.
        assertEquals(2, others.size());
        assertTrue(others.get(0) instanceof Level2MDBestQuantity);
        assertTrue(others.get(1) instanceof Level2MDSettlementPrice);
    }

    /**
     * TSDB模式：filterExists 经本地TSDB找出主力合约，load 下载进缓存，TsdbMDS 回放；
     * 再查不用下载，clearQuotaCache 之后又要下载
     */
    @Test
    public void tsdbModeLoadsMainContractAndReplays() throws Throwable {
        File quotes = tmp.newFolder("tsdb");
        QuoteData.write(new File(quotes, "l1.csv"), QuoteData.LEVEL1);
        TSDBConfig config = new TSDBConfig();
        config.setName("local");
        // The host is a local folder path with port 0; the MDS name becomes host:port.
        config.setHost(quotes.getAbsolutePath());
        config.setPort("0");
        QDMLogic logic = new QDMLogic();
        logic.saveTsdbQuotaCacheConfig(config);

        MDS mds = QDUtil.createMDS(PropertyUtil.getInstance("mds_tsdb"));
        assertEquals(quotes.getAbsolutePath() + ":0", mds.getName());
        TSDBService ts = TSDBServiceFactory.getTSDBService(mds.getName());
        Set<TSDBSamplingParam> params = new TreeSet<TSDBSamplingParam>();
        params.add(new TSDBSamplingParam("IF主力1", "tick", -1));

        // For 20140916, IF主力1 resolves to one range on IF1409 that is not yet cached.
        List<QuotaRange> ranges = ts.filterExists(MDLevel.LEVEL1, 20140916, 20140916, params);
        assertEquals(1, ranges.size());
        assertEquals("IF1409", ranges.get(0).getContract());
        // After load the data is cached and the main-contract map is kept for replay's
        // initialization.
        ts.load(new QuotaLoaderProgress(), ranges);
        Map topMap = ts.getTopContractMap();
        // A second lookup finds nothing left to download.
        assertTrue(ts.filterExists(MDLevel.LEVEL1, 20140916, 20140916, params).isEmpty());

        replay(mds, new String[] { "IF主力1" }, null, new MdsInitialize(params.toArray(new TSDBSamplingParam[0]), topMap));
        assertEquals(List.of("IF主力1/IF1409/2400.0", "IF主力1/IF1409/2402.0", "IF主力1/IF1409/2405.0"), sortedByTime());

        // Clearing the Level1 cache empties its details, so the same range must be downloaded
        // again.
        logic.clearQuotaCache(MDLevel.LEVEL1);
        assertTrue(logic.findTsdbQuotaCacheDetailsByLevel(MDLevel.LEVEL1).isEmpty());
        assertEquals(1, ts.filterExists(MDLevel.LEVEL1, 20140916, 20140916, params).size());
    }

    /**
     * Without init, initialize gets the codes and a null map; otherwise it gets the sampling
     * params and the main-contract map. Listeners are attached before start, the wait is at most
     * 20 seconds and stop follows.
     */
    private void replay(MDS mds, String[] codes, BarCycle cycle, MdsInitialize init) throws InterruptedException {
        if (init == null) {
            mds.initialize(codes, null);
        } else {
            mds.initialize(init.getObjs(), init.getTopContractMap());
        }
        mds.addMarketListener(codes, new MDAdapter() {
            @Override
            public void onMD(MDEvent event) {
                MD md = event.getData();
                // Records code/actual/price, as in IF主力1/IF1409/2400.0.
                received.add(md.getContractCode() + "/" + md.getActualContractCode() + "/" + md.getLatestPrice());
                times.add(md.getTimeStamp().getTime());
            }

            @Override
            public void onLevel2(Level2MDBestQuantity l2md) {
                others.add(l2md);
            }

            @Override
            public void onLevel2(Level2MDSettlementPrice l2md) {
                others.add(l2md);
            }
        });
        if (cycle != null) {
            mds.addCandleListener(cycle, new CandleListener() {
                public void onCandle(CandleEvent event) {
                    bars.add(event.getData().getBarCycle());
                }
            });
        }
        mds.addProgressListener(new ProgressAdapter() {
            @Override
            public void onCompleted(Object source) {
                completed.countDown();
            }
        });
        mds.start();
        assertTrue(completed.await(20, TimeUnit.SECONDS));
        mds.stop();
    }

    /**
     * 收到的行情，同时检查时间不减
     */
    private List<String> sortedByTime() {
        // Checks each adjacent pair of timestamps, then returns the received list itself.
        for (int i = 1; i < times.size(); i++) {
            assertTrue(times.get(i - 1) <= times.get(i));
        }
        return received;
    }
}
