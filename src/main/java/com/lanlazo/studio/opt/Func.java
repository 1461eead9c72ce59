/*
 * Lists the functions an expression may use. Each has the id typed in expressions, a display name,
 * and the Math method that replaces the id when Exp compiles the expression.
 */
package com.lanlazo.studio.opt;

/**
 * 函数
 *
 */
public enum Func {
    ABS("abs", "绝对值", "Math.abs"), MAX("max", "最大值", "Math.max"), MIN("min", "最小值",
            "Math.min"), POW("pow", "幂", "Math.pow"), SQRT("sqrt", "平方根", "Math.sqrt");


    private Func(String id, String name, String methodName) {
        this.id = id;
        this.name = name;
        this.methodName = methodName;
    }

    /**
     * 函数编码
     */
    private String id;

    /**
     * 函数名
     */
    private String name;

    /**
     * Math中的方法名
     */
    private String methodName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static Func valueOfId(String id) {
        // Case-insensitive lookup by id; null when nothing matches, a null id included.
        for (Func f : values()) {
            if (f.getId().equalsIgnoreCase(id)) {
                return f;
            }
        }
        return null;
    }

    public static Func valueOfName(String name) {
        // Case-insensitive lookup by display name, with null when nothing matches.
        for (Func f : values()) {
            if (f.getName().equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }

    /**
     * @return the methodName
     */
    public String getMethodName() {
        return methodName;
    }


    @Override
    public String toString() {
        // For example, SQRT prints as "sqrt(平方根)".
        return id + "(" + name + ")";
    }


}
