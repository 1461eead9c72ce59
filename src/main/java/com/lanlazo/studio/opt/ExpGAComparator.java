/*
 * Orders GA results by the value of an Exp and supplies the averaging and stop test that the GA
 * comparator interface asks for. Only indicators whose id appears in the expression are read from
 * each result by reflection. They are bound in one JavaScript engine held by the comparator, and
 * then the compiled expression is evaluated.
 */
package com.lanlazo.studio.opt;

import com.lanlazo.studio.opt.ga.GAComparator;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * 表达式GA比较器
 *
 */
public class ExpGAComparator implements GAComparator<Object> {

    /**
     * Shared by every evaluation of this comparator; each evaluation overwrites the bindings of
     * the same ids.
     */
    private final ScriptEngine js = new ScriptEngineManager().getEngineByExtension("js");

    private Exp exp;

    private Map<String, Method> methods = new ConcurrentHashMap<String, Method>();

    public ExpGAComparator(Exp exp) {
        this.exp = exp;
        // A substring test on the original text, so an id contained in another id's text, such as
        // mr in mrr, is bound as well.
        for (OptIndex index : OptIndex.values()) {
            if (exp.getOrgExp().contains(index.getId())) {
                methods.put(index.getId(), index.getMethod());
            }
        }
    }

    /**
     * Getter or script failures are wrapped in RuntimeException. Callers cast the result to
     * Double, so the expression must yield a Double.
     */
    private Object evalExpValue(Object currentResult) {
        try {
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
        // Orders ascending by expression value; Double.compare places NaN above every other value.
        Double currentValue = (Double) evalExpValue(current);
        Double nextValue = (Double) evalExpValue(next);
        return Double.compare(currentValue, nextValue);
    }

    /**
     * Carries the average produced by avg; compareIfExit accepts only these.
     */
    private static class AvgResult {

        private Object result;

        private AvgResult(Object result) {
            this.result = result;
        }

    }

    @Override
    public boolean compareIfExit(Object current, Object next) {
        // Both arguments must be AvgResult values from avg. The result is true when next is at
        // least 10% below current, relative to current: current 10 and next 8 give 0.2, true,
        // while next 9.5 gives 0.05, false.
        AvgResult currentR = (AvgResult) current;
        AvgResult nextR = (AvgResult) next;

        double current0 = (double) currentR.result;
        double next0 = (double) nextR.result;
        return ((current0 - next0) / current0) >= 0.1d;
    }

    @Override
    public Object avg(Object... results) {
        // The mean of the expression values over the results, or 0 when none are given, wrapped in
        // an AvgResult.
        double avg = 0d;
        if (results.length > 0) {
            double total = 0;
            for (Object r : results) {
                Object value = evalExpValue(r);
                total += (Double) value;
            }
            avg = total / results.length;
        }
        AvgResult r = new AvgResult(avg);
        return r;
    }


}
