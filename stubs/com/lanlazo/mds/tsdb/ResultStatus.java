// 本地替代品：代替厂商的TSDB客户端(stp-mds-client)，只含本程序用到的成员。
package com.lanlazo.mds.tsdb;

/**
 * Handler 处理一条记录的结果
 */
public enum ResultStatus {

    /** 继续发送 */
    START,

    /** 查询完成 */
    END,

    /** 用户取消 */
    STOP,

    /** 出错 */
    EXCEPTION
}
