/*
 * Holds one strategy parameter row of his_strategyparam. Fields are set only through the
 * constructors and have no setters, so an instance does not change after it is built.
 */
package com.lanlazo.studio.history.entity;

/**
 * 策略参数(his_strategyparam的一行)
 */
public class HisParam {
    private String changeId;// 参数变更批次
    private String key;// 参数键
    private String label;// 参数名称
    private String value;// 参数值
    private String type;// 参数类型
    private int sequence;// 顺序
    private String pmclass;// 参数类别, 如输入参数"in"

    /**
     * Short form for callers that know only the key, label and value: type and pmclass become null
     * and sequence becomes 0.
     */
    public HisParam(String changeId, String key, String label, String value) {
        this(changeId, key, label, value, null, 0, null);
    }

    public HisParam(String changeId, String key, String label, String value, String type, int sequence,
            String pmclass) {
        this.changeId = changeId;
        this.key = key;
        this.label = label;
        this.value = value;
        this.type = type;
        this.sequence = sequence;
        this.pmclass = pmclass;
    }

    public String getChangeId() {
        return changeId;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public int getSequence() {
        return sequence;
    }

    public String getPmclass() {
        return pmclass;
    }

}
