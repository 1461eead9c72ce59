/*
 * Builds a StrategyTemplate from a strategy class by reflection. It requires the @Strategy
 * annotation and the BaseStrategy supertype, then copies the name, implementor class, version and
 * contract number. Finally it records one input parameter for each @In field.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.annotations.In;
import com.lanlazo.stp.annotations.Strategy;
import com.lanlazo.stp.biz.strategy.StrategyTemplate;

import java.lang.reflect.Field;

/**
 * 从策略类的注解创建策略模板。
 */
public class CustomStrategyLoader {

    /**
     * 读取类上的 @Strategy 和本类声明的 @In 域，创建模板。
     *
     * @param clazz 用户策略类
     * @return 策略模板
     * @throws IllegalArgumentException 类上没有 @Strategy 注解，或不是 BaseStrategy 的子类
     */
    public static StrategyTemplate createStrategyTemplate(Class<?> clazz) {
        Strategy strategy = clazz.getAnnotation(Strategy.class);
        if (strategy == null) {
            throw new IllegalArgumentException("策略类缺少@Strategy注解:" + clazz.getName());
        }
        if (!BaseStrategy.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException("策略类须继承BaseStrategy:" + clazz.getName());
        }
        StrategyTemplate template = new StrategyTemplate();
        // An empty annotation name falls back to the class's simple name.
        template.setName(strategy.name().length() > 0 ? strategy.name() : clazz.getSimpleName());
        template.setImplementor(clazz.getName());
        template.setVersion(strategy.version());
        template.setContractNumber(strategy.contractNumber());
        // getDeclaredFields covers only this class, so @In fields inherited from a superclass are
        // not recorded; Java gives no fixed order for the returned fields.
        for (Field field : clazz.getDeclaredFields()) {
            In in = field.getAnnotation(In.class);
            if (in == null) {
                continue;
            }
            // An empty label falls back to the field name.
            String label = in.label().length() > 0 ? in.label() : field.getName();
            template.getInputParams().put(field.getName(), new StrategyTemplate.InputParam(field.getName(), label,
                    field.getType().getName(), in.value()));
        }
        return template;
    }
}
