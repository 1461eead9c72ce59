/*
 * Reads the rates of two products from the temporary database set up by the QuoteData.tempDatabase
 * rule, using StudioMarginDao on a connection from JdbcUtil.
 */
package com.lanlazo.studio.history.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.biz.base.JdbcUtil;
import com.lanlazo.studio.history.entity.Margin;
import com.lanlazo.studio.qdm.QuoteData;

import java.sql.Connection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StudioMarginDaoTest {

    @Rule
    public TemporaryFolder tmp = QuoteData.tempDatabase();

    /**
     * 随库发布的费率：IF按成交金额收费，y按手数收费
     */
    @Test
    public void readsShippedRatesOfAProduct() throws Exception {
        Connection con = JdbcUtil.getConnection();
        // The connection is closed in finally, even when an assertion fails.
        try {
            StudioMarginDao dao = new StudioMarginDao();
            // The product is looked up by its lower-case code; rates are compared as doubles
            // within 1e-12.
            Margin m = dao.findMargin(con, "if");
            assertEquals("1", m.getChargeMethod());
            assertEquals(0.000025, m.getHandRate(), 1e-12);
            assertEquals(0.000025, m.getCloseTodayHandrate(), 1e-12);
            assertEquals(0.12, m.getMarginRate(), 1e-12);
            assertTrue(m.isTodayCharge());

            Margin y = dao.findMargin(con, "y");
            // Charge method "2" reads a fixed hand charge of 2.5 rather than a rate.
            assertEquals("2", y.getChargeMethod());
            assertEquals(2.5, y.getHandCharge(), 1e-12);
        } finally {
            con.close();
        }
    }
}
