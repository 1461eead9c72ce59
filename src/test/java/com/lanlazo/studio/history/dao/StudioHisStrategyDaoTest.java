/*
 * Checks, against a temporary database from QuoteData.tempDatabase, that findAbnormalStatusSty
 * returns each strategy's saved status together with the primary key that status got from
 * createProfitAndStatus. Two statuses for two strategies are created on one connection, which is
 * closed in finally. The helper gives every status the same status code, and uses one timestamp
 * for both its date and its market date.
 */
package com.lanlazo.studio.history.dao;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.biz.base.JdbcUtil;
import com.lanlazo.studio.history.entity.HisProfitStatus;
import com.lanlazo.studio.history.entity.HisStrategy;
import com.lanlazo.studio.history.util.TimeConvertUtil;
import com.lanlazo.studio.qdm.QuoteData;

import java.sql.Connection;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StudioHisStrategyDaoTest {

    @Rule
    public TemporaryFolder tmp = QuoteData.tempDatabase();

    /**
     * 每个策略最近一条未结束的状态带着它自己的主键被找出
     */
    @Test
    public void abnormalStatusesCarryTheirOwnKeys() throws Exception {
        Connection con = JdbcUtil.getConnection();
        try {
            StudioHisStrategyDao dao = new StudioHisStrategyDao();
            // a.getDbid() is read only after createProfitAndStatus, so the expected key is
            // whatever the dao left on the passed object.
            HisProfitStatus a = status("s1", "20150105091500000");
            dao.createProfitAndStatus(con, a);
            HisProfitStatus b = status("s2", "20150105091600000");
            dao.createProfitAndStatus(con, b);

            // The pairs are joined as strategyId|statusId in a sorted set, so the order of the
            // returned rows does not matter.
            TreeSet<String> found = new TreeSet<String>();
            for (HisProfitStatus s : dao.findAbnormalStatusSty(con)) {
                found.add(s.getStrategy().getDbid() + "|" + s.getDbid());
            }
            assertEquals(new TreeSet<String>(Arrays.asList("s1|" + a.getDbid(), "s2|" + b.getDbid())), found);
        } finally {
            con.close();
        }
    }

    private static HisProfitStatus status(String strategy, String time) {
        HisStrategy sty = new HisStrategy();
        sty.setDbid(strategy);
        HisProfitStatus s = new HisProfitStatus();
        s.setStrategy(sty);
        s.setStrategyStatus(4);
        s.setDate(TimeConvertUtil.parseOfyyyyMMddHHmmssSSS(time));
        // The market date reuses the parsed date, so both fields hold the same instant.
        s.setMarketDate(s.getDate());
        return s;
    }
}
