/*
 * Orders PSO results by the value of an Exp. Indicators whose id appears in the expression are
 * read from each result by reflection and bound in the comparator's own JavaScript engine, and
 * then the compiled expression is evaluated. Only compare is supported; compareIfExit and avg
 * always throw.
 */
package com.lanlazo.studio.opt;

import com.lanlazo.studio.opt.pso.PSOComparator;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * 表达式PSO比较器
 *
 */
public class ExpPSOComparator implements PSOComparator<Object> {

    /**
     * Shared by every evaluation; each call overwrites the bindings of the same ids.
     */
    private final ScriptEngine js = new ScriptEngineManager().getEngineByExtension("js");

    private Exp exp;

    private Map<String, Method> methods = new ConcurrentHashMap<String, Method>();

    public ExpPSOComparator(Exp exp) {
        this.exp = exp;
        for (OptIndex index : OptIndex.values()) {
            // A substring test, so an id contained in another id's text is bound as well.
            if (exp.getOrgExp().contains(index.getId())) {
                methods.put(index.getId(), index.getMethod());
            }
        }
    }

    private Object evalExpValue(Object currentResult) {
        try {
            // Getter and script failures are rethrown as RuntimeException.
            for (Map.Entry<String, Method> entry : methods.entrySet()) {
                Object value = entry.getValue().invoke(currentResult);
                js.put(entry.getKey(), value);
            }
            return js.eval(exp.getCompiledExp());
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int compare(Object current, Object next) {

        // Orders ascending by value; an expression yielding anything but a Double fails the cast.
        Double currentValue = (Double) evalExpValue(current);
        Double nextValue = (Double) evalExpValue(next);

        return Double.compare(currentValue, nextValue);
    }

    @Override
    public boolean compareIfExit(Object current, Object next) {
        throw new RuntimeException("不支持的调用");
    }

    @Override
    public Object avg(Object... results) {
        throw new RuntimeException("不支持的调用");
    }


}
