package com.lanlazo.stp.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在用户策略类上，声明策略模板的名称、版本和所需合约数。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Strategy {

    /**
     * 策略名称，为空时取类的简单名
     */
    String name() default "";

    /**
     * 版本号
     */
    String version() default "1.0";

    /**
     * 策略至少需要的合约数
     */
    int contractNumber() default 1;
}
