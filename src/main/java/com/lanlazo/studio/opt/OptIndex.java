/*
 * Builds once, at class load, the result indices the optimiser can work with, from the IndexConfig
 * entries returned for TradeResult, skipping entries whose variable name is blank. Each entry
 * keeps the variable name as id, a display name and the Method from the configuration. values()
 * keeps the order IndexConfig returns; orderedValues() puts the longest id first. The lookups by
 * id or name scan the first array.
 */
package com.lanlazo.studio.opt;

import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.trading.hedge.result.entity.TradeResult;
import com.lanlazo.trading.hedge.result.ui.IndexConfig;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class OptIndex {

    private static final OptIndex[] values;//按配置顺序排列的值
    private static final OptIndex[] orderedValues;//按变量名称长度降序与字母升序的顺序排列
    /**
     * Longer ids sort first and equal lengths fall back to alphabetical order, so ids ab, abc and
     * b come out as abc, ab, b; two equal ids compare as 0, and the TreeSet then keeps only the
     * first one added.
     */
    private static final Comparator<OptIndex> varNameComparator = new Comparator<OptIndex>() {
        @Override
        public int compare(OptIndex optIndex1, OptIndex optIndex2) {
            int ret = new Integer(optIndex2.id.length()).compareTo(optIndex1.id.length());
            if (ret == 0) {
                return optIndex1.id.compareTo(optIndex2.id);
            }
            return ret;
        }
    };

    private String id;//变量名称
    private String name;//名称
    private Method method;

    static {
        IndexConfig[] indexConfigs = IndexConfig.valuesOfBySequence(TradeResult.class);
        Map<String, OptIndex> map = new LinkedHashMap<String,OptIndex>();
        Set<OptIndex> set = new TreeSet<OptIndex>(varNameComparator);//按变量名称的长度(降序)排序
        for(IndexConfig indexConfig : indexConfigs){
            if (!StringUtil.isBlank(indexConfig.getVar())) {
                // A literal "(%)" is stripped from the display name, so a name ending in (%) is
                // stored, and matched by valueOfName, without that suffix.
                OptIndex optIndex = new OptIndex(indexConfig.getVar(),indexConfig.getName().replaceAll("\\(%\\)", ""),indexConfig.getMethod());
                map.put(indexConfig.getVar(),optIndex);
                set.add(optIndex);
            }
        }
        values = map.values().toArray(new OptIndex[0]);
        orderedValues = set.toArray(new OptIndex[0]);
    }

    private OptIndex(String id, String name, Method method) {
        this.id = id;
        this.name = name;
        this.method = method;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Method getMethod(){
        return method;
    }

    public static OptIndex valueOfId(String id) {
        for (OptIndex index : values()) {
            if (index.getId().equalsIgnoreCase(id)) {
                return index;
            }
        }
        return null;
    }

    public static OptIndex valueOfName(String name) {
        for (OptIndex index : values()) {
            if (index.getName().equalsIgnoreCase(name)) {
                return index;
            }
        }
        return null;
    }

    public static OptIndex[] values() {
        // Returns the static array itself, not a copy.
        return values;
    }

    public static OptIndex[] orderedValues() {
        return orderedValues;
    }

    @Override
    public String toString() {
        return id + "(" + name + ")";
    }
}
