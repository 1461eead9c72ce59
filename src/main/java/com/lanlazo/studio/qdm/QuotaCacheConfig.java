/*
 * Mutable bean pairing a configuration id with a cache root directory; both start null until set.
 */
package com.lanlazo.studio.qdm;

/**
 * 行情缓存配置：缓存根目录
 */
public class QuotaCacheConfig {

	private String id;
	private String root;	// 缓存根目录

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}


}
