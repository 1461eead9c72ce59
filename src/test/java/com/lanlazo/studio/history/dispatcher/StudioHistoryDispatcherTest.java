/*
 * Queues one strategy XML and a series of pipe-separated messages into ReportBuffer, then starts
 * StudioHistoryDispatcher and polls the database until the last message is stored. It then checks
 * each his_* table. All messages are put before start, and the last one, an order error for L2, is
 * the row the loop waits for.
 */
package com.lanlazo.studio.history.dispatcher;

import static com.lanlazo.studio.qdm.QuoteData.column;
import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.biz.ReportBuffer;
import com.lanlazo.stp.biz.ReportEntity;
import com.lanlazo.studio.history.util.IdGenerator;
import com.lanlazo.studio.qdm.QuoteData;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 实盘平台放入ReportBuffer的每种消息经StudioHistoryDispatcher写入his_*表(runType为real)
 */
public class StudioHistoryDispatcherTest {

    @Rule
    public TemporaryFolder tmp = QuoteData.tempDatabase();

    @Test
    public void eachKindOfMessageIsStored() throws Exception {
        // A generated id keeps this strategy's rows apart from other runs.
        String id = "sty" + IdGenerator.nextId();
        // 策略定义(XML), 附加参数为所有者
        ReportBuffer.put(new ReportEntity("<?xml version=\"1.0\" encoding=\"UTF-8\"?><strategy><head/><body><data>"
                + "<strategyType>90</strategyType><id>" + id + "</id><name>均线</name><version>1.0</version>"
                + "<autoControl>true</autoControl><contracts><contract type=\"future\" category=\"IF\" value=\"IF1506\">"
                + "<ts><t id=\"ctp1\"/></ts><ms><m id=\"md1\"/></ms></contract></contracts><definition>"
                + "<implementor>demo.MaCross</implementor><params><param key=\"len\" label=\"周期\">20</param></params>"
                + "</definition></data></body></strategy>", "trader1"));
        // 第0段是功能号或处理器注释中的文字标签
        ReportBuffer.put(new ReportEntity("5001|" + id + "|4|12.5||20150105091500000|"));
        // This time, 20150105091500500, becomes marketstarttime on the strategy row.
        ReportBuffer.put(new ReportEntity("5005|" + id + "|IF1506|20150105091500500"));
        // Local order L1: price 3500.2, 2 lots, account acc1, group g1; his_order later shows
        // bidorask 0 and openorclose 0.
        ReportBuffer.put(new ReportEntity("521|" + id + "|L1,,IF1506,0,0,3,3500.2,2,0,0,20150105091501000,,,acc1,"
                + "20150105091501000,1,1,0,0,0,0,g1,"));
        // The status message links L1 to declaration OS1 with status a, so L1's declarationnum
        // becomes OS1.
        ReportBuffer.put(new ReportEntity("orderStatus|" + id + "|L1,OS1,a"));
        // Deal D1 fills 1 lot of OS1 at 3500.2; the second argument ends up as marketdealtime.
        ReportBuffer.put(new ReportEntity("526|" + id + "|L1,D1,IF1506,,,3500.2,1,20150105091502000,OS1",
                "20150105091502000"));
        // The cancel for L1 records 1 dealt and 1 undealt at 09:15:03.
        ReportBuffer.put(new ReportEntity("cancelOrder|" + id + "|L1,1,1,20150105091503000"));
        // L2 gets no status message, so its declarationnum stays L2 in his_order.
        ReportBuffer.put(new ReportEntity("521|" + id + "|L2,,IF1506,1,1,3,3490,1,0,0,20150105091504000,,,acc1,"
                + "20150105091504000,1,1,0,0,0,0,g1"));
        // The error for L2 stores errorid 31, and L2's order status shows z.
        ReportBuffer.put(new ReportEntity("528|" + id + "|L2,31,资金不足"));
        // Started only after every message is queued.
        StudioHistoryDispatcher.start();

        String key = null;
        String orders = " where orderkey in (select orderkey from his_order where strategybasickey=?)";
        // Polls up to 200 times at 100 ms each, about 20 seconds. While the strategy row is
        // absent, key is null and the count matches nothing, so the loop keeps waiting.
        for (int i = 0; i < 200; i++) { // 最后一条(拒绝报单)入库时全部处理完
            List<String> keys = column("select strategybasickey from his_strategybasic where strategyid=?", id);
            key = keys.isEmpty() ? null : keys.get(0);
            if (!rows("select count(*) from his_ordererror" + orders, key).equals("[0]")) {
                break;
            }
            Thread.sleep(100);
        }
        assertEquals("[90|均线|trader1|demo.MaCross|real|20150105091500500]",
                rows("select strategytype||'|'||name||'|'||owner||'|'||classname||'|'||runType||'|'||marketstarttime"
                        + " from his_strategybasic where strategybasickey=?", key));
        assertEquals("[IF1506|ctp1|md1]",
                rows("select contractcode||'|'||accountid||'|'||sourcename from his_strategycontract where strategybasickey=?", key));
        assertEquals("[周期|20|in]",
                rows("select label||'|'||value||'|'||class from his_strategyparam where pmkey='len' and strategybasickey=?", key));
        // Status 4, close profit 12.5 and the change time come from the 5001 message.
        assertEquals("[4|12.5|20150105091500000]",
                rows("select strategystatus||'|'||closeprofit||'|'||marketchangetime from his_statusprofit where strategybasickey=?", key));
        // L1 ends with status 5, 2 declared and 1 dealt; L2 ends with status z, 1 declared and 0
        // dealt.
        assertEquals("[L1|OS1|IF1506|0|0|3500.2|5|2|1|acc1|g1, L2|L2|IF1506|1|1|3490.0|z|1|0|acc1|g1]",
                rows("select localnum||'|'||declarationnum||'|'||contract||'|'||bidorask||'|'||openorclose||'|'||declarationprice"
                        + "||'|'||status||'|'||declarationhandnum||'|'||dealhandnum||'|'||cusacctid||'|'||groupName"
                        + " from his_order where strategybasickey=? order by orderkey", key));
        assertEquals("[OS1|a]", rows("select declarationnum||'|'||declarationstatus from his_orderstatus" + orders, key));
        assertEquals("[D1|IF1506|0|3500.2|1|20150105091502000|20150105091502000|OS1|acc1]",
                rows("select dealcode||'|'||constract||'|'||bidorask||'|'||dealprice||'|'||dealnum||'|'||dealtime"
                        + "||'|'||marketdealtime||'|'||declarationnum||'|'||accountid from his_orderdeal where strategybasickey=?", key));
        assertEquals("[1|1|20150105091503000]",
                rows("select dealnum||'|'||undealnum||'|'||canceltime from his_ordercancel" + orders, key));
        assertEquals("[31|资金不足]", rows("select errorid||'|'||errormsg from his_ordererror" + orders, key));
    }

    /**
     * Renders the first column of the rows, as in "[0]".
     */
    private static String rows(String sql, String key) throws Exception {
        return column(sql, key).toString();
    }
}
