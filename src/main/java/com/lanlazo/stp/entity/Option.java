package com.lanlazo.stp.entity;

/**
 * 期权合约(交易接口查询期权时返回, 仿真中没有期权)
 */
public class Option {
}
