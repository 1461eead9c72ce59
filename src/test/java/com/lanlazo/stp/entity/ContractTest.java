/*
 * Checks how contract codes are parsed. A code is split into contract type, exchange and category,
 * and an unknown category raises CategoryNotFoundException. A main-contract code is recognised as
 * virtual, with its rank and category. Each contract's last trading day is computed under its
 * exchange's rule.
 */
package com.lanlazo.stp.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.exception.CategoryNotFoundException;
import com.lanlazo.studio.qdm.ContType;
import com.lanlazo.studio.qdm.QDM;

import org.junit.Test;

/**
 * 合约代码解析: 行情导入按合约取交易所和品种(QDM.getTypeExchangeCategoryOfContract)
 */
public class ContractTest {

    @Test
    public void importerTakesExchangeAndCategoryFromCode() {
        // The result array is type, exchange, category, then category again; for every code here,
        // both category slots hold the same value.
        assertArrayEquals(new Object[]{ContType.CONT, "CFFEX", "IF", "IF"}, QDM.getTypeExchangeCategoryOfContract("IF1401"));
        assertArrayEquals(new Object[]{ContType.CONT, "SHFE", "rb", "rb"}, QDM.getTypeExchangeCategoryOfContract("rb1405"));
        assertArrayEquals(new Object[]{ContType.CONT, "DCE", "y", "y"}, QDM.getTypeExchangeCategoryOfContract("y1405"));
        // This CZCE code has only three digits after the letters, and it still parses to category
        // CF.
        assertArrayEquals(new Object[]{ContType.CONT, "CZCE", "CF", "CF"}, QDM.getTypeExchangeCategoryOfContract("CF301"));
    }

    /** 未定义的品种: 导入时该行被跳过(FileQuotaImporter 捕获 CategoryNotFoundException) */
    @Test(expected = CategoryNotFoundException.class)
    public void unknownCategoryIsReported() {
        // The return value is discarded; only the thrown exception matters.
        QDM.getTypeExchangeCategoryOfContract("zz1405");
    }

    /** 主力合约代码与 CloseCache/QuotaCacheDetailFileDao 的键 品种+"主力"+名次 一致 */
    @Test
    public void mainContractCodeIsVirtual() {
        // The code is the category, then 主力, then the rank 1; the category is IF.
        Contract main = Contract.valueOf("IF主力1");
        assertTrue(main.isVirtual());
        assertEquals(1, main.getTopNum());
        assertEquals("IF", main.getCategoryCode());
        assertFalse(Contract.valueOf("IF1401").isVirtual());
    }

    /** TSDB 重新加载判断用到的最后交易日: 股指第三个周五, 国债第二个周五, 遇假日顺延 */
    @Test
    public void lastTradingDayFollowsExchangeRule() {
        // May 2013 begins on a Wednesday, so its Fridays are the 3rd, 10th and 17th, and the third
        // one is 20130517.
        assertEquals(20130517, Contract.valueOf("IF1305").getLastTradingDay());
        // December 2013 begins on a Sunday, so its Fridays are the 6th and 13th, and the second
        // one is 20131213.
        assertEquals(20131213, Contract.valueOf("TF1312").getLastTradingDay());
        // Commodity contracts follow their own exchange rules; the expected days for rb and y both
        // fall in the delivery month.
        assertEquals(20141015, Contract.valueOf("rb1410").getLastTradingDay());
        assertEquals(20141021, Contract.valueOf("y1410").getLastTradingDay());
    }
}
