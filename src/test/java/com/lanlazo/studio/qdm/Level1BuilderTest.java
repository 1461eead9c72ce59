/*
 * Checks that Level1Builder.createLevel1Market parses one comma-separated cached Level1 line into
 * an MD. The line starts with a millisecond time and the contract code, followed by prices,
 * volume, open interest and the best bid and ask. An optional run of four more depth levels may
 * follow.
 */
package com.lanlazo.studio.qdm;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.market.DepthMDItem;
import com.lanlazo.stp.market.MD;

import org.junit.Test;

public class Level1BuilderTest {

    /**
     * Tolerance for every double comparison in this class.
     */
    private static final double D = 1e-9;

    /** 13 个字段的短行：没有深度字段，深度数组仍为 5 档，第 0 档即买一/卖一 */
    @Test
    public void shortLineGivesFiveDepthLevelsFromBidAsk1() {
        MD md = Level1Builder.createLevel1Market(
                "1307409300500,IF1106,2983.40,2984.40,0.00,2984.40,2981.40,142,31527,2983.40,7,2983.60,6");

        assertEquals("IF1106", md.getContractCode());
        // The actual contract code comes out equal to the code read from the line.
        assertEquals("IF1106", md.getActualContractCode());
        assertEquals(2983.4, md.getLatestPrice(), D);
        assertEquals(2984.4, md.getOpen(), D);
        assertEquals(2984.4, md.getHigh(), D);
        assertEquals(2981.4, md.getLow(), D);
        assertEquals(142, md.getLatestVol());
        assertEquals(31527, md.getOpenInt());

        DepthMDItem[] bids = md.getL2MDBidArray();
        DepthMDItem[] asks = md.getL2MDAskArray();
        // The depth arrays always have 5 levels, even when the line carries only the best bid and
        // ask.
        assertEquals(5, bids.length);
        assertEquals(5, asks.length);
        assertEquals(2983.4, bids[0].getPrice(), D);
        assertEquals(7, bids[0].getVol());
        assertEquals(2983.6, asks[0].getPrice(), D);
        assertEquals(6, asks[0].getVol());
        // Unfilled levels are present as items with zero price and zero volume, not as nulls.
        assertEquals(0, bids[4].getVol());
        assertEquals(0.0, asks[4].getPrice(), D);
    }

    /** 29 个字段：[13..28] 为第 2~5 档（买价、买量、卖价、卖量） */
    @Test
    public void depthLineFillsLevelsTwoToFive() {
        // The 29-field line is the same 13 fields followed by four groups of bid price, bid
        // volume, ask price and ask volume.
        MD md = Level1Builder.createLevel1Market("1372641240000,IF1308,2163.20,0.00,0.00,0.00,0.00,0,2674,"
                + "2158.00,1,2165.00,1,2155.60,1,2168.40,1,2155.00,2,2169.80,2,2152.20,2,2172.00,1,2151.60,3,2173.00,2");

        DepthMDItem[] bids = md.getL2MDBidArray();
        DepthMDItem[] asks = md.getL2MDAskArray();
        // Level 0 still comes from the best bid and ask fields (2158.00 and 2165.00). Level 1
        // comes from the first extra group, for example bid 2155.60 and ask 2168.40.
        assertEquals(2158.0, bids[0].getPrice(), D);
        assertEquals(2165.0, asks[0].getPrice(), D);
        assertEquals(2155.6, bids[1].getPrice(), D);
        assertEquals(2168.4, asks[1].getPrice(), D);
        assertEquals(2151.6, bids[4].getPrice(), D);
        assertEquals(3, bids[4].getVol());
        assertEquals(2173.0, asks[4].getPrice(), D);
        assertEquals(2, asks[4].getVol());
    }
}
