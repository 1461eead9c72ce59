/*
 * Imports market data files on each node. setup starts an H2 TCP server on the node's configured
 * port, connects to the node database and installs or upgrades its schema from the job jar. Each
 * map call then ensures the cache config row exists. It splits the input line on '|' and passes
 * the resulting local paths to DBInitImpl.importData, which fetches missing files from HDFS and
 * loads them.
 */
package com.lanlazo.studio.qdm.hadoop.file;

import com.lanlazo.stp.biz.base.JarDBInitializer;
import com.lanlazo.studio.qdm.hadoop.DBInitImpl;
import com.lanlazo.studio.sim.hadoop.DFSConfig;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;
import org.h2.tools.Server;

public class FileImportMapper extends Mapper<LongWritable, Text, Text, Text>{
	
	protected void setup(Mapper.Context context) throws IOException, InterruptedException {
		try {
			// SQL and driver errors in setup are only printed, so the task goes on into map even
			// when the server or schema install failed.
			Server.createTcpServer(new String[] { "-tcp","-tcpPort",DFSConfig.getNodeH2Port()}).start();
			Class.forName("org.h2.Driver");
			Connection db2DriverConnection = DriverManager
					.getConnection("jdbc:h2:tcp://127.0.0.1:" + DFSConfig.getNodeH2Port() + "/" + DFSConfig.getNodeH2Database(), "root",
							"");
			new JarDBInitializer(context.getJar()).installAndUpgrade(db2DriverConnection);// 本机运行没有jar时用classpath上的脚本
		} catch (SQLException e) {
			System.out.println(e);
		} catch (ClassNotFoundException e) {
			System.out.println(e);
		}
	}
	
	@Override
	protected void map(LongWritable key, Text value, Mapper.Context context) throws IOException, InterruptedException {
		Configuration config = context.getConfiguration();
		String user = config.get("user.name");
		DBInitImpl dBInitImpl = new DBInitImpl(user);
		dBInitImpl.initCacheConfig();
		// A blank line yields no paths, and the import is skipped.
		String[] listStr = parser(value.toString());
		if(listStr.length > 0)
			dBInitImpl.importData(listStr);
	}
	
	private String[] parser(String arr){
		// StringTokenizer drops empty tokens: "/tmp/a.csv||/tmp/b.csv|" gives two paths.
		StringTokenizer token = new StringTokenizer(arr, "|");
		List<String> list = new ArrayList<String>();
		while(token.hasMoreElements()){
			list.add(token.nextToken());
		}
		return list.toArray(new String[]{});
	}
	
}
