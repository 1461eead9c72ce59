/*
 * Caches strategy templates per class name in a static concurrent map that lives for the whole
 * process.
 */
package com.lanlazo.studio.history.util;

import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.strategy.CustomStrategyLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 策略模板缓存: 以策略类名为键, 第一次取时由类生成模板并缓存; 不能加载的键返回null.
 */
public class StudioStrategyTemplateCache {

    private static Log log = LogFactory.getLog(StudioStrategyTemplateCache.class);

    private static final Map<String, StrategyTemplate> templates = new ConcurrentHashMap<String, StrategyTemplate>();

    private StudioStrategyTemplateCache() {
    }

    /**
     * 取策略模板
     * 
     * @param className 策略类名
     * @return 模板, 不能加载时为null
     */
    public static StrategyTemplate get(String className) {
        if (className == null) {
            return null;
        }
        // The lookup and the put are separate steps, so two threads that miss at once may each
        // build a template, and the later put replaces the earlier one. Failures are not stored,
        // so each later call tries loading again.
        StrategyTemplate template = templates.get(className);
        if (template == null) {
            try {
                template = CustomStrategyLoader.createStrategyTemplate(Class.forName(className));
                templates.put(className, template);
            } catch (Throwable e) {
                // Any Throwable, including class-loading errors, is logged only at debug level and
                // reported to the caller as null.
                log.debug("不能加载策略模板:" + className, e);
                return null;
            }
        }
        return template;
    }
}
