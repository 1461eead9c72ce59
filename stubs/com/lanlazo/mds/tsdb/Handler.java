// 本地替代品：代替厂商的TSDB客户端(stp-mds-client)，只含本程序用到的成员。
package com.lanlazo.mds.tsdb;

/**
 * TSDB 每收到一条记录调用一次。ticks[1]为"1"的记录是查询结束记录。
 */
public interface Handler {

    /**
     * @return START 继续；END 查询完成；STOP 用户取消；EXCEPTION 出错
     */
    ResultStatus processTick(TSDBQueryRequest request, String[] ticks);
}
