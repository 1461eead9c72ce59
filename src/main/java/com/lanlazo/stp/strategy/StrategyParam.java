/*
 * Abstract base for strategy run settings: a mutable ID, a name and an auto-resume flag, plus a
 * contract configuration that each subclass supplies and must not return as null.
 */
package com.lanlazo.stp.strategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 策略运行参数：标识、名称、是否由系统自动恢复，以及合约配置。
 */
public abstract class StrategyParam {

    private String id;
    private String name;
    private boolean autoResumeBySystem;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return 是否由系统自动控制(恢复)策略
     */
    public boolean isAutoResumeBySystem() {
        return autoResumeBySystem;
    }

    public void setAutoResumeBySystem(boolean autoResumeBySystem) {
        this.autoResumeBySystem = autoResumeBySystem;
    }

    /**
     * @return 合约配置，不为null
     */
    public abstract ContractConfig getContractConfig();

    /**
     * @return 合约配置中全部合约代码，按添加顺序
     */
    public List<String> getContractCodes() {
        // Builds a new list on every call by joining each group's codes in group order. For
        // example, groups [a, b] and [c] give [a, b, c], and a code that appears in two groups
        // appears twice.
        List<String> codes = new ArrayList<String>();
        for (ContractGroup group : getContractConfig().getContractGroups()) {
            codes.addAll(group.getAllContractCodes());
        }
        return codes;
    }
}
