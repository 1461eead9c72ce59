package com.lanlazo.stp.biz.base;

/**
 * 数据对象的基类，保存数据库记录的主键
 */
public class CommonDto {

    /** 主键 */
    private String primaryKey;

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }
}
