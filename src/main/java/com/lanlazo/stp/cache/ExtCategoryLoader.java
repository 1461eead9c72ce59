package com.lanlazo.stp.cache;

import com.lanlazo.stp.entity.Category;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 加载扩展品种: 类路径下的 category_ext.csv(格式同 categories.csv),
 * 补充或覆盖内置品种. 须在解析这些品种的合约之前调用.
 */
public class ExtCategoryLoader {

    private static Log log = LogFactory.getLog(ExtCategoryLoader.class);

    public static final String RESOURCE = "category_ext.csv";

    private ExtCategoryLoader() {
    }

    public static void load() {
        int n = Category.load(RESOURCE);
        if (n > 0) log.info("扩展品种" + n + "个:" + RESOURCE);
    }
}
