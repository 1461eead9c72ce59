/*
 * Replays historical market data through one indicator and charts the results. start reads a
 * properties file chosen by args[0], clears old .data files and picks the tick path
 * (testMIndicator) or the bar path (testKIndicator) from market_level. Both paths build the
 * indicator by reflection from the indicator.params string, turn indicator1.kcycles into a map
 * from contract code to indexed bar cycles, and make sure history is cached through tryLoadQuota.
 * They then register candle and market listeners that feed an MDBook, update the IndicatorManager
 * and push SeriesData into a ChartDataModel. A progress dialog follows the replay and is replaced
 * by the chart frame on completion, and mds.start() is called only after all listeners are
 * attached.
 */
package com.lanlazo.studio;

import com.lanlazo.mds.tsdb.TSDBSamplingParam;
import com.lanlazo.stp.cache.ExtCategoryLoader;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.indicator.IndicatorManager;
import com.lanlazo.stp.indicator.MDIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.CandleEvent;
import com.lanlazo.stp.market.CandleListener;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDAdapter;
import com.lanlazo.stp.market.MDBook;
import com.lanlazo.stp.market.MDEvent;
import com.lanlazo.stp.util.PropertyUtil;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.TimeUtil;
import com.lanlazo.studio.chart.ChartDataModel;
import com.lanlazo.studio.chart.IndicatorProgressReadFile;
import com.lanlazo.studio.chart.dto.BarSimple;
import com.lanlazo.studio.chart.dto.ChartData;
import com.lanlazo.studio.chart.dto.MDSimple;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.manager.ChartManager;
import com.lanlazo.studio.chart.pannel.SeriesChartFrame;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.mds.MdsInitialize;
import com.lanlazo.studio.mds.ProgressAdapter;
import com.lanlazo.studio.mds.QDUtil;
import com.lanlazo.studio.qdm.CacheMode;
import com.lanlazo.studio.qdm.Sampling;
import com.lanlazo.studio.qdm.tsdb.QuotaLoaderProgress;
import com.lanlazo.studio.qdm.tsdb.TSDBService;
import com.lanlazo.studio.qdm.tsdb.TSDBServiceFactory;
import com.lanlazo.studio.util.DaysUtil;
import com.lanlazo.studio.util.FileSpaceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;

public class IndicatorRunner {

    private static final Log log = LogFactory.getLog(IndicatorRunner.class);
    /**
     * Directory that holds the .data files. It is set by start, and clearDataFile throws
     * NullPointerException if it runs before that.
     */
    private File resourceDir;

    /**
     * 指标测试: args[0] 为配置名(classpath 上的 &lt;name&gt;.properties)或指标类名(配合 indicator_args.properties), 数据目录 ./data
     */
    public static void main(String[] args) throws Exception {
        // Relative to the working directory; mkdirs creates it if it is absent and does nothing if
        // it exists.
        File dir = new File("data");
        dir.mkdirs();
        new IndicatorRunner().start(args, dir);
    }

    /**
     * Deletes each non-directory entry directly inside resourceDir whose name ends in ".data";
     * subdirectories and other files are left alone.
     */
    private void clearDataFile() {
        if (resourceDir == null) throw new NullPointerException();
        File[] files = resourceDir.listFiles();
        for (File file : files) {
            if (!file.isDirectory() && file.getName().endsWith(".data")) {
                file.delete();
            }
        }
    }

    public void start(String[] args, File datafileDir) throws Exception {
        if (args.length == 0) throw new IllegalArgumentException("args.length = 0");
        try {
            // Any failure, including a missing look-and-feel class, is swallowed, so the default
            // look and feel stays in use.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Throwable t) {
        }
        resourceDir = datafileDir;
        // Removes .data files left in the directory before this run's ChartData is pointed at it.
        clearDataFile();
        ExtCategoryLoader.load();
        PropertyUtil properties = null;
        String className = null;
        // A value starting with "com.lanlazo" is a fully qualified class name, and settings come
        // from indicator_args.properties. Any other value names the properties file, whose
        // class.name entry gives the class; for example "MyTest" reads MyTest.properties.
        if (args[0].startsWith("com.lanlazo")) {
            String filename = "indicator_args";
            log.info(filename + ".properties:");
            properties = PropertyUtil.getInstance(filename);
            className = args[0];
        } else {
            String filename = args[0];
            log.info(filename + ".properties:");
            properties = PropertyUtil.getInstance(filename);
            className = properties.getString("class.name");
        }
        // market_level is compared case-insensitively with "tick" and "k". Any other value runs
        // neither test, so start simply returns. Class.forName throws ClassNotFoundException for
        // an unknown name, and the generic casts are unchecked.
        if ("tick".equalsIgnoreCase(properties.getString("market_level"))) {
            testMIndicator((Class<MDIndicator>) Class.forName(className), properties);
        } else if ("k".equalsIgnoreCase(properties.getString("market_level"))) {
            testKIndicator((Class<BarIndicator>) Class.forName(className), properties);
        }
    }

    /**
     * Tick-level test: the indicator is registered for the listed contracts and receives every
     * sampled tick, plus every finished bar of the cycles in indicator1.kcycles.
     */
    private void testMIndicator(Class<? extends MDIndicator> monitor, PropertyUtil properties) throws Exception {
        long repeat_times = properties.getLong("range_times");
        IndicatorManager indicatorManager = new IndicatorManager();
        final MDBook md = new MDBook();
        String paramAllVal = properties.getString("indicator.params");
        Class<?>[] params = null;
        Object[] arguments = null;
        // Braces and double quotes are stripped, then each comma-separated entry is read as
        // name:value(type). Example: {"p1:20(int)","p2:true(boolean)"} becomes
        // "p1:20(int),p2:true(boolean)"; the entry "p1:20(int)" gives type "int" from inside the
        // parentheses and "20" from between the colon and "(", so int.class and 20. The name
        // before the colon is ignored.
        paramAllVal = paramAllVal.replace("{", "").replace("}", "").replace("\"", "");
        // With an empty string, params and arguments stay null, and getConstructor(null) then
        // selects the no-argument constructor.
        if (!paramAllVal.equals("")) {
            String[] paramVals = null;
            if (paramAllVal.indexOf(",") >= 0) {
                paramVals = paramAllVal.split(",");
                List<Class<?>> paramsList = new ArrayList();
                List<Object> argumentsList = new ArrayList();
                for (int i = 0; i < paramVals.length; i++) {
                    String classType = paramVals[i].substring(paramVals[i].indexOf("(") + 1, paramVals[i].indexOf(")"));
                    String paramStrVals = paramVals[i].substring(paramVals[i].indexOf(":") + 1, paramVals[i].indexOf("("));
                    Object[] array = getArrayOfClassAndArg(classType, paramStrVals);
                    paramsList.add((Class<?>) array[0]);
                    argumentsList.add(array[1]);
                }
                params = paramsList.toArray(new Class<?>[paramsList.size()]);
                arguments = argumentsList.toArray(new Object[argumentsList.size()]);
            } else {
                String classType = paramAllVal.substring(paramAllVal.indexOf("(") + 1, paramAllVal.indexOf(")"));
                String paramStrVals = paramAllVal.substring(paramAllVal.indexOf(":") + 1, paramAllVal.indexOf("("));
                Object[] array = getArrayOfClassAndArg(classType, paramStrVals);
                params = new Class<?>[]{(Class<?>) array[0]};
                arguments = new Object[]{array[1]};
            }
        }
        // The constructor must take exactly the parsed primitive types in the listed order;
        // otherwise getConstructor throws NoSuchMethodException.
        MDIndicator monitor_object = monitor.getConstructor(params).newInstance(arguments);
        indicatorManager.setMDBook(md);
        String[] codes = properties.getString("contracts").split(",");
        indicatorManager.addIndicator(monitor_object, codes);
        // Holds the sampling-parameter sets already loaded, so tryLoadQuota can skip a set it has
        // seen. It is created fresh here, so it only covers this one call.
        Set<Set<TSDBSamplingParam>> pssp = new HashSet();
        MDS mds = QDUtil.createMDS(properties);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        Date startDate = sdf.parse(properties.getString("mds.time.start"));
        Date endDate = sdf.parse(properties.getString("mds.time.end"));
        // The MDS gets the unadjusted start; the night-open shift further down changes only the
        // chart's file start time.
        mds.setStartActual(startDate);
        mds.setEndActual(endDate);
        Map<String, Map<BarCycle, Integer>> barCycleMap = null;
        String[] infoBarCycle = null;
        // Entries are separated by ";", and each is either "code" or "code,cycle", where cycle is
        // the name passed to Cycle.valueOf.
        if (properties.getString("indicator1.kcycles").indexOf(";") >= 0) {
            infoBarCycle = properties.getString("indicator1.kcycles").split(";");
        } else {
            infoBarCycle = new String[]{properties.getString("indicator1.kcycles")};
        }
        // Maps each contract code to its cycles, indexed in order of first appearance, with
        // LinkedHashMap keeping the insertion order. Example: "A,P;A,Q;B" gives A → {A/P:0, A/Q:1}
        // and B → null. A code listed without a cycle maps to null until a later entry gives it
        // one. Repeating the same cycle overwrites its index with the map's current size.
        Map<String, Map<BarCycle, Integer>> cycleList = new LinkedHashMap();
        for (String ic : infoBarCycle) {
            String[] tmp = ic.split(",");
            String codebc = tmp[0];
            BarCycle barCycle = null;
            if (tmp.length > 1) {
                barCycle = new BarCycle(codebc, Cycle.valueOf(tmp[1]));
            }
            Map<BarCycle, Integer> bcIndexMap = cycleList.get(codebc);
            if (bcIndexMap == null) {
                if (barCycle != null) {
                    bcIndexMap = new LinkedHashMap();
                    bcIndexMap.put(barCycle, 0);
                }
                cycleList.put(codebc, bcIndexMap);
            } else {
                if (barCycle != null) {
                    bcIndexMap.put(barCycle, bcIndexMap.size());
                }
            }
        }
        // In FILE cache mode this returns the raw codes; otherwise it returns the sampling
        // parameters and the top-contract map, which mds.initialize consumes.
        MdsInitialize quota = tryLoadQuota(mds, pssp, codes, cycleList);
        mds.initialize(quota.getObjs(), quota.getTopContractMap());
        final ChartData storeChartData = new ChartData();
        storeChartData.setTitle("指标测试");
        // Integer.valueOf throws NumberFormatException if interval is missing or not numeric.
        storeChartData.setInterval(Integer.valueOf(properties.getString("interval")));
        storeChartData.setChartName(monitor.getSimpleName());
        storeChartData.setkMul(repeat_times);
        storeChartData.setDataFileDir(resourceDir);
        /**
         * 序列名称
         */
        storeChartData.setMarketArgs(cycleList);

        // Only the exact strings "true" and "false" set the flag; any other value leaves the
        // ChartData default.
        if ("true".equals(properties.getString("export"))) {
            storeChartData.setAutoExport(true);
        } else if ("false".equals(properties.getString("export"))) {
            storeChartData.setAutoExport(false);
        }
        storeChartData.setChartConfigFile(properties.getString("chart.config.path"));
        storeChartData.setExportPath(properties.getString("export.path"));
        // If any of the indicator's contracts trades at night, the chart start moves to TimeUtil's
        // night open for that date. One night contract is enough, hence the break.
        for (String c : monitor_object.getContractCodes()) {
            Contract tc = Contract.valueOf(c);
            if (tc.isNight()) {
                startDate = TimeUtil.getNightOpen(startDate);
                break;
            }
        }
        storeChartData.setFileStartTime(startDate);
        storeChartData.setFileEndTime(endDate);
        Calendar endDateCal = Calendar.getInstance();
        Calendar beginDateCal = Calendar.getInstance();
        endDateCal.setTime(storeChartData.getFileEndTime());
        beginDateCal.setTime(storeChartData.getFileStartTime());
        //按天数跨度计算取样秒数
        int num = getSecond(DaysUtil.getDaysBetween(beginDateCal, endDateCal));
        //指标命名初始化
        List<String[]> temp_indValues = new ArrayList<>();
        // One display name per indicator result, formatted as SimpleClassName(resultName).
        // getIndicatorNames must be at least as long as getIndicatorResults.
        String[] arr_object = new String[monitor_object.getIndicatorResults().length];
        for (int i = 0; i < monitor_object.getIndicatorResults().length; i++) {
            arr_object[i] = monitor_object.getClass().getSimpleName() + "(" + monitor_object.getIndicatorNames()[i] + ")";
        }
        temp_indValues.add(arr_object);
        storeChartData.setIndValues(temp_indValues);
        final ChartDataModel storeIndicatorMeta = new ChartDataModel(storeChartData, false);
        final ChartManager chartManager = new ChartManager(storeIndicatorMeta);
        final SeriesChartFrame frame = new SeriesChartFrame(chartManager);
        // Shared by the candle and tick listeners, so bars and ticks with equal Dates map to the
        // same period object.
        final Map<Date, RegularTimePeriod> rtps = new HashMap<>();
        for (Map<BarCycle, Integer> cycles : cycleList.values()) {
            if (cycles == null) continue;
            for (final BarCycle cycle : cycles.keySet()) {
                mds.addCandleListener(cycle, new CandleListener() {
                    @Override
                    public void onCandle(CandleEvent event) {
                        // Only finished bars are handled. Each one is added to the MDBook, updates
                        // the indicators and is then charted as K data.
                        if (!event.getData().isFinished()) return;
                        md.addBarInSeries(event.getData());
                        indicatorManager.updateIndicators(event.getData());
                        BarCycle barCycle = event.getData().getBarCycle();
                        int temp = -1;
                        // Listeners are registered only for cycles taken from cycleList, whose
                        // indexes start at 0, so for these cycles the check below lets the bar
                        // through.
                        temp = cycleList.get(barCycle.getContractCode()).get(barCycle);
                        if (temp < 0) return;
                        RegularTimePeriod r = getRtp(rtps, event.getData().getBeginTime());
                        SeriesData sd = new SeriesData(creatBarSimple(event.getData()), r);
                        storeIndicatorMeta.addKData(sd);
                    }
                });
            }
        }
        List<Long> currTSs = new ArrayList();
        List<String> contractCds = new ArrayList<>();
        String[] contractCodes1 = cycleList.keySet().toArray(new String[0]);
        contractCds.add(contractCodes1[0]);
        // Subscribes to every code in cycleList, including codes that were listed without a cycle.
        mds.addMarketListener(contractCodes1, new MDAdapter() {

            private Calendar c = Calendar.getInstance();
            private int second = -1;

            @Override
            public void onMD(MDEvent event) {
                // Thinning when num > 1: a tick is kept only if its seconds field is a multiple of
                // num and differs from the last kept second. Example with num 5: ticks at :10.2,
                // :10.7, :11 and :15 keep :10.2 and :15; :10.7 repeats second 10 and :11 is not a
                // multiple of 5. setSample(true) marks the model as sampled.
                if (num > 1) {
                    storeIndicatorMeta.setSample(true);
                    c.setTime(event.getData().getTimeStamp());
                    if (c.get(Calendar.SECOND) % num != 0) {
                        return;
                    }
                    if (c.get(Calendar.SECOND) == second) {
                        return;
                    }
                    second = c.get(Calendar.SECOND);
                }
                // Only ticks that pass the filter reach the book and the indicators; when num is
                // 1, every tick does.
                md.addMD(event.getData());
                indicatorManager.updateIndicators(event.getData());
                long currTS = event.getData().getTimeStamp().getTime();
                // Once a timestamp t has been charted twice (as t and t+500), further ticks at t
                // are not charted, although they have already updated the indicators above.
                if (currTSs.contains(currTS) && currTSs.size() == 2)
                    return;
                // A second tick with the same millisecond is moved 500 ms later by getRepeatTime,
                // so the two ticks get distinct chart periods.
                RegularTimePeriod r = getRtp(rtps, new Date(getRepeatTime(currTSs, currTS)));
                List monitorSimples = new ArrayList<>();
                // In the tick test, the indicator object travels with each tick's SeriesData, so
                // its current results are charted per tick.
                monitorSimples.add(monitor_object);
                SeriesData sd = new SeriesData(r, creatMDSimple(event.getData()), monitorSimples);
                storeIndicatorMeta.addData(sd);
            }
        });
        // The progress dialog is shown before the replay starts. onCompleted closes it and opens
        // the chart frame, and onChange truncates the progress value to an int.
        IndicatorProgressReadFile prf = new IndicatorProgressReadFile(mds, frame, storeChartData);
        prf.display();
        mds.addProgressListener(new ProgressAdapter() {
            @Override
            public void onCompleted(Object source) {
                prf.dispose();
                display(frame);
            }

            @Override
            public void onChange(Object source, double value) {
                prf.setProgressValue((int) value);
            }
        });
        mds.start();
    }

    private static Object[] getArrayOfClassAndArg(String classType, String paramStrVals) {
        if ("boolean".equals(classType)) {
            return new Object[]{boolean.class, Boolean.valueOf(paramStrVals)};
        } else if ("int".equals(classType)) {
            return new Object[]{int.class, Integer.valueOf(paramStrVals)};
        } else if ("double".equals(classType)) {
            return new Object[]{double.class, Double.valueOf(paramStrVals)};
        } else {
            throw new IllegalArgumentException("非法类型:classType=" + classType + ",arg=" + paramStrVals);
        }
    }

    /**
     * Bar-level test: the indicator is bound to a single BarCycle. In "inside" mode, unfinished
     * bars also update it through the inside variants of the MDBook and IndicatorManager calls.
     */
    private void testKIndicator(Class<? extends BarIndicator> indicatorClass, PropertyUtil properties) throws Exception {
        long repeat_times = properties.getLong("range_times");
        IndicatorManager indicatorManager = new IndicatorManager();
        final MDBook md = new MDBook();
        String paramAllVal = properties.getString("indicator.params");
        Class<?>[] params = null;
        Object[] arguments = null;
        paramAllVal = paramAllVal.replace("{", "").replace("}", "").replace("\"", "");
        if (!paramAllVal.equals("")) {
            String[] paramVals = null;
            if (paramAllVal.indexOf(",") >= 0) {
                paramVals = paramAllVal.split(",");
                List<Class<?>> paramsList = new ArrayList();
                List<Object> argumentsList = new ArrayList();
                for (int i = 0; i < paramVals.length; i++) {
                    String classType = paramVals[i].substring(paramVals[i].indexOf("(") + 1, paramVals[i].indexOf(")"));
                    String paramStrVals = paramVals[i].substring(paramVals[i].indexOf(":") + 1, paramVals[i].indexOf("("));
                    Object[] array = getArrayOfClassAndArg(classType, paramStrVals);
                    paramsList.add((Class<?>) array[0]);
                    argumentsList.add(array[1]);
                }
                params = paramsList.toArray(new Class<?>[paramsList.size()]);
                arguments = argumentsList.toArray(new Object[argumentsList.size()]);
            } else {
                String classType = paramAllVal.substring(paramAllVal.indexOf("(") + 1, paramAllVal.indexOf(")"));
                String paramStrVals = paramAllVal.substring(paramAllVal.indexOf(":") + 1, paramAllVal.indexOf("("));
                Object[] array = getArrayOfClassAndArg(classType, paramStrVals);
                params = new Class<?>[]{(Class<?>) array[0]};
                arguments = new Object[]{array[1]};
            }
        }
        final BarIndicator indicator = indicatorClass.getConstructor(params).newInstance(arguments);
        //是否是内部计算
        indicator.setInside(properties.getString("bar.calc.mode").equals("inside"));
        indicatorManager.setMDBook(md);

        Map<String, Map<BarCycle, Integer>> barCycleMap = null;
        String[] infoBarCycle = null;
        if (properties.getString("indicator1.kcycles").indexOf(";") >= 0) {  //多个周期，在多个合约
            infoBarCycle = properties.getString("indicator1.kcycles").split(";");
        } else infoBarCycle = new String[]{properties.getString("indicator1.kcycles")}; //单个周期，单个合约
        String code_kcycles = "";
        String cycle_kcycles = "";
        // The indicator's cycle comes from the first entry that contains a comma, split at its
        // last comma. Example: "A,P;B,Q" gives code "A" and cycle P; later entries are only
        // charted.
        for (String ic : infoBarCycle) {
            //先获取指标计算的周期
            if (ic.lastIndexOf(",") >= 0) {
                code_kcycles = ic.substring(0, ic.lastIndexOf(","));
                cycle_kcycles = ic.substring(ic.lastIndexOf(",") + 1, ic.length());
                break;
            }

        }
        final BarCycle indicatorCycle = new BarCycle(code_kcycles, Cycle.valueOf(cycle_kcycles));
        // Inside and normal registrations are kept apart, matching the separate update calls in
        // the candle listener.
        if (indicator.isInside()) {
            indicatorManager.addIndicatorInside(indicator, indicatorCycle);
        } else {
            indicatorManager.addIndicator(indicator, indicatorCycle);
        }

        Set<Set<TSDBSamplingParam>> pssp = new HashSet<>();
        MDS mds = QDUtil.createMDS(properties);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        Date startDate = sdf.parse(properties.getString("mds.time.start"));
        Date endDate = sdf.parse(properties.getString("mds.time.end"));
        mds.setStartActual(startDate);
        mds.setEndActual(endDate);

        Map<String, Map<BarCycle, Integer>> cycleList = new LinkedHashMap();
        for (String ic : infoBarCycle) {
            String[] tmp = ic.split(",");
            String codebc = tmp[0];
            BarCycle barCycle = null;
            if (tmp.length > 1) {
                barCycle = new BarCycle(codebc, Cycle.valueOf(tmp[1]));
            }
            Map<BarCycle, Integer> bcIndexMap = cycleList.get(codebc);
            if (bcIndexMap == null) {
                if (barCycle != null) {
                    bcIndexMap = new LinkedHashMap<>();
                    bcIndexMap.put(barCycle, 0);
                }
                cycleList.put(codebc, bcIndexMap);
            } else {
                if (barCycle != null) {
                    bcIndexMap.put(barCycle, bcIndexMap.size());
                }
            }
        }
        //读取数据
        MdsInitialize quota = tryLoadQuota(mds, pssp, new String[]{code_kcycles}, cycleList);
        mds.initialize(quota.getObjs(), quota.getTopContractMap());
        final ChartData storeChartData = new ChartData();
        storeChartData.setTitle("指标测试");
        storeChartData.setInterval(Integer.valueOf(properties.getString("interval")));
        storeChartData.setChartName(indicatorClass.getSimpleName());
        storeChartData.setkMul(repeat_times);
        storeChartData.setDataFileDir(resourceDir);
        /**
         * 序列名称
         */
        storeChartData.setMarketArgs(cycleList);

        if ("true".equals(properties.getString("export"))) {
            storeChartData.setAutoExport(true);
        } else if ("false".equals(properties.getString("export"))) {
            storeChartData.setAutoExport(false);
        }
        storeChartData.setChartConfigFile(properties.getString("chart.config.path"));
        storeChartData.setExportPath(properties.getString("export.path"));
        //指标命名初始化
        List<String[]> temp_indValues = new ArrayList<>();
        String[] arr_object = new String[indicator.getIndicatorResults().length];
        for (int i = 0; i < indicator.getIndicatorResults().length; i++) {
            arr_object[i] = indicator.getClass().getSimpleName() + "(" + indicator.getIndicatorNames()[i] + ")";
        }
        temp_indValues.add(arr_object);
        storeChartData.setIndValues(temp_indValues);
        // Night adjustment depends only on the indicator's own contract.
        Contract tc = Contract.valueOf(indicator.getContractCode());

        if (tc.isNight()) {
            startDate = TimeUtil.getNightOpen(startDate);
        }
        storeChartData.setFileStartTime(startDate);
        storeChartData.setFileEndTime(endDate);
        Calendar endDateCal = Calendar.getInstance();
        Calendar beginDateCal = Calendar.getInstance();
        endDateCal.setTime(storeChartData.getFileEndTime());
        beginDateCal.setTime(storeChartData.getFileStartTime());
        //按天数跨度计算取样秒数
        int num = getSecond(DaysUtil.getDaysBetween(beginDateCal, endDateCal));
        final ChartDataModel storeIndicatorMeta = new ChartDataModel(storeChartData, false);
        final ChartManager chartManager = new ChartManager(storeIndicatorMeta);
        final SeriesChartFrame frame = new SeriesChartFrame(chartManager);
        final Map<Date, RegularTimePeriod> rtps = new HashMap<>();
        for (Map<BarCycle, Integer> cycles : cycleList.values()) {
            if (cycles == null) continue;
            for (final BarCycle cycle : cycles.keySet()) {
                mds.addCandleListener(cycle, new CandleListener() {
                    @Override
                    public void onCandle(CandleEvent event) {

                        Bar bar = event.getData();
                        // In normal mode unfinished bars are dropped at once. In inside mode they
                        // are also added to the book, and the indicator is updated only when the
                        // bar's cycle equals indicatorCycle; bars of other cycles just feed the
                        // MDBook.
                        if (!bar.isFinished() && !indicator.isInside())
                            return;
                        if (indicator.isInside()) {
                            md.addBarInSeriesInside(bar);
                            if (bar.getBarCycle().equals(indicatorCycle)) {
                                indicatorManager.updateIndicatorsInside(bar);
                            }
                        } else {

                            md.addBarInSeries(bar);
                            if (bar.getBarCycle().equals(indicatorCycle))
                                indicatorManager.updateIndicators(bar);
                        }
                        // Whatever the mode, only finished bars are charted, each carrying the
                        // indicator so its results are plotted with the bar.
                        if (!bar.isFinished()) return;
                        BarCycle barCycle = bar.getBarCycle();
                        int temp = -1;
                        temp = cycleList.get(barCycle.getContractCode()).get(barCycle);
                        if (temp < 0) return;

                        List indicatorSimples = new ArrayList<>();
                        indicatorSimples.add(indicator);
                        RegularTimePeriod r = getRtp(rtps, bar.getBeginTime());
                        SeriesData sd = new SeriesData(creatBarSimple(bar), r, indicatorSimples);
                        storeIndicatorMeta.addKData(sd);
                    }
                });
            }
        }
        List<Long> currTSs = new ArrayList();
        // Ticks still update the book and the indicators, but they are charted with an empty list,
        // so indicator values appear only on bars.
        mds.addMarketListener(cycleList.keySet().toArray(new String[0]), new MDAdapter() {

            private Calendar c = Calendar.getInstance();
            private int second = -1;

            @Override
            public void onMD(MDEvent event) {
                if (num > 1) {
                    storeIndicatorMeta.setSample(true);
                    c.setTime(event.getData().getTimeStamp());
                    if (c.get(Calendar.SECOND) % num != 0) {
                        return;
                    }
                    if (c.get(Calendar.SECOND) == second) {
                        return;
                    }
                    second = c.get(Calendar.SECOND);
                }
                md.addMD(event.getData());
                indicatorManager.updateIndicators(event.getData());
                long currTS = event.getData().getTimeStamp().getTime();
                if (currTSs.contains(currTS) && currTSs.size() == 2)
                    return;
                RegularTimePeriod r = getRtp(rtps, new Date(getRepeatTime(currTSs, currTS)));
                List monitorSimples = new ArrayList<>();
                SeriesData sd = new SeriesData(r, creatMDSimple(event.getData()), monitorSimples);
                storeIndicatorMeta.addData(sd);
            }
        });
        //读取数据弹出框
        IndicatorProgressReadFile prf = new IndicatorProgressReadFile(mds, frame, storeChartData);

        prf.display();
        mds.addProgressListener(new ProgressAdapter() {
            @Override
            public void onCompleted(Object source) {
                prf.dispose();
                display(frame);
            }

            @Override
            public void onChange(Object source, double value) {
                prf.setProgressValue((int) value);
            }
        });
        mds.start();
    }

    /**
     * 加载历史行情
     */
    private MdsInitialize tryLoadQuota(MDS mds, Set<Set<TSDBSamplingParam>> pssp,
                                       String[] codes,
                                       Map<String, Map<BarCycle, Integer>> cycleList) {
        // In FILE cache mode the TSDB step and the progress window are skipped entirely, and the
        // codes are handed straight to the MDS.
        if (mds.getCacheMode() == CacheMode.FILE)
            return new MdsInitialize(codes, null);
        QuotaLoaderProgress progress = new QuotaLoaderProgress();
        progress.setStartYmd(StringUtil.date2yyyyMMddInt(mds.getStartInFinal()));
        progress.setEndYmd(StringUtil.date2yyyyMMddInt(mds.getEndActual()));
        progress.onBegin();
        List<BarCycle> barCycles = new ArrayList();
        // Gathers every bar cycle across all contracts and skips codes mapped to null.
        for (String code : cycleList.keySet()) {
            Map<BarCycle, Integer> barCycles1 = cycleList.get(code);
            if (barCycles1 != null) {
                barCycles.addAll(barCycles1.keySet());
            }
        }
        // The Sampling combines the MDS sampling number, the codes and all the bar cycles into the
        // set of TSDB parameters that must be on disk.
        int samNo = mds.getSamplingNo();
        Sampling sampling = new Sampling(samNo);
        sampling.add(codes);

        sampling.add(barCycles.toArray(new BarCycle[0]));
        Set<TSDBSamplingParam> sspTemp = sampling.compute();
        Map topMap = null;
        // A set already in pssp is not checked again, and topMap then stays null in the result.
        if (!pssp.contains(sspTemp)) {
            pssp.add(sspTemp);
            TSDBService ts = TSDBServiceFactory.getTSDBService(mds.getName());
            int begin = Integer.parseInt(StringUtil.date2yyyyMMdd(mds.getStartActual()));
            int endYmd = Integer.parseInt(StringUtil.date2yyyyMMdd(mds.getEndActual()));
            // Asks the TSDB service which files are missing between the yyyyMMdd start and end
            // days for these parameters.
            List missingFiles = ts.filterExists(mds.getLevel(), begin, endYmd, sspTemp);
            topMap = ts.getTopContractMap();
            if (missingFiles.size() > 0) {
                // If free space cannot hold the missing files, a message is shown and
                // System.exit(0) ends the whole JVM.
                if (!new FileSpaceUtil().isHoldFiles(missingFiles)) {//判断剩余空间是否足够容纳missingFiles
                    JOptionPane.showMessageDialog(progress, "缓存空间不足!");
                    progress.setVisible(false);
                    System.exit(0);
                }
                try {
                    ts.load(progress, missingFiles);
                } catch (Throwable throwable) {
                    // Any load failure is wrapped unchecked and propagates out of start.
                    throw new RuntimeException(throwable);
                }
            } else {
                // Nothing to load, so the progress display is driven straight to its end.
                progress.toEnd();
                progress.onEnd();
            }
        } else {
            progress.toEnd();
            progress.onEnd();
        }
        return new MdsInitialize(sspTemp.toArray(new TSDBSamplingParam[0]), topMap);
    }

    /**
     * Maps a span in days to a tick sampling step in seconds: up to 7 days gives 1, 8–30 gives 5,
     * 31–180 gives 10 and anything above 180 gives 20. Example: 45 days gives 10, so only ticks at
     * seconds 0, 10, …, 50 are kept.
     */
    private int getSecond(int day) {
        int second = 1;
        if (day > 7 && day <= 30) {
            second = 5;
        } else if (day > 30 && day <= 180) {
            second = 10;
        } else if (day > 180) {
            second = 20;
        }
        return second;
    }

    /**
     * Copies prices, cycle, open interest, price change, change rate and volume into the chart
     * DTO. The bar's time is not copied; it travels as the RegularTimePeriod beside it.
     */
    private BarSimple creatBarSimple(Bar bar) {
        BarSimple barSimple = new BarSimple(bar.getHigh(), bar.getLow(), bar.getOpen(), bar.getClose());
        barSimple.setBarCycle(bar.getBarCycle());
        barSimple.setOpenInt(bar.getOpenInt());
        barSimple.setPriceChange(bar.getPriceChange());
        barSimple.setPriceChangeRate(bar.getPriceChangeRate());
        barSimple.setVol(bar.getVol());
        return barSimple;
    }

    /**
     * Copies the tick snapshot, including both L2 arrays, into the chart DTO. The timestamp is
     * carried separately as the period.
     */
    private MDSimple creatMDSimple(MD md) {
        MDSimple mdSimple = new MDSimple();
        mdSimple.setL2MDAskArray(md.getL2MDAskArray());
        mdSimple.setL2MDBidArray(md.getL2MDBidArray());
        mdSimple.setContractCode(md.getContractCode());
        mdSimple.setLatestPrice(md.getLatestPrice());
        mdSimple.setOpen(md.getOpen());
        mdSimple.setHigh(md.getHigh());
        mdSimple.setLow(md.getLow());
        mdSimple.setLatestVol(md.getLatestVol());
        mdSimple.setAvgLatestPrice(md.getAvgLatestPrice());
        mdSimple.setOpenInt(md.getOpenInt());
        mdSimple.setTurnover(md.getTurnover());
        mdSimple.setPreSettlementPrice(md.getPreSettlementPrice());
        mdSimple.setUpperLimitPrice(md.getUpperLimitPrice());
        mdSimple.setLowerLimitPrice(md.getLowerLimitPrice());
        return mdSimple;
    }

    /**
     * Returns one Millisecond per Date, reusing a cached period for a repeated Date. The cache is
     * emptied once it reaches 3600 entries, including the entry just added, so its size stays
     * bounded and a later lookup of the same Date builds a new object.
     */
    private RegularTimePeriod getRtp(Map<Date, RegularTimePeriod> rtps, Date date) {
        RegularTimePeriod r = null;
        if (rtps == null || rtps.isEmpty() || !rtps.containsKey(date)) {
            r = new Millisecond(date);
            rtps.put(date, r);
        } else {
            r = rtps.get(date);
        }
        if (rtps.size() >= 3600) {
            rtps.clear();
        }
        return r;
    }

    /**
     * Keeps the last timestamp and at most one shifted copy. Example: t=1000 with an empty list
     * returns 1000 and stores [1000]; a second 1000 returns 1500 and stores [1000,1500]; any new
     * value, say 2000, resets the list to [2000]. With two entries a repeated value is returned
     * unchanged, but onMD has already returned before that case.
     */
    private long getRepeatTime(List<Long> currTSs, long currTS) {
        if (currTSs.isEmpty() || !currTSs.contains(currTS)) {
            currTSs.clear();
            currTSs.add(currTS);
        } else {
            if (currTSs.size() == 1) {
                currTS += 500L;
                currTSs.add(currTS);
            }
        }
        return currTS;
    }

    /**
     * Exceptions are printed to standard error and not rethrown, so a failing chart frame does not
     * propagate out of the progress callback.
     */
    private static void display(final SeriesChartFrame frame) {
        try {
            frame.display();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
