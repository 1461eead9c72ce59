/*
 * Copies field values between objects by reflection, walking the source's class chain and writing
 * each eligible declared field into the destination.
 */
package com.lanlazo.stp.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 反射工具
 */
public final class ClassUtil {

    private ClassUtil() {
    }

    /**
     * 把src的字段值(含私有字段)复制到dest: 遍历src的类层次, 复制dest也属于的那些类中声明的非静态字段.
     * 跳过CGLIB生成的字段(CGLIB$...), 以免覆盖代理对象的回调.
     */
    public static void copyProperties(Object dest, Object src) {
        for (Class<?> c = src.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            // Copying an OrderRelevant into a plain Order skips OrderRelevant's own fields, since
            // the Order is not an OrderRelevant, and copies only the fields declared in Order.
            if (!c.isInstance(dest)) continue;
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.getName().startsWith("CGLIB$")) continue;
                try {
                    f.setAccessible(true);
                    f.set(dest, f.get(src));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("复制字段失败:" + f, e);
                }
            }
        }
    }
}
