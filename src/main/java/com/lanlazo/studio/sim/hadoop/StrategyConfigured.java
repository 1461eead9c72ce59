/*
 * Configures and submits the Hadoop job that runs StrategyMapper with StrategyReducer, then
 * follows it until it completes. start submits the job that setJob stored, and updateProgress
 * polls it once per second, feeding map and reduce progress into a DFSTimeProgress. killJob stops
 * the job and the progress, and it relies on the timeProgress that only updateProgress sets.
 */
package com.lanlazo.studio.sim.hadoop;

import com.lanlazo.studio.opt.TimeProgress;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.mapreduce.Job;

public class StrategyConfigured extends ConfiguredTool {

	private Job job;
	private TimeProgress timeProgress;

	@Override
	protected String getJobName() {
		return "StrategyMapper";
	}

	@Override
	protected void setJob(Job job) {
		job.setMapperClass(StrategyMapper.class);
		job.setReducerClass(StrategyReducer.class);
		// A single reducer receives all mapper output.
		job.setNumReduceTasks(1);
		this.job = job;
	}

	@Override
	protected void addConf(Configuration conf) throws IOException {
		conf.set("mapred.jar", "lib/stp-studio-sim.jar");
		// Each input line becomes its own map task.
		conf.set("mapreduce.input.lineinputformat.linespermap", "1");// 1行1个MP任务
		// 900000 ms is 15 minutes without a progress report before a task is failed; the mapper
		// side calls context.progress to stay within it.
		conf.set("mapred.task.timeout", "900000");// 任务超时15分钟
		// Lets the shipped jars take precedence over the cluster's own copies of the same classes.
		conf.setBoolean("mapreduce.user.classpath.first", true);
		// Each task JVM runs in GMT+8 with a fixed 512 MB heap.
		conf.set("mapred.child.java.opts", "-Duser.timezone=GMT+8 -Xms512m -Xmx512m");
		addTmpJar("lib/stp-common.jar", conf);
		addTmpJar("lib/stp-his-analysis.jar", conf);
		addTmpJar("lib/stp-mds-client.jar", conf);
		addTmpJar("lib/cglib-nodep-2.1_3.jar", conf);

		addTmpJar("lib/commons-beanutils.jar", conf);
		addTmpJar("lib/commons-collections.jar", conf);

		addTmpJar("lib/commons-lang.jar", conf);
		addTmpJar("lib/commons-logging.jar", conf);
		addTmpJar("lib/commons-math-2.2.jar", conf);

		addTmpJar("lib/dom4j-1.6.1.jar", conf);

		addTmpJar("lib/ezmorph-1.0.4.jar", conf);

		addTmpJar("lib/h2-1.3.164.jar", conf);

		addTmpJar("lib/jcommon-1.0.16.jar", conf);

		addTmpJar("lib/jfreechart-1.0.13-experimental.jar", conf);
		addTmpJar("lib/jfreechart-1.0.13-swt.jar", conf);
		addTmpJar("lib/jfreechart-1.0.13.jar", conf);

		addTmpJar("lib/joda-time-2.2.jar", conf);

		addTmpJar("lib/JRI.jar", conf);

		addTmpJar("lib/JRIEngine.jar", conf);

		addTmpJar("lib/json-lib-2.2.1-jdk15.jar", conf);

		addTmpJar("lib/mina-core-2.0.4.jar", conf);

		addTmpJar("lib/REngine.jar", conf);

		addTmpJar("lib/slf4j-api-1.6.1.jar", conf);

		addTmpJar("lib/slf4j-log4j12-1.6.1.jar", conf);

		addTmpJar("lib/strategy.jar", conf);
	}

	public void start(String[] argv, ConfiguredTool progress) throws Exception {
		super.start(argv, progress);
		job.submit();
	}
	
	public void updateProgress(DFSTimeProgress timeProgress) throws IOException, InterruptedException {
		
		// Returns at once if no job was set up.
		if(job == null){
			return;
		}

		this.timeProgress = timeProgress;
		long start = System.currentTimeMillis();
		// Sleeps one second before each poll, then updates the percentage first, because the
		// remaining-time and progress updates read it.
		while (!job.isComplete()) {
			Thread.sleep(1000);
			timeProgress.updateTimeProgress(job.mapProgress(), job.reduceProgress());
			long now = System.currentTimeMillis();
			timeProgress.updateRemainderMillis(now, start);
			timeProgress.updateOptProgress();

		}
	}

	/**
	 * 集群任务停止
	 */
	public void killJob() throws IOException, InterruptedException {

		if (job != null) {
			try {
				job.killJob();
			} catch (IllegalStateException e) {
				return;
			}
			timeProgress.stop();

		}

	}

}
