/*
 * Checks the Level2Builder parsers for ';'-separated Level2 records, whose first character names
 * the record type. The "b" market record and the "e" arbitrage record become MD objects. The "c",
 * "f", "g" and "h" records become specific AbstractMD subclasses that are not MD. Each test traces
 * which field of a sample record ends up in which getter.
 */
package com.lanlazo.studio.qdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.market.AbstractMD;
import com.lanlazo.stp.market.DepthMDItem;
import com.lanlazo.stp.market.Level2MDBestQuantity;
import com.lanlazo.stp.market.Level2MDDealStat;
import com.lanlazo.stp.market.Level2MDOrderStat;
import com.lanlazo.stp.market.Level2MDSettlementPrice;
import com.lanlazo.stp.market.MD;

import org.junit.Test;

public class Level2BuilderTest {

    /**
     * Tolerance for every double comparison in this class.
     */
    private static final double D = 1e-9;

    /**
     * The sections of this "b" record are: comma-separated quote fields that include "nan"
     * placeholders, then ten depth levels split by '|', then a block of zeros, then a trailing
     * time. In each depth level the fourth value is 1 on the first five levels and 3 on the last
     * five.
     */
    private static final String B = "b;20130416,y1401,0,豆油1401,7764.00,7768.00,7702.00,2,12630,976269200.00,"
            + "153826,153682,-144,nan,7830.00,8998.00,8202.00,7574.00,7888.00,7854.00,7764.00,5,00,7766.00,13,0,"
            + "7728.00,09:19:58.304,7720.00,nan;7764.00,5,0,1,|7762.00,21,0,1,|7760.00,21,0,1,|7758.00,26,0,1,|"
            + "7756.00,36,0,1,|7766.00,13,0,3,|7768.00,5,0,3,|7770.00,2,0,3,|7772.00,5,0,3,|7774.00,30,0,3,;"
            + "0.00,0.00,0.00,0.00,0.00;1366075195.237";

    @Test
    public void marketLineParsedIntoMD() {
        MD md = Level2Builder.createMarket(B);

        assertEquals("y1401", md.getContractCode());
        assertEquals(7764.0, md.getLatestPrice(), D);
        assertEquals(7768.0, md.getHigh(), D);
        assertEquals(7702.0, md.getLow(), D);
        // Counting from 0 after "b;": field 7 (value 2) is the increased volume, field 8 (12630)
        // is the volume and field 9 is the turnover.
        assertEquals(2, md.getL2MDLatestIncreasedVol());
        assertEquals(12630, md.getLatestVol());
        assertEquals(976269200.0, md.getTurnover(), D);
        // Open interest is read from field 11 (153682), not from field 10 (153826).
        assertEquals(153682, md.getOpenInt());
        assertEquals(8202.0, md.getUpperLimitPrice(), D);
        assertEquals(7574.0, md.getLowerLimitPrice(), D);
        assertEquals(7888.0, md.getPreSettlementPrice(), D);
        // Best bid comes from field 20 (7764.00), and the best ask volume comes from field 24
        // (13).
        assertEquals(7764.0, md.getBidPrice1(), D);
        assertEquals(13, md.getAskVol1());
        assertEquals(7728.0, md.getAvgLatestPrice(), D);
        // Field 27 holds a time of day. The today close is read from field 28, which comes after
        // it.
        assertEquals(7720.0, md.getTodayClosePrice(), D);

        DepthMDItem[] bids = md.getL2MDBidArray();
        DepthMDItem[] asks = md.getL2MDAskArray();
        // bids[1] is the second '|' level.
        assertEquals(7762.0, bids[1].getPrice(), D);
        assertEquals(36, bids[4].getVol());
        // asks[0] is the sixth level, so the ask side starts after the five bid levels.
        assertEquals(7766.0, asks[0].getPrice(), D);
        assertEquals(7774.0, asks[4].getPrice(), D);
        assertEquals(30, asks[4].getVol());
    }

    /** 套利行情的深度段为空时，第 0 档取买一/卖一，其余 4 档为空但不为 null */
    @Test
    public void arbitrageLineWithoutDepthUsesBidAsk1() {
        // In this "e" record the depth section is empty (";;"). Fields 10 to 13 (6.00, 10, 8.00,
        // 12) are the best bid and ask.
        MD md = Level2Builder.createArbMarket(
                "e;20130416,SP y1401&y1405,0,7.00,5.00,9.00,-20.00,40.00,100.00,-100.00,6.00,10,8.00,12;;1366075195.237");

        assertEquals("SP y1401&y1405", md.getContractCode());
        assertEquals(7.0, md.getLatestPrice(), D);
        DepthMDItem[] bids = md.getL2MDBidArray();
        DepthMDItem[] asks = md.getL2MDAskArray();
        // With no depth section, level 0 is filled from the best bid and ask fields.
        assertEquals(6.0, bids[0].getPrice(), D);
        assertEquals(10, bids[0].getVol());
        assertEquals(8.0, asks[0].getPrice(), D);
        assertEquals(12, asks[0].getVol());
        // The four remaining levels exist as zero items, so indexing them does not hit a null.
        assertEquals(0, bids[4].getVol());
        assertEquals(0.0, asks[4].getPrice(), D);
    }

    /** c/f/g/h 行是 AbstractMD 而不是 MD，合约取自行内（c 行取自传入的上一笔 b 行合约） */
    @Test
    public void otherRecordsAreAbstractMDWithContract() {
        // The "c" record carries only prices and quantities, so its contract comes from the second
        // argument.
        AbstractMD c = Level2Builder.createBestPriceOrderQuantity(
                "c;7764.00,5,3,2,0,0,0,0,0,0,0,7766.00,13,1,0,0,0,0,0,0,0,0;1366075195.237", "y1401");
        AbstractMD f = Level2Builder.createOrderStatistics("f;y1401,1200,1350,7760.50,7768.20;1366075195.237");
        AbstractMD g = Level2Builder.createSubPriceVol("g;y1401,7764.00,10,2,8,4,7762.00,1,1,1,1,7760.00,2,2,2,2,"
                + "7758.00,3,3,3,3,7756.00,4,4,4,4;1366075195.237");
        AbstractMD h = Level2Builder.createRealTimeClearPrice("h;y1401,7761.00;1366075195.237");

        // Each builder returns its own AbstractMD subclass.
        assertTrue(c instanceof Level2MDBestQuantity);
        assertTrue(f instanceof Level2MDOrderStat);
        assertTrue(g instanceof Level2MDDealStat);
        assertTrue(h instanceof Level2MDSettlementPrice);
        for (AbstractMD m : new AbstractMD[]{c, f, g, h}) {
            // None of the four is an MD, so code that takes a mixed stream has to check the type
            // before casting to MD.
            assertTrue(!(m instanceof MD));
            // For f, g and h the contract is the first field after the type marker.
            assertEquals("y1401", m.getContractCode());
            assertEquals("y1401", m.getActualContractCode());
        }
    }
}
