/*
 * Shared fixtures for the quote-data tests. The helpers point the JVM-wide jdbc.url property at an
 * H2 database inside a given folder and store a cache root there. They also write raw quote text
 * as GBK files, generate synthetic Level1 tick files and load them through the file service, and
 * read query results back as strings. Set jdbc.url first, through useDatabase or tempDatabase,
 * before using the import and query helpers, and clear it afterwards.
 */
package com.lanlazo.studio.qdm;

import com.lanlazo.stp.biz.base.JdbcUtil;
import com.lanlazo.studio.qdm.file.QuotaFileServiceFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.rules.TemporaryFolder;

/**
 * 测试用：临时库、缓存根目录和原始行情文件
 */
public class QuoteData {

    /** 20140916 IF1409(成交量大，主力1) 和 IF1410 的 Level1 原始行情，最后一笔到收盘 */
    public static final String LEVEL1 = "20140916,IF1409,09:15:00.500,2400.0,2398.0,0.0,2401.0,2395.0,100,150000,2399.8,3,2400.2,5\r\n"
            + "20140916,IF1410,09:15:30.000,2410.0,2410.0,0.0,2410.0,2410.0,10,9000,2409.8,1,2410.2,1\r\n"
            + "20140916,IF1409,09:16:30.000,2402.0,2398.0,0.0,2403.0,2395.0,160,150010,2401.8,3,2402.2,5\r\n"
            + "20140916,IF1410,15:14:59.000,2412.0,2410.0,0.0,2412.0,2410.0,20,9005,2411.8,1,2412.2,1\r\n"
            + "20140916,IF1409,15:15:00.000,2405.0,2398.0,0.0,2406.0,2395.0,300,150020,2404.8,3,2405.2,5\r\n";

    /** 20130416 y1401 的 Level2 原始行情：b、c、h、b */
    public static final String LEVEL2 = b("7764.00", "12630", "1366075195.237") + "\r\n"
            + "c;7764.00,5,3,2,0,0,0,0,0,0,0,7766.00,13,1,0,0,0,0,0,0,0,0;1366075195.300\r\n"
            + "h;y1401,7761.00;1366075196.000\r\n"
            + b("7770.00", "12700", "1366075197.000") + "\r\n";

    /**
     * Builds a "b" record for y1401 in which only the latest price, volume and trailing time vary.
     * The field after the average price is 7720.00 here, not a time of day.
     */
    private static String b(String price, String vol, String time) {
        return "b;20130416,y1401,0,豆油1401," + price + ",7770.00,7702.00,2," + vol + ",976269200.00,"
                + "153826,153682,-144,nan,7830.00,8998.00,8202.00,7574.00,7888.00,7854.00,7764.00,5,00,7766.00,13,0,"
                + "7728.00,7720.00,7720.00,nan;7764.00,5,0,1,|7762.00,21,0,1,|7760.00,21,0,1,|7758.00,26,0,1,|"
                + "7756.00,36,0,1,|7766.00,13,0,3,|7768.00,5,0,3,|7770.00,2,0,3,|7772.00,5,0,3,|7774.00,30,0,3,;"
                + "0.00,0.00,0.00,0.00,0.00;" + time;
    }

    /**
     * 库放到 folder/db，缓存根目录设为 root
     */
    public static void useDatabase(File folder, String root) {
        // The property must be set before QDMLogic looks up the config. The database ends up at
        // folder/db/hedge-db.
        System.setProperty("jdbc.url", "jdbc:h2:" + folder.getAbsolutePath() + "/db/hedge-db");
        QDMLogic logic = new QDMLogic();
        // The current config is read and written back with only the root changed, so its other
        // columns keep their stored values.
        QuotaCacheConfig cfg = logic.findQuotaCacheConfig();
        cfg.setRoot(root);
        logic.updateQuotaCacheConfig(cfg);
    }

    /**
     * 临时目录，每个测试期间 jdbc.url 是其中的库 hedge-db，测试后清掉
     */
    public static TemporaryFolder tempDatabase() {
        // before() calls super.before() first, so getRoot() exists when the URL is built. after()
        // clears the property before super.after() deletes the folder.
        return new TemporaryFolder() {
            @Override
            protected void before() throws Throwable {
                super.before();
                System.setProperty("jdbc.url", "jdbc:h2:" + getRoot().getAbsolutePath() + "/hedge-db");
            }

            @Override
            protected void after() {
                System.clearProperty("jdbc.url");
                super.after();
            }
        };
    }

    public static File write(File file, String text) throws IOException {
        // Missing parent directories are created, and Files.write creates or truncates the file.
        file.getParentFile().mkdirs();
        // GBK encoding covers the Chinese contract name inside the Level2 lines.
        Files.write(file.toPath(), text.getBytes(Charset.forName("GBK")));
        return file;
    }

    /**
     * 2014-01-02 code 09:15:00 起每10秒一笔共60笔，价格从 start 起每笔加 step；写到 folder 下并导入
     */
    public static void importTicks(File folder, String code, double start, double step) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            // Prices rise linearly: tick i is start + i*step.
            double p = start + i * step;
            // Ticks come 10 s apart, six per minute. For example, i=0 gives 09:15:00, i=7 gives
            // 09:16:10 and i=59 gives 09:24:50. Volume is 100+20i, the bid is p-step and the ask
            // is p, each with size 50. Locale.US keeps '.' as the decimal separator.
            b.append(String.format(Locale.US, "20140102,%s,09:%02d:%02d.000,%.1f,%.1f,0.0,%.1f,%.1f,%d,100000,%.1f,50,%.1f,50\r\n",
                    code, 15 + i / 6, i % 6 * 10, p, start, p, start, 100 + i * 20, p - step, p));
        }
        File quotes = write(new File(folder, code + "_20140102.csv"), b.toString());
        QuotaFileServiceFactory.getQuotaFileService().load(quotes.getPath());
    }

    /**
     * 2014-01-02 IF1401 09:15 起每15秒一笔共200笔，价格按周期约12分钟的正弦波动；写到 folder 下并导入
     */
    public static void importSineTicks(File folder) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            // s counts seconds since midnight. i=0 is 33300 (09:15:00), and i=199 is
            // 33300+2985=36285 (10:04:45).
            int s = 9 * 3600 + 15 * 60 + i * 15;
            // Multiplying by 5, rounding and dividing by 5 snaps the price to a 0.2 grid. For
            // example, i=12 gives 2300+8·sin(1.5)+0.24 ≈ 2308.22, and 2308.22×5 = 11541.1 rounds
            // to 11541, giving 2308.2.
            double p = Math.round((2300 + 8 * Math.sin(i / 8.0) + i * 0.02) * 5) / 5.0;
            // The bid is 0.2 below the price and the ask equals the price. Volume grows by 10 per
            // tick from 100.
            b.append(String.format(Locale.US, "20140102,IF1401,%02d:%02d:%02d.500,%.1f,2300.0,0.0,2320.0,2280.0,%d,"
                    + "100000,%.1f,50,%.1f,50\r\n", s / 3600, s / 60 % 60, s % 60, p, 100 + i * 10, p - 0.2, p));
        }
        File quotes = write(new File(folder, "IF1401_20140102.csv"), b.toString());
        QuotaFileServiceFactory.getQuotaFileService().load(quotes.getPath());
    }

    /** 每行各列以逗号连接 */
    public static List<String> rows(Connection con, String sql) throws Exception {
        List<String> list = new ArrayList<String>();
        ResultSet rs = con.createStatement().executeQuery(sql);
        while (rs.next()) {
            StringBuilder b = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                // Columns are 1-based. A SQL NULL is appended as the text "null", while an empty
                // string leaves an empty slot between commas.
                b.append(i > 1 ? "," : "").append(rs.getString(i));
            }
            list.add(b.toString());
        }
        rs.close();
        return list;
    }

    /** 以 key 为唯一参数的查询，各行第一列 */
    public static List<String> column(String sql, String key) throws Exception {
        // Opens its own connection and closes it in finally, after the list has been filled.
        Connection con = JdbcUtil.getConnection();
        try {
            PreparedStatement ps = con.prepareStatement(sql);
            // The query must have exactly one placeholder, which key fills.
            ps.setString(1, key);
            ResultSet rs = ps.executeQuery();
            List<String> list = new ArrayList<String>();
            while (rs.next()) {
                list.add(rs.getString(1));
            }
            return list;
        } finally {
            con.close();
        }
    }
}
