/*
 * Keeps an in-memory copy of the time-series cache configs and of the one file cache config,
 * loading and storing them through a fresh QDMLogic for each call. Saving and the file update
 * reload their copy afterwards; deletion does not, so call reloadTsdb after delTsdbQuotaCache to
 * see the change.
 */
package com.lanlazo.studio.qdm;

import com.lanlazo.mds.biz.TSDBConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情缓存配置控制器
 *
 */
public class QuotaCacheConfigController {

	// 时序数据库缓存配置
	private List<TSDBConfig> tsdbQuotaCacheConfigs = new ArrayList<TSDBConfig>();

	// 文件缓存配置
	private QuotaCacheConfig quotaCacheConfig = new QuotaCacheConfig();

	public void reloadTsdb() {
		// Clearing first also empties any list a caller got earlier from tsdbQuotaCache, because
		// that is the same object being cleared before the field is replaced.
		tsdbQuotaCacheConfigs.clear();
		tsdbQuotaCacheConfigs = new QDMLogic().findAllTsdbQuotaCacheConfig();
	}

	public List<TSDBConfig> tsdbQuotaCache() {
		return tsdbQuotaCacheConfigs;
	}

	public void saveOrUpdataTsdbQuotaCache(TSDBConfig tsdbConfig) {
		// 如果该配置已经存在，则进行更新操作；否则进行添加操作
		TSDBConfig cfg = new QDMLogic()
				.findTsdbQuotaCacheConfigByName(tsdbConfig.getName());
		if (null == cfg) {
			new QDMLogic().saveTsdbQuotaCacheConfig(tsdbConfig);
		} else {
			tsdbConfig.setId(cfg.getId());
			new QDMLogic().updateTsdbQuotaCacheConfig(tsdbConfig);
		}
		reloadTsdb();
	}

	public void delTsdbQuotaCache(TSDBConfig tsdbConfig) {
		new QDMLogic().removeTsdbQuotaCacheConfig(tsdbConfig);
	}

	public void reloadFile() {
		quotaCacheConfig = new QDMLogic().findQuotaCacheConfig();
	}

	public QuotaCacheConfig fileQuotaCache() {
		return quotaCacheConfig;
	}

	public void updataFileQuotaCache(QuotaCacheConfig quotaCacheConfig) {
		quotaCacheConfig.setId(new QDMLogic().findQuotaCacheConfig().getId());
		new QDMLogic().updateQuotaCacheConfig(quotaCacheConfig);
		reloadFile();
	}

}
