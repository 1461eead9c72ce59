package com.lanlazo.stp.biz;

/**
 * 实盘平台推送的一条报告消息：以"|"分隔、功能号在前的消息体，以及附加参数。
 */
public class ReportEntity {

    private final String msg;
    private final String[] extraArgs;

    public ReportEntity(String msg, String... extraArgs) {
        this.msg = msg;
        this.extraArgs = extraArgs == null ? new String[0] : extraArgs;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * @return 附加参数，不为null
     */
    public String[] getExtraArgs() {
        return extraArgs;
    }
}
