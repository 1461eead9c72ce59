/*
 * Static lookups of cluster, JDBC and node settings. The "dfs" resource bundle is loaded once, and
 * a system property of the same name takes precedence over it. The one-argument get has no
 * fallback. The two-argument get falls back to a supplied default.
 */
package com.lanlazo.studio.sim.hadoop;

import java.util.ResourceBundle;

/**
 * DFS(distributed File System)的配置
 */
public class DFSConfig {
	/**
	 * If the bundle cannot be found, getBundle throws while the class initializes, and every
	 * getter becomes unusable.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("dfs");

	public static String getFSDefaultName() {
		return get("fs.default.name");
	}

	public static String getMapredJobTracker() {
		return get("mapred.job.tracker");
	}

	public static String getUserName() {
		// Comes only from the JVM's user.name property, not from the bundle.
		return System.getProperty("user.name");
	}

	public static String getSlaveUserName() {
		return get("slave.username");
	}

	public static String getJdbcDriver() {
		return get("jdbc.driver");
	}

	public static String getJdbcURL() {
		return get("jdbc.url");
	}

	public static String getJdbcUserName() {
		return get("jdbc.username");
	}

	public static String getJdbcPassword() {
		return get("jdbc.password");
	}

	// dfs
	public static String getTestDir() {
		return get("test.dir");
	}

	/**
	 * DFS上 /&lt;user&gt;/data、/&lt;user&gt;/mds 所在的目录，默认为空(文件系统的根)
	 */
	public static String getDFSRoot() {
		return get("dfs.root", "");
	}

	/**
	 * 节点的临时目录(作业结束时整个删除)，默认 /usr/tmp
	 */
	public static String getNodeTmpDir() {
		return get("node.tmp.dir", "/usr/tmp");
	}

	/**
	 * 节点的行情缓存目录，默认 /usr/stp/cache
	 */
	public static String getNodeCacheDir() {
		return get("node.cache.dir", "/usr/stp/cache");
	}

	/**
	 * 节点上H2 TCP服务的端口，默认 9093
	 */
	public static String getNodeH2Port() {
		return get("node.h2.port", "9093");
	}

	/**
	 * 节点上H2 TCP服务提供的数据库，默认 /h2/h2/hedge-db
	 */
	public static String getNodeH2Database() {
		return get("node.h2.db", "/h2/h2/hedge-db");
	}

	/**
	 * 同名的系统属性优先于 dfs.properties 中的值
	 */
	private static String get(String key) {
		String value = System.getProperty(key);
		// A key missing from both sources makes getString throw MissingResourceException.
		return value != null ? value : bundle.getString(key);
	}

	private static String get(String key, String def) {
		// Lookup order is system property, then bundle, then def. For example, node.tmp.dir set in
		// neither gives "/usr/tmp".
		return System.getProperty(key, bundle.containsKey(key) ? bundle.getString(key) : def);
	}
}
