/*
 * Enumerates the three optimisation algorithms, each with a short lowercase id and a display name,
 * and resolves a constant from either string; toString renders id(name).
 */
package com.lanlazo.studio.opt;

/**
 * 优化算法
 *
 */
public enum OptAlg {
    EXH("exh", "穷举法"),
    GA("ga", "遗传算法"),
    PSO("pso", "粒子群算法");

    private String id;
    private String name;

    OptAlg(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Matching ignores case, so "GA" and "ga" both give GA; an unknown or null id returns null
     * rather than throwing.
     */
    public static OptAlg valueOfId(String id) {
        for (OptAlg optAlg : OptAlg.values()) {
            if (optAlg.getId().equalsIgnoreCase(id)) {
                return optAlg;
            }
        }
        return null;
    }

    public static OptAlg valueOfName(String name) {
        for (OptAlg optAlg : OptAlg.values()) {
            if (optAlg.getName().equalsIgnoreCase(name)) {
                return optAlg;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return id + "(" + name + ")";
    }
}
