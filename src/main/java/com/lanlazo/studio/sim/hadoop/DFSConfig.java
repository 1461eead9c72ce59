package com.lanlazo.studio.sim.hadoop;

import java.util.ResourceBundle;

/**
 * DFS(distributed File System)的配置
 */
public class DFSConfig {
	private static ResourceBundle bundle = ResourceBundle.getBundle("dfs");

	public static String getFSDefaultName() {
		return bundle.getString("fs.default.name");
	}

	public static String getMapredJobTracker() {
		return bundle.getString("mapred.job.tracker");
	}

	public static String getUserName() {
		return System.getProperty("user.name");
	}

	public static String getSlaveUserName() {
		return bundle.getString("slave.username");
	}

	public static String getJdbcDriver() {
		return bundle.getString("jdbc.driver");
	}

	public static String getJdbcURL() {
		return bundle.getString("jdbc.url");
	}

	public static String getJdbcUserName() {
		return bundle.getString("jdbc.username");
	}

	public static String getJdbcPassword() {
		return bundle.getString("jdbc.password");
	}

	// dfs
	public static String getTestDir() {
		return bundle.getString("test.dir");
	}
}
