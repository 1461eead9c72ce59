package com.lanlazo.stp;

/**
 * 平台公共常量。
 */
public final class STPC {

    /**
     * 文件读写使用的字符集
     */
    public static final String CHARSET_UTF8 = "UTF-8";

    private STPC() {
    }
}
