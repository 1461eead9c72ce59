// 本地替代品：代替厂商的TSDB客户端(stp-mds-client)，只含本程序用到的成员。
// 不连服务器，而是从本地文件夹里的行情文件应答查询。
package com.lanlazo.mds.tsdb;

import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.stp.util.ID;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 本地TSDB：应答来自一个文件夹里的行情文件，格式与文件导入的原始行情相同(GBK)：
 * Level1 每行 "yyyyMMdd(交易日),合约,HH:mm:ss.SSS,最新价,开盘,今收,最高,最低,成交量,持仓量,买一价,买一量,卖一价,卖一量[,成交额]"；
 * Level2 每行 "类型;...;秒.毫秒"。含';'的行为Level2，其余为Level1。
 * 查询在调用线程里同步进行：每条记录交给 Handler，最后总是发结束记录 [合约, "1"]。
 */
public class TSDB {

    private static Log log = LogFactory.getLog(TSDB.class);

    private static final String TIME_PATTERN = "yyyyMMdd HH:mm:ss.SSS";

    private final File folder;

    private Handler handler;

    public TSDB(File folder) {
        this.folder = folder;
    }

    public boolean isConnected() {
        return folder.isDirectory();
    }

    /**
     * 心跳，本地无需发送
     */
    public void send(String message) {
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 按时间顺序发送合约在交易日 startYmd..endYmd 的全部记录(不采样)，处理完结束记录才返回
     */
    public void loadTickBySampling(MDLevel level, String contract, String period, int startYmd, int endYmd, int no) {
        TSDBQueryRequest request = new TSDBQueryRequest(ID.nextRequestId("q"), "sampling");
        request.setLevel(level);
        request.setContractCode(contract);
        request.setPeriod(period);
        request.setSamplingNo(no);
        request.setStart(StringUtil.string2date(startYmd + " 00:00:00.000", TIME_PATTERN));
        request.setEnd(StringUtil.string2date(endYmd + " 23:59:59.999", TIME_PATTERN));

        for (Tick t : read(level)) {
            if (!t.contract.equals(contract) || t.ymd < startYmd || t.ymd > endYmd) {
                continue;
            }
            ResultStatus rs = handler.processTick(request, t.record);
            if (rs == ResultStatus.STOP || rs == ResultStatus.EXCEPTION) {
                log.warn("查询中止(" + rs + "):" + request);
                break;
            }
        }
        handler.processTick(request, new String[] { contract, "1" });
    }

    /**
     * 品种每个交易日按当日最终成交量排第 topNum 的合约，按日期升序
     *
     * @param rankType 排名方式，只有 1(成交量)
     */
    public Set<QuotaTop> queryTopContracts(MDLevel level, String categoryCode, int topNum, int rankType, int startYmd,
            int endYmd) {
        Map<Integer, Map<String, Long>> vols = new TreeMap<Integer, Map<String, Long>>();
        for (Tick t : read(level)) {
            if (t.vol < 0 || t.ymd < startYmd || t.ymd > endYmd || !categoryCode.equals(categoryOf(t.contract))) {
                continue;
            }
            Map<String, Long> day = vols.get(t.ymd);
            if (day == null) {
                day = new LinkedHashMap<String, Long>();
                vols.put(t.ymd, day);
            }
            Long v = day.get(t.contract);
            day.put(t.contract, v == null ? t.vol : Math.max(v, t.vol));
        }
        Set<QuotaTop> tops = new LinkedHashSet<QuotaTop>();
        for (Map.Entry<Integer, Map<String, Long>> e : vols.entrySet()) {
            final Map<String, Long> day = e.getValue();
            List<String> conts = new ArrayList<String>(day.keySet());
            Collections.sort(conts, new Comparator<String>() {
                public int compare(String a, String b) {
                    return Long.compare(day.get(b), day.get(a));
                }
            });
            if (topNum >= 1 && topNum <= conts.size()) {
                tops.add(new QuotaTop(String.valueOf(e.getKey()), conts.get(topNum - 1)));
            }
        }
        return tops;
    }

    /**
     * 每个合约的首尾交易日
     *
     * @param flag 不使用
     */
    public List<QuotaRange> queryContractRanges(MDLevel level, boolean flag) {
        return ranges(level, false);
    }

    /**
     * 每个品种的首尾交易日
     *
     * @param flag 不使用
     */
    public List<QuotaRange> queryCategoryRanges(MDLevel level, boolean flag) {
        return ranges(level, true);
    }

    private List<QuotaRange> ranges(MDLevel level, boolean byCategory) {
        Map<String, int[]> map = new TreeMap<String, int[]>();
        for (Tick t : read(level)) {
            String key = byCategory ? categoryOf(t.contract) : t.contract;
            if (key == null) {
                continue;
            }
            int[] r = map.get(key);
            if (r == null) {
                map.put(key, new int[] { t.ymd, t.ymd });
            } else {
                r[0] = Math.min(r[0], t.ymd);
                r[1] = Math.max(r[1], t.ymd);
            }
        }
        List<QuotaRange> list = new ArrayList<QuotaRange>();
        for (Map.Entry<String, int[]> e : map.entrySet()) {
            list.add(new QuotaRange(level, e.getValue()[0], e.getValue()[1], e.getKey(), "tick", -1));
        }
        return list;
    }

    private static String categoryOf(String contract) {
        try {
            return Contract.valueOf(contract).getCategoryCode();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 读出文件夹里该级别的全部记录，按时间排序
     */
    private List<Tick> read(MDLevel level) {
        List<Tick> ticks = new ArrayList<Tick>();
        File[] files = folder.listFiles();
        if (files == null) {
            return ticks;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (!f.isFile()) {
                continue;
            }
            BufferedReader r = null;
            try {
                r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "GBK"));
                String lastContract = null;
                String line;
                while ((line = r.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("<") || (line.indexOf(';') >= 0) != (level == MDLevel.LEVEL2)) {
                        continue;
                    }
                    try {
                        Tick t = level == MDLevel.LEVEL2 ? level2(line, lastContract) : level1(line);
                        if (t != null) {
                            ticks.add(t);
                            if (line.startsWith("b;")) {
                                lastContract = t.contract;
                            }
                        }
                    } catch (RuntimeException e) {
                        log.debug("忽略行情:" + line, e);
                    }
                }
            } catch (IOException e) {
                log.warn("读取失败:" + f, e);
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        Collections.sort(ticks, new Comparator<Tick>() {
            public int compare(Tick a, Tick b) {
                return Long.compare(a.time, b.time);
            }
        });
        return ticks;
    }

    /**
     * 原始Level1行 -> TSDB记录 [合约,"0",自然时间,合约,"",最新价,开盘,今收,最高,最低,成交量,持仓量,买一价,买一量,卖一价,卖一量,成交额]
     */
    private static Tick level1(String line) {
        String[] f = line.split(",");
        if (f.length < 14) {
            return null;
        }
        String time = f[2].contains(".") ? f[2] : f[2] + ".000";
        Date date = TimeUtil.changeMarketTime(StringUtil.string2date(f[0] + " " + time, TIME_PATTERN));
        String[] rec = new String[17];
        rec[0] = f[1];
        rec[1] = "0";
        rec[2] = StringUtil.date2string(date, TIME_PATTERN);
        rec[3] = f[1];
        rec[4] = "";
        System.arraycopy(f, 3, rec, 5, 11);
        rec[16] = f.length > 14 ? f[14] : "0";
        return new Tick(f[1], Integer.parseInt(f[0]), date.getTime(), (long) Double.parseDouble(f[8]), rec);
    }

    /**
     * 原始Level2行 -> TSDB记录 [合约,"0",原始行]；c行没有合约，取前一条b行的合约
     */
    private static Tick level2(String line, String lastContract) {
        String[] s = line.split(";");
        long time = Math.round(Double.parseDouble(s[s.length - 1]) * 1000);
        String type = s[0];
        String[] items = s[1].split(",");
        String contract;
        long vol = -1;
        if ("b".equals(type) || "e".equals(type)) {
            contract = items[1];
            if ("b".equals(type)) {
                vol = (long) Double.parseDouble(items[8]);
            }
        } else if ("f".equals(type) || "g".equals(type) || "h".equals(type)) {
            contract = items[0];
        } else if ("c".equals(type) && lastContract != null) {
            contract = lastContract;
        } else {
            return null;
        }
        int ymd = TimeUtil.getMarketYmd(StringUtil.date2string(new Date(time), TIME_PATTERN));
        return new Tick(contract, ymd, time, vol, new String[] { contract, "0", line });
    }

    private static class Tick {
        final String contract;
        final int ymd;
        final long time;
        /** 累计成交量，没有为-1 */
        final long vol;
        final String[] record;

        Tick(String contract, int ymd, long time, long vol, String[] record) {
            this.contract = contract;
            this.ymd = ymd;
            this.time = time;
            this.vol = vol;
            this.record = record;
        }
    }
}
