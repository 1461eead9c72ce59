/*
 * Command-line entry point. It gets the quota file service from its factory and, for each path
 * argument in order, loads the file unless the service reports it as already loaded.
 */
package com.lanlazo.studio.qdm;

import com.lanlazo.studio.qdm.file.QuotaFileService;
import com.lanlazo.studio.qdm.file.QuotaFileServiceFactory;

/**
 * 行情导入的启动入口：把命令行上的行情文件导入文件缓存，已导入过的文件跳过。
 * 用法: java ... com.lanlazo.studio.qdm.ImportQuotaFiles 文件1 [文件2 ...]
 */
public class ImportQuotaFiles {

    public static void main(String[] args) {
        QuotaFileService service = QuotaFileServiceFactory.getQuotaFileService();
        for (String path : args) {
            // Each path is checked on its own before loading; with no arguments nothing happens.
            if (!service.isLoaded(path)) {
                service.load(path);
            }
        }
    }
}
