/*
 * Serializable holder for one counter position record, with no fields of its own.
 */
package com.lanlazo.stp.trader;

import java.io.Serializable;

/**
 * 柜台持仓记录（模拟交易中不提供持仓查询）。
 */
public class Pos implements Serializable {

    private static final long serialVersionUID = 1L;
}
