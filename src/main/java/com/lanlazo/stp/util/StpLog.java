/*
 * Holds two log output settings for a strategy: whether a custom output is used, and a file-name
 * suffix that starts out empty.
 */
package com.lanlazo.stp.util;

/**
 * 策略日志的输出设置
 */
public class StpLog {

    /** 日志输出是否使用自定义输出器 */
    private boolean custom;
    /** 日志文件名后缀 */
    private String fileNamePostfix = "";

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setFileNamePostfix(String fileNamePostfix) {
        this.fileNamePostfix = fileNamePostfix;
    }
}
