/*
 * Runs a strategy, live or backtest, behind a progress window whose button stops the strategy
 * controller, then the event source, then disposes the window. These steps run on a new thread
 * because dispose waits on the event dispatch thread that delivers the click.
 */
package com.lanlazo.studio.chart;

import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.sim.StrategySyncController;

/**
 * 策略实时和回测的进度条
 * */
public class StrategyProgressReadFile extends ProgressReadFile {

	private StrategySyncController controller;
	private MDS mds;
	
	public StrategyProgressReadFile(StrategySyncController controller, MDS mds){
		this.controller = controller;
		this.mds = mds;
	}
	
	/**
	 * 停止策略和数据读取并关闭进度条
	 * */
	@Override
	protected void close(){
		//内存数据到百分百之前就可以手动停止
		new Thread(new Runnable(){
			@Override
			public void run() {
				//策略线程关闭
				controller.stop();
				//内存数据库事件生成停止
				mds.stop();
				//将当前进度条删除
				StrategyProgressReadFile.this.dispose();
			}
		}).start();
	}
}
