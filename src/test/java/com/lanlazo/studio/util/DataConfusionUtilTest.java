/*
 * Round-trips quote records through DataConfusionUtil encryption and the builders' parsing,
 * checking that every price and volume comes back unchanged. The Level1 case encrypts a split
 * record, rebuilds a cache line from chosen fields and parses it with Level1Builder. The Level2
 * case encrypts a whole snapshot string, parses it with Level2Builder, then decrypts the resulting
 * MD.
 */
package com.lanlazo.studio.util;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.market.MD;
import com.lanlazo.studio.qdm.Level1Builder;
import com.lanlazo.studio.qdm.Level2Builder;

import java.util.Arrays;

import org.junit.Test;

/**
 * TSDB 行情入缓存时加密(DataConfusionUtil), 读出时由 Level1Builder/Level2Builder 解析并解密:
 * 依赖 StringUtil 的拆分/拼接/宽松数值解析 与 MathUtil.round 的精度.
 */
public class DataConfusionUtilTest {

    /** TF 最小变动 0.005: 加密时的舍入至少要保留3位小数, 解密才能还原 */
    @Test
    public void level1TsdbLineRoundTripsBondPrices() {
        // [2]时间 [3]合约 [5]最新 [6]开盘 [7]结算 [8]最高 [9]最低 [10]成交量 [11]持仓 [12]买一 [13]买量 [14]卖一 [15]卖量 [16]成交额
        String[] raw = "x,0,20140521 09:15:00.500,TF1406,x,96.335,96.250,0.000,96.400,96.205,1200,3400,96.330,12,96.340,9,150000000"
                .split(",");
        // encryptMarket works on the array it is passed (its return value is unused here), so it
        // gets a copy and raw keeps the plain values.
        String[] fields = raw.clone();
        DataConfusionUtil.encryptMarket(fields);
        // 与 TSDBLevel1QuotaImporter.getWhatToWrite 写入缓存的列相同: 时间,合约,[5..16]
        String line = "1400634900500," + fields[3] + "," + String.join(",", Arrays.copyOfRange(fields, 5, 17));

        MD md = Level1Builder.createLevel1TsdbMarket(line);

        // A 1e-9 tolerance means any loss at the third decimal fails, for example 96.335 coming
        // back as 96.33 or 96.34.
        assertEquals(96.335, md.getLatestPrice(), 1e-9);
        assertEquals(96.25, md.getOpen(), 1e-9);
        assertEquals(96.4, md.getHigh(), 1e-9);
        assertEquals(96.205, md.getLow(), 1e-9);
        assertEquals(96.33, md.getBidPrice1(), 1e-9);
        assertEquals(96.34, md.getAskPrice1(), 1e-9);
        assertEquals(1200, md.getLatestVol());
        assertEquals(3400, md.getOpenInt());
        assertEquals(12, md.getBidVol1());
        assertEquals(9, md.getAskVol1());
    }

    /** Level2 快照含 "nan" 与 "00" 字段, 深度价格链式加密后须逐档还原 */
    @Test
    public void level2TsdbLineWithNanRoundTripsDepth() {
        String l2 = "b;20130416,y1401,0,豆油1401,7764.00,7768.00,7702.00,2,12630,976269200.00,153826,153682,-144,"
                + "nan,7830.00,8998.00,8202.00,7574.00,7888.00,7854.00,7764.00,5,00,7766.00,13,0,7728.00,09:19:58.304,7720.00,nan;"
                + "7764.00,5,0,1,|7762.00,21,0,1,|7760.00,21,0,1,|7758.00,26,0,1,|7756.00,36,0,1,"
                + "|7766.00,13,0,3,|7768.00,5,0,3,|7770.00,2,0,3,|7772.00,5,0,3,|7774.00,30,0,3,;"
                + "0.00,0.00,0.00,0.00,0.00;1366075195.237";

        // Decryption acts on the parsed MD, so parsing must come first; the builder sees only the
        // encrypted snapshot.
        MD md = Level2Builder.createMarket(DataConfusionUtil.encryptLevel2Market(l2));
        DataConfusionUtil.decryptLevel2Market(md);

        assertEquals(7764.0, md.getLatestPrice(), 1e-6);
        assertEquals(153682, md.getOpenInt());
        assertEquals(12630, md.getLatestVol());
        assertEquals(2, md.getL2MDLatestIncreasedVol());
        double[] bids = {7764, 7762, 7760, 7758, 7756};
        double[] asks = {7766, 7768, 7770, 7772, 7774};
        int[] bidVols = {5, 21, 21, 26, 36};
        int[] askVols = {13, 5, 2, 5, 30};
        for (int i = 0; i < 5; i++) {
            // Depth prices are compared exactly (delta 0.0), level by level from index 0, so one
            // wrongly restored link in the chain fails at that level.
            assertEquals(bids[i], md.getL2MDBidArray()[i].getPrice(), 0.0);
            assertEquals(asks[i], md.getL2MDAskArray()[i].getPrice(), 0.0);
            assertEquals(bidVols[i], md.getL2MDBidArray()[i].getVol());
            assertEquals(askVols[i], md.getL2MDAskArray()[i].getVol());
        }
    }
}
