/*
 * Turns string-valued strategy inputs into typed values and writes them into a strategy object by
 * reflection. createObjectValue takes the raw string from the entry or from the template default
 * and parses it according to the field's declared type. setProperties then assigns a map of names
 * to values onto the declared fields of the strategy class.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.util.StringUtil;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

/**
 * 策略输入参数的工具：把字符串取值转换为域类型的值，并写入策略对象。
 */
public class StrategyTemplateUtil {

    /**
     * 把参数的字符串取值转换为域的类型。
     * 支持 int、double、byte、short、long、float、boolean(及其包装类)、String、Cycle、Time、Date，
     * 以及引用其他策略的 IBaseStrategy 域(按策略ID经策略管理器查找)。
     *
     * @param field 策略类中的输入域
     * @param in 模板中的参数描述，可为null；取值为null时使用其默认值
     * @param entry 参数的键和字符串取值
     * @param manager 策略管理器，仅用于 IBaseStrategy 类型的域
     * @param userId 查找引用策略时的用户，为null时只按策略ID查找
     * @return 转换后的值；取值为空时为null(String 域为原值)
     * @throws IllegalArgumentException 域类型不受支持
     * @throws NumberFormatException 数值格式错误
     */
    public static Object createObjectValue(Field field, StrategyTemplate.InputParam in, CustomStrategyParam.InEntry entry,
            StrategyManager manager, String userId) {
        // An entry value, even an empty one, takes precedence; the template default is used only
        // when the entry or its value is null.
        String value = entry == null ? null : entry.getValue();
        if (value == null && in != null) {
            value = in.getDefaultValue();
        }
        Class<?> type = field.getType();
        // String fields are returned before the blank check, so they keep empty or untrimmed text
        // and may be null.
        if (type == String.class) {
            return value;
        }
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        // Other types parse the trimmed text: " 3 " for an int field gives Integer 3, while "abc"
        // throws NumberFormatException.
        String v = value.trim();
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(v);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(v);
        } else if (type == boolean.class || type == Boolean.class) {
            // Boolean.valueOf yields true only for "true" in any letter case; any other text, such
            // as "yes", gives false.
            return Boolean.valueOf(v);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(v);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(v);
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(v);
        } else if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(v);
        } else if (type == Cycle.class) {
            return Cycle.valueOf(v);
        } else if (type == Time.class) {
            return Time.valueOf(v);
        } else if (type == Date.class) {
            return StringUtil.yyyyMMdd2date(v);
        } else if (IBaseStrategy.class.isAssignableFrom(type)) {
            // Only this branch uses manager and userId, so manager must be non-null for fields
            // that refer to other strategies.
            return userId == null ? manager.findByStrategyId(v) : manager.findByUserAndStrategyId(userId, v);
        }
        throw new IllegalArgumentException("不支持的参数类型:" + field.getName() + ".type=" + type.getName());
    }

    /**
     * 把取值写入策略对象中同名的域。
     * 域在 clazz 中查找(策略对象可能是 clazz 的代理子类)；clazz 中没有同名域的键(如"mds")被跳过，
     * 基本类型的域遇到null时保持原值。
     *
     * @param target 策略对象
     * @param clazz 声明输入域的策略类
     * @param values 域名到取值
     * @throws IllegalAccessException 无法写入域
     */
    public static void setProperties(Object target, Class<?> clazz, Map<String, Object> values)
            throws IllegalAccessException {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Field field;
            try {
                field = clazz.getDeclaredField(e.getKey());
            } catch (NoSuchFieldException ex) {
                continue;
            }
            // Field.set rejects null for a primitive field, so such keys are skipped and the field
            // keeps its current value.
            if (e.getValue() == null && field.getType().isPrimitive()) {
                continue;
            }
            // Allows private input fields to be written; a value whose type does not match the
            // field still makes set throw IllegalArgumentException.
            field.setAccessible(true);
            field.set(target, e.getValue());
        }
    }
}
