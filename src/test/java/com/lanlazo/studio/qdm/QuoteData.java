package com.lanlazo.studio.qdm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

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
        System.setProperty("jdbc.url", "jdbc:h2:" + folder.getAbsolutePath() + "/db/hedge-db");
        QDMLogic logic = new QDMLogic();
        QuotaCacheConfig cfg = logic.findQuotaCacheConfig();
        cfg.setRoot(root);
        logic.updateQuotaCacheConfig(cfg);
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(Charset.forName("GBK")));
        return file;
    }
}
