/*
 * Thin wrapper over a ResourceBundle that trims every value and parses it as a boolean, int, long
 * or double. Getters with a default go through getString(key, ""), so a missing key becomes empty
 * text and then the default.
 */
package com.lanlazo.stp.util;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 配置文件读取: 从classpath根目录读取 &lt;baseName&gt;.properties.
 * 无默认值的getter在键不存在时抛出MissingResourceException; 带默认值的getter在键不存在、为空或无法解析时返回默认值.
 */
public class PropertyUtil {

    private final ResourceBundle bundle;

    private PropertyUtil(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * @param baseName 不含扩展名的配置文件名
     * @throws MissingResourceException 配置文件不存在
     */
    public static PropertyUtil getInstance(String baseName) {
        // ResourceBundle.getBundle also considers the default locale, so a locale-specific file
        // with the same base name is chosen over the plain one when it exists.
        return new PropertyUtil(ResourceBundle.getBundle(baseName));
    }

    public Enumeration<String> getKeys() {
        return bundle.getKeys();
    }

    public String getString(String key) {
        return bundle.getString(key).trim();
    }

    public String getString(String key, String def) {
        if (!bundle.containsKey(key)) return def;
        return getString(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public boolean getBoolean(String key, boolean def) {
        String v = getString(key, "");
        // Any non-empty text other than "true" (ignoring case) gives false, not the default.
        return v.length() == 0 ? def : Boolean.parseBoolean(v);
    }

    public int getInt(String key) {
        return Integer.parseInt(getString(key));
    }

    public int getInt(String key, int def) {
        try {
            // A missing key gives "" and parseInt throws, so a missing or unparsable value such as
            // "12a" falls back to def.
            return Integer.parseInt(getString(key, ""));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long getLong(String key) {
        return Long.parseLong(getString(key));
    }

    public double getDouble(String key) {
        return Double.parseDouble(getString(key));
    }
}
