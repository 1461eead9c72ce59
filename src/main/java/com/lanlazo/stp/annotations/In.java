package com.lanlazo.stp.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在策略的输入参数域上。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface In {

    /**
     * 参数的显示名称
     */
    String label() default "";

    /**
     * 参数的默认值(字符串形式)，未给出取值时使用
     */
    String value() default "";
}
