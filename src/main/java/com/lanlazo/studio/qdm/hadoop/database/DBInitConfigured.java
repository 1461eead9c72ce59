/*
 * Sets up a map-only Hadoop job whose tasks run DBInitMapper. setJob stores the Job so that start
 * can block on it after super.start returns. addConf names the job jar and ships the extra library
 * jars with the job.
 */
package com.lanlazo.studio.qdm.hadoop.database;

import com.lanlazo.studio.sim.hadoop.ConfiguredTool;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.mapreduce.Job;

public class DBInitConfigured extends ConfiguredTool{

	private Job job;
	
	@Override
	protected String getJobName() {
		return "DBInitMapper";
	}
	
	@Override
	protected void setJob(Job job){
		job.setMapperClass(DBInitMapper.class);
		// With zero reducers, map output goes straight to the output directory and no shuffle
		// runs.
		job.setNumReduceTasks(0);
		this.job = job;
	}
	
	@Override
	protected void addConf(Configuration conf) throws IOException{
		conf.set("mapred.jar", "lib/stp-studio-sim.jar");
		// One input line per split, so each line becomes its own map task.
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
		// Blocks until the job ends and prints no progress.
		job.waitForCompletion(false);
	}
}
