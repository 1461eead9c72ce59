package com.lanlazo.studio.history.entity;

/**
 * Shared codes for commands, strategy types, strategy states and order states. The int codes are
 * compared by value. The string codes must be compared with equals.
 */
public class HisConstants {

    //推送指令
    public static final String PARAM_IN = "in";

    /**
     * These are two-character separators. Splitting on the single "|" or "," also cuts inside
     * them, so split on these first.
     */
    public static final String CMD_SEP_EXT1 = "|~";
    public static final String CMD_SEP_EXT2 = ",~";
    /**
     * When passed to String.split these are regular expressions. There "|" alone matches the empty
     * string, so it must be quoted.
     */
    public static final String SPLIT_VERTICAL = "|";
    public static final String SPLIT_COMMA = ",";
    /**
     * The type codes are not consecutive, so they cannot be used as array indexes or ordinals.
     */
    public static final int SP = 2;//套利
    public static final int BUTTERFLY = 3;//蝶式
    public static final int EAC = 5;//条件单
    public static final int EXCHANGE = 31;//虚拟
    public static final int EATL = 21;//移动止损
    public static final int CUSTOM = 90;//定制
    public static final int PORTFOLIO = 91;//定制组合
    //策略状态定义
    public static final int STRATEGY_STATUS_READY = 1; //exe
    /**
     * Value 2 is also the default status of a new HisStrategy. Values 3 and 8 to 14 are not
     * defined here.
     */
    public static final int STRATEGY_STATUS_CREATED = 2; //exe created in EXE
    public static final int STRATEGY_STATUS_STARTED = 4; //druing run
    public static final int STRATEGY_STATUS_DELETED = 5; //deleted by mcs
    public static final int STRATEGY_STATUS_PAUSED = 6; //paused by mcs
    public static final int STRATEGY_STATUS_PAUSING = 7; //exe paused by mcs
    public static final int STRATEGY_STATUS_KILLED = 15; //killed
    //各状态编号
    public static final String ORDER_STATUS_ALLDEAL = "0";        //全部成交
    public static final String ORDER_STATUS_DEAL_INLINE = "1";    //部分成交（队列中）
    public static final String ORDER_STATUS_DEAL_NOTINLINE = "2"; //部分成交(未在队中)
    public static final String ORDER_STATUS_UNDEAL_INLINE = "3";  //未成交(队列中)
    public static final String ORDER_STATUS_UNDEAL_NOT_INLINE = "4";//未成交(未在队中)

    public static final String ORDER_STATUS_CANCLEORDER = "5";    //已撤销的
    /**
     * These codes are letters rather than digits, so parsing a status as a number fails on them.
     */
    public static final String ORDER_STATUS_NOTKNOW = "a";        //报单失败
    public static final String ORDER_STATUS_NOTSPARK = "b";       //待触发的条件单
    public static final String ORDER_STATUS_AREADYSPARK = "c";    //已触发的条件单

    public static final String ORDER_STATUS_ERROR = "z";          //报单错误

}
