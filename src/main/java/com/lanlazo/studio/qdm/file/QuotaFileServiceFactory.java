/*
 * Hands out one shared QuotaFileServiceImpl that is created when the class loads, so every caller
 * gets the same instance.
 */
package com.lanlazo.studio.qdm.file;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuotaFileServiceFactory {

    private static final Log log = LogFactory.getLog(QuotaFileServiceFactory.class);

    private static final QuotaFileService instance = new QuotaFileServiceImpl();

    public static QuotaFileService getQuotaFileService() {
        return instance;
    }
}
