/*
 * Holds a scoring expression over optimisation indicators in three forms: as entered, with
 * indicator ids replaced by display names, and with function ids replaced by Math calls for the
 * JavaScript engine. eval binds every OptIndex value read from a result object and evaluates the
 * compiled form. assertLegal checks an expression by evaluating it with every indicator set to 0.
 */
package com.lanlazo.studio.opt;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * 表达式
 *
 */
public class Exp {

    /**
     * 原始表达式
     */
    private String orgExp;

    /**
     * 带命名(中文)的表达式
     */
    private String namedExp;

    /**
     * 编译用的表达式
     */
    private String compiledExp;

    public Exp(String exp) {
        super();
        // Null or blank text is rejected. The other two forms are derived once here; for example
        // "np*2+sqrt(wr)" compiles to "np*2+Math.sqrt(wr)".
        if (exp == null || "".equals(exp.trim())) {
            throw new IllegalArgumentException();
        }
        this.orgExp = exp;
        this.namedExp = Exp.expId2Name(exp);
        this.compiledExp = Exp.replaceMathFunc(exp);
    }

    /**
     * 计算表达式值
     */
    public static Object eval(Exp exp, Object r) {
        try {
            // Builds a new engine on each call and binds the value of each OptIndex getter,
            // invoked on r, under that index's id. Any failure, including a missing engine or a
            // getter error, becomes an IllegalArgumentException.
            ScriptEngineManager sem = new ScriptEngineManager();
            ScriptEngine js = sem.getEngineByExtension("js");

            for (OptIndex index : OptIndex.orderedValues()) {
                Method m = index.getMethod();
                Object value = m.invoke(r);
                js.put(index.getId(), value);
            }
            return js.eval(exp.getCompiledExp());
        } catch (Throwable e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 带命名(中文)的表达式
     */
    public static String expId2Name(String exp) {
        if (exp == null) {
            return null;
        }
        // Ids are used as regex patterns and replaced in orderedValues order. When one id lies
        // inside another, as mr does in mrr, that order decides which replacement applies.
        for (OptIndex index : OptIndex.orderedValues()) {
            exp = exp.replaceAll(index.getId(), index.getName());
        }
        return exp;
    }

    /**
     * id表达式
     */
    public static String expName2Id(String exp) {
        if (exp == null) {
            return null;
        }
        // The reverse of expId2Name: names are the patterns, applied in the same order.
        for (OptIndex index : OptIndex.orderedValues()) {
            exp = exp.replaceAll(index.getName(), index.getId());
        }
        return exp;
    }

    /**
     * 表达式是否可以合法计算
     */
    public static boolean isLegal(String exp) {
        // Any failure in assertLegal, a null expression included, yields false.
        try {
            assertLegal(exp);
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 替换表达式中的math函数.
     */
    public static String replaceMathFunc(String exp) {
        for (Func f : Func.values()) {
            exp = exp.replaceAll(f.getId(), f.getMethodName());
        }
        return exp;
    }


    /**
     * 验证表达式
     */
    public static void assertLegal(String exp) throws Exception {
        //验证表达式是否可以运行
        if (!exp.contains("Math")) {
            // Text that already contains "Math" is taken as compiled, because replacing again
            // would turn Math.sqrt into Math.Math.sqrt.
            exp = replaceMathFunc(exp);
        }
        ScriptEngineManager sem = new ScriptEngineManager();
        ScriptEngine js = sem.getEngineByExtension("js");

        // Every indicator is bound to 0.0, so the check covers syntax and result type but not
        // values; any result other than a Double fails.
        for (OptIndex index : OptIndex.values()) {
            js.put(index.getId(), 0d);
        }
        Object rs = js.eval(exp);

        if (!(rs instanceof Double)) {
            throw new Exception("表达式返回类型不是Double:" + exp + "=" + rs);
        }

    }


    public String getOrgExp() {
        return orgExp;
    }

    public String getNamedExp() {
        return namedExp;
    }

    public String getCompiledExp() {
        return compiledExp;
    }

    @Override
    public String toString() {
        return "Exp [orgExp=" + orgExp + ", namedExp=" + namedExp + ", compiledExp=" + compiledExp
                + "]";
    }

    public static void main(String[] args) throws Exception {
        System.out.println(Arrays.toString(OptIndex.orderedValues()));

        Exp exp = new Exp("np*2+sqrt(wr)");
        System.out.println(exp);
        Exp.assertLegal("np*2+sqrt(wr)");

        // Converts ids to names and back, for example with "mr*2+mrr*100+3".
        String a = "mr*2+mrr*100+3";
        System.out.println(expId2Name(a));
        System.out.println(expName2Id(expId2Name(a)));
    }
}
