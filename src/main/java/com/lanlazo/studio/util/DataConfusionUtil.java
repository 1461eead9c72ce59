/*
 * Reversibly scrambles market-data quotes so the stored numbers no longer read as real prices and
 * volumes. The encode methods rewrite a split quote record or a ';'-separated level-2 string,
 * replacing values with running sums of neighbouring values plus the static keys. The decode
 * methods work on a populated MD and subtract in the reverse order. Both directions share priceKey
 * and volKey, and each decoder assumes the chain order of its matching encoder.
 */
package com.lanlazo.studio.util;

import com.lanlazo.stp.market.DepthMDItem;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.util.MathUtil;
import com.lanlazo.stp.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class DataConfusionUtil {
    /**
     * Offsets added at the end of each price and volume chain. They are static and not final, and
     * data decodes correctly only with the values that encoded it.
     */
    private static double priceKey = 123.45;
    private static int volKey = 12345;

    /**
     * Rewrites slots 5 to 15 in place. Prices become the decimal string of their raw double bits,
     * and volumes are doubled by a left shift, so a volume of 2^30 or more wraps. Every value is
     * read before any write because the writes put each value back in the slot it came from. The
     * array needs at least 16 elements.
     */
    public static void encryptMarket1(String[] mdFields) {
        int idx = 5;
        long latestPricel = Double.doubleToLongBits(StringUtil.string2double(mdFields[idx++]));
        long opend = Double.doubleToLongBits(StringUtil.string2double(mdFields[idx++]));
        long lotPrice = Double.doubleToLongBits(StringUtil.string2double(mdFields[idx++]));
        long hiPrice = Double.doubleToLongBits(StringUtil.string2double(mdFields[idx++]));
        long loPrice = Double.doubleToLongBits(StringUtil.string2double(mdFields[idx++]));
        long bidPrice1l = Double.doubleToLongBits(StringUtil.string2double(mdFields[12]));
        long askPrice1l = Double.doubleToLongBits(StringUtil.string2double(mdFields[14]));
        int bidVol1i = StringUtil.string2int(mdFields[10]) << 1;
        int askVol1i = StringUtil.string2int(mdFields[11]) << 1;
        int bidVol2i = StringUtil.string2int(mdFields[13]) << 1;
        int askVol2i = StringUtil.string2int(mdFields[15]) << 1;
        idx = 5;
        mdFields[idx++] = String.valueOf(latestPricel);
        mdFields[idx++] = String.valueOf(opend);
        mdFields[idx++] = String.valueOf(lotPrice);
        mdFields[idx++] = String.valueOf(hiPrice);
        mdFields[idx++] = String.valueOf(loPrice);

        mdFields[idx++] = String.valueOf(bidVol1i);
        mdFields[idx++] = String.valueOf(askVol1i);
        mdFields[idx++] = String.valueOf(bidPrice1l);
        mdFields[idx++] = String.valueOf(bidVol2i);
        mdFields[idx++] = String.valueOf(askPrice1l);
        mdFields[idx++] = String.valueOf(askVol2i);
    }

    /**
     * Each price slot keeps its own value plus the next price in the chain, and the last slot adds
     * priceKey. All seven are read before slot 5 is overwritten, since later sums need the
     * originals. With bid 7764 and ask 7766, slot 12 holds 15530 and slot 14 holds the rounded
     * 7766 + 123.45.
     */
    public static void encryptMarket(String[] mdFields) {
        double latestPrice = StringUtil.string2double(mdFields[5]);
        double open = StringUtil.string2double(mdFields[6]);
        double todayClosePrice = StringUtil.string2double(mdFields[7]);
        double high = StringUtil.string2double(mdFields[8]);
        double low = StringUtil.string2double(mdFields[9]);
        double bidPrice1 = StringUtil.string2double(mdFields[12]);
        double askPrice1 = StringUtil.string2double(mdFields[14]);

        mdFields[5] = MathUtil.round(latestPrice + open) + "";
        mdFields[6] = MathUtil.round(open + todayClosePrice) + "";
        mdFields[7] = MathUtil.round(todayClosePrice + high) + "";
        mdFields[8] = MathUtil.round(high + low) + "";
        mdFields[9] = MathUtil.round(low + bidPrice1) + "";
        mdFields[12] = MathUtil.round(bidPrice1 + askPrice1) + "";
        mdFields[14] = MathUtil.round(askPrice1 + priceKey) + "";

        // Volumes chain the same way without rounding: 10 = v10 + v11, 11 = v11 + v13, 13 = v13 +
        // v15, 15 = v15 + volKey.
        int bidVol1 = StringUtil.string2int(mdFields[10]);
        int askVol1 = StringUtil.string2int(mdFields[11]);
        int bidVol2 = StringUtil.string2int(mdFields[13]);
        int askVol2 = StringUtil.string2int(mdFields[15]);

        mdFields[10] = (bidVol1 + askVol1) + "";
        mdFields[11] = (askVol1 + bidVol2) + "";
        mdFields[13] = (bidVol2 + askVol2) + "";
        mdFields[15] = (askVol2 + volKey) + "";
    }

    /**
     * Expects at least three ';' parts: a head, a comma-separated trade snapshot and a
     * '|'-separated depth snapshot; any later parts pass through. In the trade part, item 4 adds
     * priceKey and item 11 adds volKey. Item 7 then adds the new item 11, and item 8 adds the new
     * item 7, so each stored volume builds on the previous stored one. On main's sample, 153682
     * becomes 166027, 2 becomes 166029 and 12630 becomes 178659.
     */
    public static String encryptLevel2Market(String l2MD) {
        // Carries the running price and volume sums across depth levels, starting from the keys.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("priceKey", priceKey);
        map.put("volKey", volKey);

        String[] splitMds = l2MD.split(";");
        String head = splitMds[0];
        String tradeSnap = splitMds[1];
        if (tradeSnap.length() != 0) {
            String[] tradeSnapItems = tradeSnap.split(",");
            double latestPrice = StringUtil.string2double(tradeSnapItems[4]);
            double lPriceTmp = MathUtil.round(latestPrice + priceKey);
            tradeSnapItems[4] = lPriceTmp + "";
            int latestVol = StringUtil.string2int(tradeSnapItems[11]);
            latestVol += volKey;
            tradeSnapItems[11] = latestVol + "";
            int bidVol1 = StringUtil.string2int(tradeSnapItems[7]);
            bidVol1 = latestVol + bidVol1;
            tradeSnapItems[7] = bidVol1 + "";
            int askVol1 = StringUtil.string2int(tradeSnapItems[8]);
            askVol1 = bidVol1 + askVol1;
            tradeSnapItems[8] = askVol1 + "";
            tradeSnap = StringUtil.join(tradeSnapItems, ",");
        }

        String depthSnap = splitMds[2];
        String[] mixedDepthSnapItems = new String[10];
        if (depthSnap.length() != 0) {
            String[] depthSnapLevels = depthSnap.split("\\|");
            // Levels become cumulative: each stores the key plus the sum of all levels so far,
            // with price and volume kept apart and left unrounded. On the sample, price 7764
            // becomes 7887.45, and volumes 5 then 21 become 12350 and 12371. More than ten levels
            // overflows the ten-slot array.
            for (int i = 0; i < depthSnapLevels.length; i++) {
                String[] depthSnapLevelItems = depthSnapLevels[i].split(",");
                double price = StringUtil.string2double(depthSnapLevelItems[0]);
                double priceTmp = (Double) map.get("priceKey") + price;
                depthSnapLevelItems[0] = priceTmp + "";
                map.put("priceKey", priceTmp);

                int vol = StringUtil.string2int(depthSnapLevelItems[1]);
                int volTmp = (Integer) map.get("volKey") + vol;
                depthSnapLevelItems[1] = volTmp + "";
                map.put("volKey", volTmp);

                // split drops each level's trailing empty field, so the trailing comma is put
                // back.
                mixedDepthSnapItems[i] = StringUtil.join(depthSnapLevelItems, ",") + ",";
            }
        } else {
            mixedDepthSnapItems = depthSnap.split("\\|");
        }

        String mixedDepthSnap = StringUtil.join(mixedDepthSnapItems, "|");

        splitMds[0] = head;
        splitMds[1] = tradeSnap;
        splitMds[2] = mixedDepthSnap;
        return StringUtil.join(splitMds, ";");
    }

    /**
     * Decodes from the end of the chain. The ask loses the key, then each earlier field subtracts
     * the value just decoded, read through its getter rather than from the saved local, so the
     * setter order is fixed. A stored ask of 7889.45 gives 7766, and a stored bid of 15530 then
     * gives 15530 - 7766 = 7764.
     */
    public static void decryptMarket(MD md) {
        double latestPrice = md.getLatestPrice();
        double open = md.getOpen();
        double todayClosePrice = md.getTodayClosePrice();
        double high = md.getHigh();
        double low = md.getLow();
        int latestVol = md.getLatestVol();
        int openInt = md.getOpenInt();
        double bidPrice1 = md.getBidPrice1();
        int bidVol1 = md.getBidVol1();
        double askPrice1 = md.getAskPrice1();
        int askVol1 = md.getAskVol1();

        md.setAskPrice1(MathUtil.round(askPrice1 - priceKey));
        md.setBidPrice1(MathUtil.round(bidPrice1 - md.getAskPrice1()));
        md.setLow(MathUtil.round(low - md.getBidPrice1()));
        md.setHigh(MathUtil.round(high - md.getLow()));
        md.setTodayClosePrice(MathUtil.round(todayClosePrice - md.getHigh()));
        md.setOpen(MathUtil.round(open - md.getTodayClosePrice()));
        md.setLatestPrice(MathUtil.round(latestPrice - md.getOpen()));

        md.setAskVol1(askVol1 - volKey);
        md.setBidVol1(bidVol1 - md.getAskVol1());
        md.setOpenInt(openInt - md.getBidVol1());
        md.setLatestVol(latestVol - md.getOpenInt());

        // Mirrors the decoded top of book into slot 0 of both depth arrays.
        md.getL2MDBidArray()[0].setPrice(md.getBidPrice1());
        md.getL2MDBidArray()[0].setVol(md.getBidVol1());
        md.getL2MDAskArray()[0].setPrice(md.getAskPrice1());
        md.getL2MDAskArray()[0].setVol(md.getAskVol1());
    }

    /**
     * Each stored trade value here was built on the previous stored value. Every step therefore
     * subtracts the encoded neighbour, saved in a local before any setter runs; on the sample,
     * 166029 - 166027 gives back 2. The price is not rounded after removing priceKey.
     */
    public static void decryptLevel2Market(MD md) {
        int vol = md.getOpenInt();
        int latestIncreasedVol = md.getL2MDLatestIncreasedVol();
        int volNoCancel = md.getLatestVol();

        md.setLatestPrice(md.getLatestPrice() - priceKey);
        md.setOpenInt(vol - volKey);
        md.setL2MDLatestIncreasedVol(latestIncreasedVol - vol);
        md.setLatestVol(volNoCancel - latestIncreasedVol);

        // All twenty depth values are read first because each level is the difference of two
        // cumulative values. The chain runs bid 1 to bid 5, then ask 1 to ask 5: bid 1 loses the
        // keys and ask 1 subtracts bid 5. Both arrays need five elements; volumes 12371 and 12350
        // give 21.
        DepthMDItem[] l2AskMds = md.getL2MDAskArray();
        DepthMDItem[] l2BidMds = md.getL2MDBidArray();

        double ask1Price = l2AskMds[0].getPrice();
        int ask1Vol = l2AskMds[0].getVol();
        double ask2Price = l2AskMds[1].getPrice();
        int ask2Vol = l2AskMds[1].getVol();
        double ask3Price = l2AskMds[2].getPrice();
        int ask3Vol = l2AskMds[2].getVol();
        double ask4Price = l2AskMds[3].getPrice();
        int ask4Vol = l2AskMds[3].getVol();
        double ask5Price = l2AskMds[4].getPrice();
        int ask5Vol = l2AskMds[4].getVol();

        double bid1Price = l2BidMds[0].getPrice();
        int bid1Vol = l2BidMds[0].getVol();
        double bid2Price = l2BidMds[1].getPrice();
        int bid2Vol = l2BidMds[1].getVol();
        double bid3Price = l2BidMds[2].getPrice();
        int bid3Vol = l2BidMds[2].getVol();
        double bid4Price = l2BidMds[3].getPrice();
        int bid4Vol = l2BidMds[3].getVol();
        double bid5Price = l2BidMds[4].getPrice();
        int bid5Vol = l2BidMds[4].getVol();


        l2AskMds[4].setPrice(MathUtil.round(ask5Price - ask4Price));
        l2AskMds[4].setVol(ask5Vol - ask4Vol);
        l2AskMds[3].setPrice(MathUtil.round(ask4Price - ask3Price));
        l2AskMds[3].setVol(ask4Vol - ask3Vol);
        l2AskMds[2].setPrice(MathUtil.round(ask3Price - ask2Price));
        l2AskMds[2].setVol(ask3Vol - ask2Vol);
        l2AskMds[1].setPrice(MathUtil.round(ask2Price - ask1Price));
        l2AskMds[1].setVol(ask2Vol - ask1Vol);
        l2AskMds[0].setPrice(MathUtil.round(ask1Price - bid5Price));
        l2AskMds[0].setVol(ask1Vol - bid5Vol);
        md.setAskPrice1(l2AskMds[0].getPrice());
        md.setAskVol1(l2AskMds[0].getVol());
        md.setL2MDAskArray(l2AskMds);

        l2BidMds[4].setPrice(MathUtil.round(bid5Price - bid4Price));
        l2BidMds[4].setVol(bid5Vol - bid4Vol);
        l2BidMds[3].setPrice(MathUtil.round(bid4Price - bid3Price));
        l2BidMds[3].setVol(bid4Vol - bid3Vol);
        l2BidMds[2].setPrice(MathUtil.round(bid3Price - bid2Price));
        l2BidMds[2].setVol(bid3Vol - bid2Vol);
        l2BidMds[1].setPrice(MathUtil.round(bid2Price - bid1Price));
        l2BidMds[1].setVol(bid2Vol - bid1Vol);
        l2BidMds[0].setPrice(MathUtil.round(bid1Price - priceKey));
        l2BidMds[0].setVol(bid1Vol - volKey);
        md.setBidPrice1(l2BidMds[0].getPrice());
        md.setBidVol1(l2BidMds[0].getVol());
        md.setL2MDBidArray(l2BidMds);
    }

    /**
     * l2MD1 holds the sample record with the trade and depth values that encryptLevel2Market's
     * sums yield for l2MD.
     */
    public static void main(String[] args) {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("priceKey", priceKey);
        map.put("volKey", volKey);

        String l2MD = "b;20130416,y1401,0,豆油1401,7764.00,7768.00,7702.00,2,12630,976269200.00,153826,153682,-144," +
                "nan,7830.00,8998.00,8202.00,7574.00,7888.00,7854.00,7764.00," +
                "5,00,7766.00,13,0,7728.00,09:19:58.304,7720.00,nan;" +//end of market data
                "7764.00,5,0,1,|7762.00,21,0,1,|7760.00,21,0,1" +
                ",|7758.00,26,0,1,|7756.00,36,0,1,|7766" +
                ".00,13,0,3,|7768.00,5,0,3,|7770.00,2,0,3,|7772.00,5,0,3," +
                "|7774.00,30,0,3,;" +//end of depth snap
                "0.00,0.00,0.00,0.00,0.00;1366075195.237";
        String l2MD1 = "b;20130416,y1401,0,豆油1401,7887.45,7768.00,7702.00,166029,178659,976269200.00,153826,166027," +
                "-144,nan,7830.00,8998.00,8202.00,7574.00,7888.00,7854.00,7764.00,5," +
                "00,7766.00,13,0,7728.00,09:19:58.304,7720.00," +
                "nan;7887.45,12350,0,1,|15649.45,12371,0,1,|23409.45,12392,0,1,|31167.45,12418,0,1,|38923.45,12454," +
                "0,1,|46689.45,12467,0,3,|54457.45,12472,0,3,|62227.45,12474,0,3,|69999.45,12479,0,3," +
                "|77773.45,12509,0,3,;" +
                "0.00,0.00,0.00,0.00,0.00;1366075195.237";
        String encryptedL2MD = DataConfusionUtil.encryptLevel2Market(l2MD);

        String s = "";
    }
}
