/*
 * Declares loading of quote files by path, with an optional progress handler, and a check for
 * whether a file was already imported.
 */
package com.lanlazo.studio.qdm.file;

import com.lanlazo.studio.qdm.QDService;
import com.lanlazo.studio.qdm.QuotaLoaderHandler;

public interface QuotaFileService  extends QDService{

    void load(String... filePaths);
    
    void load(QuotaLoaderHandler handler, String... filePaths);

    boolean isLoaded(String filePath);
}
