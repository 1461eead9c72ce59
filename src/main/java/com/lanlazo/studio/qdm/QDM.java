/*
 * Groups static helpers for the quote cache: locating the cache directory for a mode, converting
 * quote timestamps, reading the time of Level1 and Level2 lines, splitting a contract into type,
 * exchange and category, and calendar arithmetic over yyyyMMdd integers. Trading days rest on
 * holiday, which treats weekends and HolidayCache entries as non-trading. nextTradingDay,
 * preTradingDay and mergeTradingDay step through dates with tomorrow and yesterday and skip those
 * days. The only shared field, a QDMLogic, supplies the cache configuration.
 */
package com.lanlazo.studio.qdm;

import com.lanlazo.stp.cache.HolidayCache;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.trader.TraderUtil;
import com.lanlazo.stp.util.StringUtil;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class QDM {

    public static final String TICK = "tick";

    /**
     * 统一换行
     */
    public static final String LINE_SEP = "\r\n";

    private static final QDMLogic logic = new QDMLogic();

    @Deprecated
    private static QuotaCacheSum createSum(int startYmd, int endYmd) {
        QuotaCacheSum sum = new QuotaCacheSum();
        sum.setStartYmd(startYmd);
        sum.setEndYmd(endYmd);

        return sum;
    }

    private QDM() {
    }

    public static String getQuotaCacheRoot(CacheMode mode) {
        if (mode == null) throw new NullPointerException();

        QuotaCacheConfig config = logic.findQuotaCacheConfig();
        if (config == null) throw new RuntimeException("未找到文件缓存配置目录");

        File root = new File(config.getRoot());
        // The path is the root's absolute path plus "/" plus the mode name in lower case. For
        // example, a mode printing as "TICK" under /data gives /data/tick.
        String path = root.getAbsolutePath() + "/" + mode.toString().toLowerCase();

        // 只创建缓存根目录，模式子目录不在此创建
        if (!root.exists()) {
            if (!root.mkdirs()) {
                throw new RuntimeException("Quota Data Warehouse could not created:" + root.getAbsolutePath());
            }
        }

        return path;
    }

    /**
     * Returns epoch seconds and milliseconds as "seconds.mmm". The %03d padding keeps three
     * fraction digits, so 5007 ms becomes "5.007", not "5.7".
     */
    public static String createQuotaTime(String quotaTime) {
        //20121221211917621
        Date d = StringUtil.yyyyMMddHHmmssSSS2date(quotaTime);
        long time = d.getTime();

        long s = time / 1000;// 秒
        long p = time % 1000;// 零碎

        return s + "." + String.format("%03d", p);
    }

    @SuppressWarnings("deprecation")
    public static int[] createYmdArray(Date start, Date end) {
        if (start == null || end == null) throw new IllegalArgumentException();

        int[] part = new int[2];

        part[0] = Integer.parseInt(StringUtil.date2yyyyMMdd(start));
        part[1] = Integer.parseInt(StringUtil.date2yyyyMMdd(end));

        return part;
    }

    public static Date createDateByLevel1(String line) {
        StringTokenizer token = new StringTokenizer(line, ",");

        // Only the first comma field is read, taken as epoch milliseconds. A non-numeric field
        // throws NumberFormatException.
        String secondsStr = token.nextToken();

        long date = Long.valueOf(secondsStr);//最新时间

        return new Date(date);
    }

    public static Date createDateByLevel2(String line) {
        return createDateByLevel2Arr(StringUtil.split(line, ";"));
    }

    public static Date createDateByLevel2Arr(List<String> sections) {

        String lastValue = sections.get(sections.size() - 1);

        // The last section holds epoch seconds with a fraction, and truncating seconds×1000 gives
        // milliseconds. For example, "1380240000.5" becomes 1380240000500.
        double time = Double.parseDouble(lastValue) * 1000;//秒

        return new Timestamp((long) time);
    }

    public static Object[] getTypeExchangeCategoryOfContract(String asset) {
        if (asset.contains("efp"))
            throw new IllegalArgumentException("错误品种编号:" + asset);

        Object type = null, exchange = null, category = null;
        String[] categoryArr = null;

        // Each child contract adds its category code in order, while the exchange ends up being
        // the last child's. Categories are joined with "&", so children in categories a and b give
        // "a&b".
        if (TraderUtil.isEac(asset)) {
            type = ContType.EAC;

            String[] arr = TraderUtil.getEacChildren(asset);
            categoryArr = new String[arr.length];

            for (int i = 0; i < arr.length; i++) {
                Contract contact = Contract.valueOf(arr[i]);

                exchange = contact.getCategory().getExchange().getCode();

                categoryArr[i] = contact.getCategory().getCode();
            }
        } else {
            type = ContType.CONT;

            Contract contact = Contract.valueOf(asset);
            exchange = contact.getCategory().getExchange().getCode();

            categoryArr = new String[]{contact.getCategory().getCode()};
        }

        category = StringUtil.join(categoryArr, "&");

        // The result holds type, exchange, and then the category string twice.
        return new Object[]{type, exchange, category, category};
    }

    public static List<? extends QuotaCacheSum> mergeTradingDay(List<? extends QuotaCacheSum> sums) {

        // Null or empty input is returned unchanged. Otherwise the first loop finds the overall
        // span from the earliest start to the latest end.
        if (sums == null || sums.isEmpty()) return sums;

        List<QuotaCacheSum> newSums = new ArrayList<QuotaCacheSum>();

        QuotaCacheSum newSum = null, oldSum = sums.get(0);

        int min = oldSum.getStartYmd(),
                max = oldSum.getEndYmd();

        for (int i = 1; i < sums.size(); i++) {
            QuotaCacheSum sum = sums.get(i);

            min = Math.min(min, sum.getStartYmd());
            max = Math.max(max, sum.getEndYmd());
        }

        // Each date in the span is visited. A holiday is skipped without ending a run, a covered
        // day starts or extends the run, and an uncovered trading day closes it. Assuming no
        // cached holidays, 20130923–20130924 plus 20130926–20130927 give two runs, because
        // Wednesday 20130925 is uncovered. Friday 20130927 plus Monday 20130930 give one run,
        // 20130927–20130930, because the weekend is skipped.
        for (int ymd = min; ymd <= max; ymd = tomorrow(ymd)) {
            if (holiday(ymd)) continue;

            boolean has = false;
            for (QuotaCacheSum sum : sums) {
                if (ymd >= sum.getStartYmd() && ymd <= sum.getEndYmd()) {
                    has = true;
                    break;
                }
            }

            if (has == false) {
                newSum = null;
                continue;
            }

            if (newSum == null) {
                // Every run is a clone of the first input, stamped with the current time.
                newSum = oldSum.clone();
                newSum.setLastModifyTime(new java.util.Date());

                newSum.setStartYmd(ymd);
                newSum.setEndYmd(ymd);

                newSums.add(newSum);

                continue;
            }

            newSum.setEndYmd(ymd);
        }

        return newSums;
    }

    public static int nextTradingDay(int ymd) {
        // Searching stops after 99991231, at which point it throws IllegalArgumentException
        // carrying the input.
        for (int next = QDM.tomorrow(ymd); next <= 99991231; next = tomorrow(next)) {
            if (!holiday(next)) return next;
        }

        throw new IllegalArgumentException(ymd + "");
    }

    public static int preTradingDay(int ymd) {
        // Searching stops below 19700101, at which point it throws IllegalArgumentException
        // carrying the input.
        for (int next = QDM.yesterday(ymd); next >= 19700101; next = yesterday(next)) {
            if (!holiday(next)) return next;
        }

        throw new IllegalArgumentException(ymd + "");
    }

    public static int tomorrow(int ymd) {
        // ymd must be an eight-digit yyyyMMdd. The digits are cut by position and the month is
        // made zero-based for Calendar. Calendar.add rolls over month and year, so 20131231 gives
        // 20140101.
        int year = Integer.parseInt((ymd + "").substring(0, 4));
        int month = Integer.parseInt((ymd + "").substring(4, 6)) - 1;
        int date = Integer.parseInt((ymd + "").substring(6, 8));

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, date);
        calendar.add(Calendar.DATE, 1);

        return Integer.parseInt(StringUtil.date2string(calendar.getTime(), "yyyyMMdd"));
    }

    public static int yesterday(int ymd) {
        int year = Integer.parseInt((ymd + "").substring(0, 4));
        int month = Integer.parseInt((ymd + "").substring(4, 6)) - 1;
        int date = Integer.parseInt((ymd + "").substring(6, 8));

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, date);
        // Rolls back across month ends, so 20130301 gives 20130228.
        calendar.add(Calendar.DATE, -1);

        return Integer.parseInt(StringUtil.date2string(calendar.getTime(), "yyyyMMdd"));
    }

    public static boolean holiday(int ymd) {
        // Cached holidays are checked first, and only then weekends by weekday.
        if (HolidayCache.holidays().containsKey(ymd)) return true;

        int year = Integer.parseInt((ymd + "").substring(0, 4));
        int month = Integer.parseInt((ymd + "").substring(4, 6)) - 1;
        int date = Integer.parseInt((ymd + "").substring(6, 8));

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
    }

    /**
     * 是否法定假日
     */
    public static boolean lawHoliday(int ymd) {

        // Unlike holiday, this ignores weekends.
        return HolidayCache.holidays().containsKey(ymd);
    }

    public static long getTradeTimeBetween(String asset, Date start, Date end) {
        return 0;
    }

    public static void main(String[] args) {
        // Prints the trading day two steps after 20130927 and the one two steps before 20131008.
        System.out.println(QDM.nextTradingDay(QDM.nextTradingDay(20130927)));

        System.out.println(QDM.preTradingDay(QDM.preTradingDay(20131008)));
    }
}
