package com.lanlazo.stp;

import java.io.Serializable;

/**
 * 交易端缓存的账户登录参数(见 Trader.getCacheAccounts())。
 */
public class AccountArg implements Serializable {

    private static final long serialVersionUID = 1L;
}
