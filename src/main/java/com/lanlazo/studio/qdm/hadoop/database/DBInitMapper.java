/*
 * Runs once per input record, and the record content is ignored. It installs the database from the
 * jar, then ensures the cache config row exists. Finally it checks the TSDB and file cache
 * versions in the node cache directory against 1.0. The HDFS user comes from the job's user.name
 * setting.
 */
package com.lanlazo.studio.qdm.hadoop.database;

import com.lanlazo.studio.qdm.hadoop.DBInitImpl;
import com.lanlazo.studio.sim.hadoop.DFSConfig;
import com.lanlazo.studio.util.DatabaseTool;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;

public class DBInitMapper extends Mapper<LongWritable, Text, Text, Text> {
	
	@Override
	protected void map(LongWritable key, Text value, Mapper.Context context) throws IOException, InterruptedException {
		Configuration config = context.getConfiguration();
		String user = config.get("user.name");
		DBInitImpl dBInitImpl = new DBInitImpl(user);
		dBInitImpl.initDB();
		dBInitImpl.initCacheConfig();
		String fileCacheDirPath = DFSConfig.getNodeCacheDir();
		DatabaseTool.verifyTSDBCacheVersion(fileCacheDirPath, 1.0);
		DatabaseTool.verifyFileCacheVersion(fileCacheDirPath, 1.0);
	}
}
