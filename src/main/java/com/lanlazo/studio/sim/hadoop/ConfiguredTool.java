/*
 * Base for Hadoop tools started through ToolRunner. start builds a Configuration from DFSConfig
 * and lets the subclass add its own settings through addConf. It then hands that Configuration and
 * the tool to ToolRunner, which calls run. run creates a line-split Job, lets the subclass
 * configure it, and takes input and output paths from args[0] and args[1]. addTmpJar is a helper
 * for addConf that lists local jars for shipping with the job.
 */
package com.lanlazo.studio.sim.hadoop;

import java.io.File;
import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.LocalFileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.input.NLineInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

/**
 * Hadoop的<code>Tool</code>配置器。
 */
public abstract class ConfiguredTool extends Configured implements Tool {

	@Override
	public int run(String[] args) throws Exception {
		Job job = new Job(getConf(), getJobName());
		job.setJarByClass(ConfiguredTool.class);
		job.setInputFormatClass(NLineInputFormat.class);
		// setJob runs after the input format is set but before the output key and value classes.
		// Text therefore overrides any output classes the subclass sets.
		setJob(job);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(Text.class);
		FileInputFormat.addInputPath(job, new Path(args[0]));
		FileOutputFormat.setOutputPath(job, new Path(args[1]));
		return 0;
	}

	/**
	 * 获得job名称
	 */
	protected abstract String getJobName();

	/**
	 * 实现job配置
	 */
	protected abstract void setJob(Job job);

	/**
	 * 配置Hadoop配置
	 */
	protected abstract void addConf(Configuration conf) throws IOException;

	/**
	 * Fewer than two arguments returns without running anything, since run needs the input and
	 * output paths.
	 */
	public void start(String[] args, ConfiguredTool configured) throws Exception {
		// 处理输入
		if (args.length < 2) {
			return;
		}
		String fsName = DFSConfig.getFSDefaultName();
		String jobTracker = DFSConfig.getMapredJobTracker();
		String user_name = DFSConfig.getUserName();
		Configuration conf = new Configuration();
		conf.set("mapred.job.tracker", jobTracker);
		// add fsName
		conf.set("fs.default.name", fsName);
		conf.set("user.name", user_name);
		addConf(conf);
		// The default "" is never a file. Unless addConf pointed mapred.jar at an existing jar,
		// both jar keys are removed and the classpath classes are used.
		if (!new File(conf.get("mapred.jar", "")).isFile()) {
			conf.unset("mapreduce.job.jar");// 没有lib/下的jar时(本机运行)用classpath上的类
			conf.unset("mapred.jar");
		}
		ToolRunner.run(conf, configured, args);
	}

	@SuppressWarnings("deprecation")
	protected void addTmpJar(String path, Configuration conf) throws IOException {
		if (!new File(path).isFile()) {
			return;// lib/下没有的jar不上传，任务用classpath上的类
		}
		System.setProperty("path.separator", ":");
		LocalFileSystem fs = FileSystem.getLocal(conf);
		// The path is qualified against the local file system as a file: URI and appended to the
		// comma-separated tmpjars. For example, "file:/a.jar" becomes "file:/a.jar,file:/b.jar".
		String newJarPath = new Path(path).makeQualified(fs).toString();
		String tmpjars = conf.get("tmpjars");
		if (tmpjars == null || tmpjars.length() == 0) {
			conf.set("tmpjars", newJarPath);
		} else {
			conf.set("tmpjars", tmpjars + "," + newJarPath);
		}
	}
}
