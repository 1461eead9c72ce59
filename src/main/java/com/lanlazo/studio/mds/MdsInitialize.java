/*
 * Holds the two arguments for one MDS.initialize call. Both are set once in the constructor and
 * only read afterwards; the map is kept as passed, not copied.
 */
package com.lanlazo.studio.mds;

import java.util.Map;

/**
 * MDS.initialize 的两个参数
 */
public class MdsInitialize {

    private Object objs;

    private Map topContractMap;

    public MdsInitialize(Object objs, Map topContractMap) {
        this.objs = objs;
        this.topContractMap = topContractMap;
    }

    public Object getObjs() {
        return objs;
    }

    public Map getTopContractMap() {
        return topContractMap;
    }
}
