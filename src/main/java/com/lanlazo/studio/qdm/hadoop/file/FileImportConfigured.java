/*
 * Sets up and runs a map-only Hadoop job whose tasks run FileImportMapper, one input line per
 * task. Job settings and shipped jars match the database-init job. main runs the job and turns its
 * outcome into the process exit status.
 */
package com.lanlazo.studio.qdm.hadoop.file;

import com.lanlazo.studio.sim.hadoop.ConfiguredTool;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.mapreduce.Job;

public class FileImportConfigured extends ConfiguredTool{

	private Job job;
	
	@Override
	protected String getJobName() {
		return "FileImportMapper";
	}
	
	@Override
	protected void setJob(Job job){
		job.setMapperClass(FileImportMapper.class);
		job.setNumReduceTasks(0);
		this.job = job;
	}
	
	@Override
	protected void addConf(Configuration conf) throws IOException{
		conf.set("mapred.jar", "lib/stp-studio-sim.jar");
		// Each input line, which may hold several files, is imported by a separate map task.
		conf.set("mapreduce.input.lineinputformat.linespermap", "1");
		conf.set("mapred.map.tasks", "3");
		addTmpJar("lib/stp-common.jar", conf);
		addTmpJar("lib/h2-1.3.164.jar", conf);
		addTmpJar("lib/joda-time-2.2.jar", conf);
		addTmpJar("lib/dom4j-1.6.1.jar", conf);
	}
	
	@Override
	public void start(String[] args, ConfiguredTool conf) throws Exception {
		super.start(args, conf);
		job.waitForCompletion(false);
	}

	/**
	 * 行情文件导入作业: args[0] 输入目录(每行为 节点临时目录/文件名，可用|分隔多个)，args[1] 输出目录。
	 * 作业结束后退出(FileImportMapper启动的H2 TCP服务不是守护线程)
	 */
	public static void main(String[] args) throws Exception {
		FileImportConfigured tool = new FileImportConfigured();
		tool.start(args, tool);
		// Exit status is 0 when the job succeeded and 1 otherwise.
		System.exit(tool.job.isSuccessful() ? 0 : 1);
	}
}
