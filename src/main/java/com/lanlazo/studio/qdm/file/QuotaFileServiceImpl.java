/*
 * Imports quote files into the file cache. load first reads each file's opening content to choose
 * a level 1 or level 2 importer, then runs that importer. It records a FileImportHistory only when
 * the importer returns a positive count. The handler's begin and end callbacks surround the whole
 * batch, and exceptions the handler throws are logged without stopping the import. All services
 * share one static QDMLogic, which holds the history lookups and range queries.
 */
package com.lanlazo.studio.qdm.file;

import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.studio.qdm.CacheMode;
import com.lanlazo.studio.qdm.FileImportHistory;
import com.lanlazo.studio.qdm.ImportKilledException;
import com.lanlazo.studio.qdm.QDM;
import com.lanlazo.studio.qdm.QDMLogic;
import com.lanlazo.studio.qdm.QuotaLoaderHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuotaFileServiceImpl implements QuotaFileService {

    private static final Log log = LogFactory.getLog(QuotaFileServiceImpl.class);

    private static final QDMLogic logic = new QDMLogic();

    /**
     * Delegates to the shared logic with the FILE cache mode and the fixed "tick" argument;
     * categoryRanges does the same for categories.
     */
    public Map<String, List<Integer[]>> contractRanges(MDLevel level) {
        return logic.findContractRanges(CacheMode.FILE, level, "tick");
    }

    public Map<String, List<Integer[]>> categoryRanges(MDLevel level) {
        return logic.findCategoryRanges(CacheMode.FILE, level, "tick");
    }

    public void load(String... filePaths) {
        load(null, filePaths);
    }

    public void load(QuotaLoaderHandler handler, String... filePaths) {
    	try {
            String quotaCacheRoot = QDM.getQuotaCacheRoot(CacheMode.FILE);
            FileQuotaImporter fileQuotaLoader;
            // The index is shared across the whole call and rises by one per file, so each
            // importer receives its position in the argument list.
            int index = 0;

            notifyBegin(handler);
            for (String filePath : filePaths) {
                File file = new File(filePath);
                FileImportHistory history = createFileImportHistory(file);
                if (history.getQuotaLevel() == MDLevel.LEVEL1) {
                    fileQuotaLoader = new Level1FileQuotaImporter(file, index++, handler, history, quotaCacheRoot);
                } else {
                    fileQuotaLoader = new Level2FileQuotaImporter(file, index++, handler, history, quotaCacheRoot);
                }

                // A file whose import returns zero or less gets no history row, so isLoaded keeps
                // reporting it as not loaded.
                if (fileQuotaLoader.doImport() > 0) {
                    logic.saveFileImportHistory(history);
                }
            }
            notifyEnd(handler);
        } catch (ImportKilledException e) {
            log.warn(e);
        } catch (Throwable e) {
            log.warn(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Rejects directories and missing files with IllegalArgumentException, then looks up a history
     * row by absolute path together with the file's current length.
     */
    public boolean isLoaded(String filePath) {
        File file = new File(filePath);
        if (file.isDirectory()) {
            throw new IllegalArgumentException("参数不能为文件夹:" + filePath);
        }
        if (!file.exists()) {
            throw new IllegalArgumentException("文件不存在:" + filePath);
        }
        return logic.findFileImportHistory(file.getAbsolutePath(), file.length()) != null;
    }
    
    private void notifyBegin(QuotaLoaderHandler handler) {
    	try {
			if (handler != null) {
				handler.onBegin();
			}
		} catch (Throwable e) {
			log.error(null, e);			
		}
    }   
    
    private void notifyEnd(QuotaLoaderHandler handler) {
    	try {
			if (handler != null) {
				handler.onEnd();
			}
		} catch (Throwable e) {
			log.error(null, e);			
		}
    }

    @Deprecated
    private static File[] strings2files(String... filePaths) {
        if (filePaths == null) {
            throw new NullPointerException();
        }
        File[] files = new File[filePaths.length];
        for (int i = 0; i < filePaths.length; i++) {
            files[i] = new File(filePaths[i]);
        }
        return files;
    }

    /**
     * Reading the level opens and scans the file, so this fails with RuntimeException for
     * unreadable or blank-only files before any importer is built.
     */
    private static FileImportHistory createFileImportHistory(File file) {
        FileImportHistory ret = new FileImportHistory();
        ret.setQuotaLevel(getQuotaLevel(file));
        ret.setFilePath(file.getAbsolutePath());
        ret.setFileSize(file.length());
        ret.setFileModifyTime(new Date(file.lastModified()));
        return ret;
    }

    /**
     * Only the first decidable line counts. Blank lines are skipped, and a plain line containing
     * ';' means level 2, otherwise level 1. A line starting with '<' is parsed as metadata, and if
     * parsing fails the next line is tried.
     */
    private static MDLevel getQuotaLevel(File file) {
        BufferedReader reader = null;
        try {
            String line = null;
            String trimLine;
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                trimLine = line.trim();
                if (trimLine.equals(""))
                    continue;
                if (!trimLine.startsWith("<")) {
                    return (trimLine.indexOf(";") >= 0) ? MDLevel.LEVEL2 : MDLevel.LEVEL1;
                } else {
                    try {
                        return pauseLevelByMetadata(trimLine);//元数据解析行情级别
                    } catch (Throwable e) {
                        log.warn("未找到行情源级别", e);
                    }
                }
            }
            // Reached when every line was blank or was metadata that gave no level.
            throw new IOException("行情文件内容不能为空:" + file.getAbsolutePath());
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * 根据元数据解析行情级别
     */
    private static MDLevel pauseLevelByMetadata(String line) throws Exception {
        // Splitting on '<', '>' and ',' turns a line like "<type=md2,x=y>" into the pieces "",
        // "type=md2" and "x=y". The "type" key matches case-insensitively, and the last character
        // of its value decides the result, so here '2' gives level 2.
        String[] keyValues = line.split("[<>,]");
        for (String keyValue : keyValues) {
            if (!"".equals(keyValue.trim())) {
                // A piece without '=' makes kv[1] throw; the caller logs it and moves on to the
                // next line.
                String[] kv = keyValue.trim().split("=");
                String key = kv[0].trim();
                String value = kv[1].trim();
                if ("type".equalsIgnoreCase(key)) {
                    String type = value.substring(value.length() - 1, value.length());
                    if ("1".equals(type)) {
                        return MDLevel.LEVEL1;
                    } else if ("2".equals(type)) {
                        return MDLevel.LEVEL2;
                    }
                }
            }
        }
        // Reached when no type key ends in '1' or '2'; the message carries the offending line.
        throw new Exception(line);
    }
}
