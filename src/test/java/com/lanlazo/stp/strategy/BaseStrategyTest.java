/*
 * Exercises the strategy base class without a live market. The loader turns the @Strategy and @In
 * annotations into a template whose input parameters follow field declaration order.
 * StrategyTemplateUtil converts property strings into typed values and writes them into a strategy
 * instance created as a proxy by StrategySyncController. A proxy with a contract group then
 * receives ticks and closed bars in the order the market driver publishes them. SampleStrategy
 * records what reaches onTick and onBar so the tests can inspect it.
 */
package com.lanlazo.stp.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.annotations.In;
import com.lanlazo.stp.annotations.Strategy;
import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.CandleComputer;
import com.lanlazo.stp.market.CandleEvent;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDEvent;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.sim.SimStrategyManager;
import com.lanlazo.studio.sim.StrategySyncController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 策略类的模板、参数写入和回测代理下的回调。
 */
public class BaseStrategyTest {

    /**
     * contractNumber is read back by the template test as 1.
     */
    @Strategy(name = "测试策略", version = "2.1", contractNumber = 1)
    public static class SampleStrategy extends BaseStrategy {
        @In(label = "周期数")
        private int period;
        @In(label = "阈值")
        private double threshold;
        @In(label = "反向")
        private boolean reverse;
        /**
         * value is the default; a null property string leaves the field set to "无".
         */
        @In(label = "备注", value = "无")
        private String note;
        @In(label = "开始时间")
        private Time start;
        @In(label = "K线周期")
        private Cycle cycle;
        private int notInput;

        /**
         * Filled by the callbacks and read directly by the tests.
         */
        final List<MD> ticks = new ArrayList<MD>();
        final List<Bar> bars = new ArrayList<Bar>();
        BarCycle barCycle;

        @Override
        protected void init() {
            // init uses the first contract and cycle, so cycle must already be set before onInit
            // runs; the proxy test sets it by hand.
            barCycle = new BarCycle(getContractCodes().get(0), cycle);
            subscribe(barCycle);
        }

        @Override
        protected void onTick(MD md) {
            ticks.add(md);
        }

        @Override
        protected void onBar(Bar bar) {
            bars.add(bar);
        }
    }

    public static class Unannotated extends BaseStrategy {
    }

    @Test
    public void templateIsBuiltFromAnnotations() {
        StrategyTemplate template = CustomStrategyLoader.createStrategyTemplate(SampleStrategy.class);
        assertEquals("测试策略", template.getName());
        assertEquals(SampleStrategy.class.getName(), template.getImplementor());
        assertEquals(1, template.getContractNumber());
        // Keys follow the declaration order of the @In fields, and notInput is absent.
        assertEquals(Arrays.asList("period", "threshold", "reverse", "note", "start", "cycle"),
                new ArrayList<String>(template.getInputParams().keySet()));
        assertEquals("K线周期", template.getInputParams().get("cycle").getLabel());
        // If no exception is thrown, the AssertionError fails the test; the expected
        // IllegalArgumentException is swallowed.
        try {
            CustomStrategyLoader.createStrategyTemplate(Unannotated.class);
            throw new AssertionError("没有@Strategy的类应被拒绝");
        } catch (IllegalArgumentException expected) {
        }
    }

    /** 同 SingleStrategyScheduler.initParams 与 AbstractStrategyScheduler.initStrategy 的做法 */
    @Test
    public void propertyStringsBecomeFieldValues() throws Exception {
        StrategyTemplate template = CustomStrategyLoader.createStrategyTemplate(SampleStrategy.class);
        Map<String, String> strings = new LinkedHashMap<String, String>();
        strings.put("period", "5");
        // The padding around 1.5 must be trimmed for the field to end up as 1.5.
        strings.put("threshold", " 1.5 ");
        strings.put("reverse", "true");
        // A null string is expected to fall back to the @In default.
        strings.put("note", null);
        strings.put("start", "09:30:00");
        strings.put("cycle", "5m");
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // mds is not a field of the strategy; the test expects setProperties to pass over it
        // without failing.
        params.put("mds", "不是策略的域");
        for (Map.Entry<String, String> e : strings.entrySet()) {
            // Each string is converted using its declared field together with the matching
            // template parameter.
            Field field = SampleStrategy.class.getDeclaredField(e.getKey());
            CustomStrategyParam.InEntry entry = new CustomStrategyParam.InEntry(e.getKey(), e.getValue());
            params.put(e.getKey(), StrategyTemplateUtil.createObjectValue(field,
                    template.getInputParams().get(e.getKey()), entry, SimStrategyManager.getInstance(), null));
        }
        // Properties are written into a controller-built proxy, the same kind of object the
        // controller runs.
        SampleStrategy strategy = newProxy();
        StrategyTemplateUtil.setProperties(strategy, SampleStrategy.class, params);

        assertEquals(5, strategy.period);
        assertEquals(1.5, strategy.threshold, 0);
        assertTrue(strategy.reverse);
        assertEquals("无", strategy.note);
        assertEquals("09:30:00", strategy.start.toString());
        assertEquals("5m", strategy.cycle.getName());
        // 5m is 5 × 60000 = 300000 ms.
        assertEquals(5 * 60000L, strategy.cycle.getMillis());
    }

    @Test
    public void proxyReceivesTickAndClosedBar() throws Exception {
        // The controller is built with null collaborators and false.
        StrategySyncController controller = new StrategySyncController(null, null, false, null, null);
        SampleStrategy strategy = (SampleStrategy) controller.initAndCreateProxy(SampleStrategy.class);
        CustomStrategyParam param = new CustomStrategyParam();
        param.setId("s1");
        param.setName("测试");
        ContractGroup group = ContractGroup.valueOf("IF1406");
        // The group binds account 000200000001 for both trading and quotes; getBindAccountID
        // returns it below.
        group.addTradeConfig("XSpeed", "飞创极速交易", "000200000001", "1");
        group.addQuotaConfig("XSpeed", "飞创极速交易", "000200000001");
        param.getContractConfig().add(group);
        strategy.setParam(param);
        strategy.cycle = Cycle.valueOf("1m");
        strategy.onInit();
        // Taken before initTradeProxy so the test can show that call replaces the trade manager.
        TradeManager plain = strategy.getTradeManager();
        controller.initTradeProxy();
        assertNotSame(plain, strategy.getTradeManager());
        // onInit ran init, so the only subscribed cycle is barCycle.
        assertEquals(Arrays.asList(strategy.barCycle), strategy.getBarCycles());
        assertEquals("000200000001", strategy.getBindAccountID("IF1406"));

        // 同 QdmMDS 的顺序：先发布受影响的K线，再发布行情；同 SyncEventProcessor 逐个事件处理
        CandleComputer computer = new CandleComputer();
        // The second tick falls in the next minute, so its update closes the 09:30 bar.
        MD first = md("2014/06/03 09:30:00.500", 2150.0, 10);
        MD second = md("2014/06/03 09:31:00.500", 2152.2, 15);
        for (MD md : Arrays.asList(first, second)) {
            // update returns a bar for both ticks, but bars ends with one entry, so only the
            // finished bar from the second tick reaches onBar.
            CandleEvent candle = new CandleEvent(this, computer.update(strategy.barCycle, md, "ctp"));
            strategy.onCandle(candle);
            strategy._processImmediately(candle);
            MDEvent tick = new MDEvent(this, md);
            strategy.onMD(tick);
            strategy._processImmediately(tick);
            strategy._clearEvents();
        }

        // Both ticks reach onTick, in feed order.
        assertEquals(Arrays.asList(first, second), strategy.ticks);
        assertEquals(1, strategy.bars.size());
        Bar bar = strategy.bars.get(0);
        assertTrue(bar.isFinished());
        assertEquals(2150.0, bar.getClose(), 0);
        // The finished bar is the 09:30 one, closed at the first tick's price 2150.0.
        assertEquals("2014/06/03 09:30", StringUtil.date2string(bar.getBeginTime(), "yyyy/MM/dd HH:mm"));
        assertEquals(1, strategy.getBars(strategy.barCycle).size());
        // The latest market data is the same object as the last tick fed.
        assertSame(second, strategy.getLatestMD("IF1406"));
        assertFalse(strategy.isStrategyStopped());
    }

    /**
     * Builds a proxy through a fresh controller, the same way the proxy test does.
     */
    private static SampleStrategy newProxy() {
        StrategySyncController controller = new StrategySyncController(null, null, false, null, null);
        return (SampleStrategy) controller.initAndCreateProxy(SampleStrategy.class);
    }

    private static MD md(String time, double price, int cumVol) {
        MD md = new MD();
        md.setContractCode("IF1406");
        md.setActualContractCode("IF1406");
        md.setTimeStamp(StringUtil.string2date(time, "yyyy/MM/dd HH:mm:ss.SSS"));
        md.setLatestPrice(price);
        // setLatestVol receives the cumulative volume.
        md.setLatestVol(cumVol);
        return md;
    }
}
