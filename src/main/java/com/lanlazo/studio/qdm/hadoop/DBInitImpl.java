/*
 * Prepares a compute node for the analysis system, using one HDFS user directory per instance.
 * initDB copies a jar from HDFS, installs or upgrades its database schema, then deletes the local
 * copy. initCacheConfig adds a cache-directory row to the JDBC database when none is found.
 * importData fetches any missing data files from HDFS into the node temp directory and loads each
 * one through QuotaFileService. All HDFS access goes through getFileSystem, and each path that
 * opens a FileSystem ends in closeFS.
 */
package com.lanlazo.studio.qdm.hadoop;

import com.lanlazo.stp.biz.base.JarDBInitializer;
import com.lanlazo.studio.qdm.QuotaCacheConfigDao;
import com.lanlazo.studio.qdm.file.QuotaFileService;
import com.lanlazo.studio.qdm.file.QuotaFileServiceFactory;
import com.lanlazo.studio.sim.hadoop.DFSConfig;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class DBInitImpl {
	
	/**
	 * HDFS user folder under the DFS root; initDB reads <root>/<user>/data and importData reads
	 * <root>/<user>/mds.
	 */
	String user;
	
	public DBInitImpl(String user) {
		this.user = user;
	}
	/**
	 * 获取Hadoop文件句柄，HDFS提供的API
	 * 
	 * @return
	 */
	private FileSystem getFileSystem() {
		String FSDefaultName = DFSConfig.getFSDefaultName();
		String userName = DFSConfig.getSlaveUserName();
		try {
			// Connects as the slave user from DFSConfig rather than the process user; a bad URI,
			// IO error or interruption all surface as IllegalStateException.
			return FileSystem.get(new URI(FSDefaultName), new Configuration(),
					userName);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * 关闭Hadoop文件句柄
	 * 
	 * @param fileSystem
	 */
	private void closeFS(FileSystem fileSystem) {
		// A failure while closing is swallowed, so callers never see it.
		try {
			if (fileSystem != null) {
				fileSystem.close();
			}
		} catch (IOException e) {
			return;
		}
	}

	/**
	 * 初始化金融分析系统的数据库
	 */
	public void initDB() {
		FileSystem fileSystem = getFileSystem();
		try {
			// On a copy failure the method closes the FileSystem and returns quietly, so no schema
			// install is attempted.
			fileSystem.copyToLocalFile(new Path(DFSConfig.getDFSRoot()+"/"+user+"/data/stp-studio-sim.jar"), new Path(
					DFSConfig.getNodeTmpDir()+"/stp-studio-sim.jar"));
		} catch (IOException e) {
			closeFS(fileSystem);
			return;
		}
		String jarFilePath = DFSConfig.getNodeTmpDir()+"/stp-studio-sim.jar";
		JarDBInitializer jarDBInitializer = new JarDBInitializer(jarFilePath);
		// The schema is installed from the local copy; only afterwards is the FileSystem closed
		// and the copied jar deleted.
		jarDBInitializer.installAndUpgrade();
		closeFS(fileSystem);
		File jarFile = new File(jarFilePath);
		jarFile.delete();
	}
	/**
	 * 初始化金融分析系统的缓存配置
	 */
	public void initCacheConfig() {
		Connection conn = null;
		try {
			String jdbcDriver = DFSConfig.getJdbcDriver();
			String jdbcURL = DFSConfig.getJdbcURL();
			String userName = DFSConfig.getJdbcUserName();
			String password = DFSConfig.getJdbcPassword();
			Class.forName(jdbcDriver);
			conn = DriverManager.getConnection(jdbcURL, userName, password);
			QuotaCacheConfigDao quotaCacheConfigDao = new QuotaCacheConfigDao();

			// A row is inserted only when the lookup finds no existing config.
			if (quotaCacheConfigDao.findQuotaCacheConfig(conn) == null) {
				// 缓存目录
				String fileCacheDirPath = DFSConfig.getNodeCacheDir();
				quotaCacheConfigDao.addQuotaCacheConfig(conn, fileCacheDirPath);
			}
		} catch (ClassNotFoundException e) {
			// Driver-load and SQL errors become unchecked; the finally block still closes the
			// connection.
			throw new IllegalStateException(e);

		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 初始化Hadoop的数据
	 * 
	 * @param filePaths
	 *            数据文件路径列表
	 */
	public void importData(String[] filePaths) {
		FileSystem fileSystem = getFileSystem();
		QuotaFileService fileService = QuotaFileServiceFactory
				.getQuotaFileService();
		for (int i = 0; i < filePaths.length; i++) {
			String filePath = filePaths[i];
			File f = new File(filePath);
			if(!f.exists())
				try {
					// Maps a local path to its HDFS source by swapping the temp-dir prefix: with
					// temp dir /usr/tmp, root /dfs and user lanlazo, /usr/tmp/DCE_20110927.csv
					// becomes /dfs/lanlazo/mds/DCE_20110927.csv.
					String str = filePath.replace(DFSConfig.getNodeTmpDir()+"/", DFSConfig.getDFSRoot()+"/"+user+"/mds/");
					
					System.out.println(fileSystem.exists(new Path(str)));
					fileSystem.copyToLocalFile(new Path(str),
							new Path(filePath));
				} catch (IOException e) {
					// On failure the whole node temp directory is removed before the error is
					// rethrown.
					closeFS(fileSystem);
					File tmpDir = new File(DFSConfig.getNodeTmpDir());
					if (tmpDir.exists())
						delete(tmpDir);
					throw new IllegalStateException(e);
				}
			else
				System.out.println("file exist");

			// 如果该文件没有加入内存加载这里进行加载
			if (!fileService.isLoaded(filePath)) {
				fileService.load(filePath);
			}
		}
		closeFS(fileSystem);
		// After every file is processed, the whole temp directory, fetched files included, is
		// removed recursively.
		delete(new File(DFSConfig.getNodeTmpDir()));
	}

	/**
	 * Depth-first: children are removed before the directory itself, because File.delete fails on
	 * a non-empty directory.
	 */
	private void delete(File dir) {
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isDirectory())
				delete(file);
			else
				file.delete();
		}
		dir.delete();
	}

	public static void main(String[] args) {
		DBInitImpl impl = new DBInitImpl("lanlazo");
		impl.importData(new String[]{"/usr/tmp/DCE_20110927.csv"});
	}
}
