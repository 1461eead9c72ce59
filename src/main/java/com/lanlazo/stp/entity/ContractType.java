package com.lanlazo.stp.entity;

/**
 * 合约类型, id 即配置 contract.group.type 中的整数
 */
public enum ContractType {

    /** 期货合约, 如 IF1401 */
    FUTURES(1),
    /** 主力(虚拟)合约, 如 IF主力1 */
    VIRTUAL(2);

    private final int id;

    ContractType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Looks up by the configured integer id, not by name, so it overloads the name-based
     * valueOf(String). An unknown id throws IllegalArgumentException instead of returning null.
     */
    public static ContractType valueOf(int id) {
        for (ContractType t : values()) {
            if (t.id == id) return t;
        }
        throw new IllegalArgumentException("未知合约类型:" + id);
    }
}
