/*
 * Estimates remaining time and reports progress for a distributed optimization job. Before the job
 * reports any progress, the estimate comes from working days and the number of combinations. After
 * that, it is extrapolated from a weighted completion percentage. updateTimeProgress sets that
 * percentage, and getRealTime and updateOptProgress read it, so it must be updated first.
 */
package com.lanlazo.studio.sim.hadoop;

import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.opt.TimeProgress;
import com.lanlazo.studio.sim.AbstractOptProgress;
import com.lanlazo.studio.util.DaysUtil;

import java.util.Date;

public class DFSTimeProgress extends TimeProgress {

	private long initRemainderMillis;
	// 百分比：mapProgress*0.8 + reduceProgress*0.2
	private float percentage = 0;
	private float lastPgs = 0;

	public DFSTimeProgress() {
	};

	public DFSTimeProgress(Date startTime, Date endTime, AbstractOptProgress optProgress, int totalNum) {
		super(startTime, endTime, optProgress, totalNum);
		getInitRemainderMillis();
	}

	@Override
	public void getRealTime() {

		// 根据百分比确定remainderMillis
		if (percentage != 0) {
			// With percentage 0.25 and getM() at 60000, the total is 240000 and the remainder
			// 180000.
			float totalTime = getM() / percentage;
			float remainderTime = totalTime * (1 - percentage);
			setRemainderMillis((long) remainderTime);
		} else {
			// Until the job reports progress, the initial estimate is kept, which avoids dividing
			// by zero.
			setRemainderMillis(initRemainderMillis);
		}

	}

	@Override
	public void getInitRemainderMillis() {
		// 初始剩余毫秒数
		int startHHmmss = Integer.parseInt(StringUtil.date2HHmmssNoSep(getStartTime()));
		int endHHmmss = Integer.parseInt(StringUtil.date2HHmmssNoSep(getEndTime()));
		int dayNum = DaysUtil.getWorkingDay(getStartTime(), getEndTime());

		// A day is added when there are no working days, or when the end time of day is later than
		// the start; 2 days with a later end give 3, and with 10 combinations the estimate is
		// 1270*10*3 = 38100.
		if (dayNum == 0 || endHHmmss > startHHmmss) {
			dayNum++;
		}
		initRemainderMillis = 1270 * getTotalNum() * dayNum;
		setRemainderMillis(initRemainderMillis);
	}

	public void updateTimeProgress(float mapProgress, float reduceProgress) {

		percentage = (float) (0.8 * mapProgress + 0.2 * reduceProgress);
	}

	public void updateOptProgress() {
		int optPgs = (int) (percentage * 100);
		// Converts the change in percentage since the last call into combinations; going from 0.3
		// to 0.5 with 100 combinations adds 20.
		int incrTotal = (int) ((percentage - lastPgs) * getTotalNum());
		optProgress.increaseTotal(incrTotal);
		optProgress.setCurrentPgs(optPgs);
		lastPgs = percentage;
	}

	public AbstractOptProgress getOptProgress() {
		return optProgress;
	}
}
