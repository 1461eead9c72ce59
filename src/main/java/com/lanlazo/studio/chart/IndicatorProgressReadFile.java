/*
 * Runs the indicator read behind a progress window whose button stops the in-memory event source,
 * records the end time it reached, removes the window and opens the indicator chart.
 */
package com.lanlazo.studio.chart;

import com.lanlazo.studio.chart.dto.ChartData;
import com.lanlazo.studio.chart.pannel.SeriesChartFrame;
import com.lanlazo.studio.mds.MDS;

/**
 * 读取数据生成指标的进度条
 * */
public class IndicatorProgressReadFile extends ProgressReadFile {

	//内存数据库，事件生成类
	private MDS mds;
	//数据图表
	private SeriesChartFrame seriesChartFrame;
	//数据模型
	private ChartData data;
	
	public IndicatorProgressReadFile(MDS mds, SeriesChartFrame seriesChartFrame, ChartData data){
		this.mds = mds;
		this.seriesChartFrame = seriesChartFrame;
		this.data = data;
	}
	
	/**
	 * 关闭读取数据并展示数据图表
	 * */
	@Override
	protected void close(){
		//内存数据到百分百之前就可以手动停止
		new Thread(new Runnable(){
			// The steps run on a new thread because the inherited dispose waits on the event
			// dispatch thread and the button click arrives on that thread; stopping first makes
			// the recorded end time the final one.
			@Override
			public void run() {
				//内存数据库事件生成停止
				mds.stop();
				//记录数据文件的结束时间
				data.setFileEndTime(mds.getEndInFinal());
				//将当前进度条删除
				IndicatorProgressReadFile.this.dispose();
				//显示指标图表
				seriesChartFrame.display();
			}
		}).start();
	}

}
