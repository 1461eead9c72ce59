package com.lanlazo.example;

import com.lanlazo.stp.biz.ReportBuffer;
import com.lanlazo.stp.biz.ReportEntity;
import com.lanlazo.studio.history.dispatcher.StudioHistoryDispatcher;

/**
 * 扮演实盘平台: 把每种报告消息放入ReportBuffer, 再启动StudioHistoryDispatcher,
 * 消息被写入jdbc.properties所指数据库的his_*表(runType为real).
 * <pre>
 * java -cp "target/classes:target/lib/*" com.lanlazo.example.LiveHistoryDispatch
 * </pre>
 */
public class LiveHistoryDispatch {

    public static void main(String[] args) throws Exception {
        String id = "demo1";
        // 500: 策略定义(XML), 附加参数: 所有者[, 策略类名]
        ReportBuffer.put(new ReportEntity("<?xml version=\"1.0\" encoding=\"UTF-8\"?><strategy><head/><body><data>"
                + "<id>" + id + "</id><name>均线</name><version>1.0</version><autoControl>true</autoControl>"
                + "<contracts><contract type=\"future\" category=\"IF\" value=\"IF1506\">"
                + "<ts><t id=\"ctp1\"/></ts><ms><m id=\"md1\"/></ms></contract></contracts>"
                + "<definition><implementor>demo.MaCross</implementor>"
                + "<params><param key=\"len\" label=\"周期\">20</param></params></definition>"
                + "</data></body></strategy>", "trader1"));
        // 其余为"|"分隔, 第0段为功能号(或处理器注释中的标签, 如orderDealDetail), 第1段为策略ID
        // 5001: 状态|平仓盈亏|localId|行情时间
        ReportBuffer.put(new ReportEntity("5001|" + id + "|4|0||20150105091500000"));
        // 5005: 第一个行情, 第3段为行情时间
        ReportBuffer.put(new ReportEntity("5005|" + id + "|IF1506|20150105091500500"));
        // 521: 报单 localId,报单号,合约,买卖,开平,状态,价格,报单量,-,成交量,报单时间,-,-,资金账号,
        //      行情时间,投保,报单类型,报单属性,止损价,申报标志,报单类别,子策略
        ReportBuffer.put(new ReportEntity("521|" + id + "|L1,,IF1506,0,0,3,3500.2,2,0,0,20150105091501000,,,acc1,"
                + "20150105091501000,1,1,0,0,0,0,g1"));
        // 525: 委托状态 localId,报单号,状态
        ReportBuffer.put(new ReportEntity("525|" + id + "|L1,OS1,a"));
        // 526: 成交 localId,成交号,合约,,,成交价,成交量,时间,报单号; 附加参数: 行情时间
        ReportBuffer.put(new ReportEntity("526|" + id + "|L1,D1,IF1506,,,3500.2,1,20150105091502000,OS1",
                "20150105091502000"));
        // 527: 撤单 localId,已成交量,撤单量,时间
        ReportBuffer.put(new ReportEntity("527|" + id + "|L1,1,1,20150105091503000"));
        ReportBuffer.put(new ReportEntity("521|" + id + "|L2,,IF1506,1,1,3,3490,1,0,0,20150105091504000,,,acc1,"
                + "20150105091504000,1,1,0,0,0,0,g1"));
        // 528: 拒绝报单 localId,错误号,错误信息
        ReportBuffer.put(new ReportEntity("528|" + id + "|L2,31,资金不足"));

        StudioHistoryDispatcher.start();
        Thread.sleep(3000); // 处理线程不会自行结束
        System.exit(0);
    }
}
