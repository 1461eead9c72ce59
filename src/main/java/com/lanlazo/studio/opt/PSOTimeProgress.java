/*
 * Estimates remaining time for a particle swarm run, measuring against totalNum when it is below
 * maxIterCount and against maxIterCount otherwise.
 */
package com.lanlazo.studio.opt;

import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.sim.AbstractOptProgress;
import com.lanlazo.studio.util.DaysUtil;

import java.util.Date;

public class PSOTimeProgress extends TimeProgress {
    private int maxIterCount;
    private int initParCount;

    public PSOTimeProgress() {

    }

    public PSOTimeProgress(Date startTime, Date endTime, AbstractOptProgress optProgress, int totalNum, int maxIterCount, int initParCount) {
        super(startTime, endTime, optProgress, totalNum);
        this.maxIterCount = maxIterCount;
        this.initParCount = initParCount;
        // Must follow the two field assignments, since the estimate reads maxIterCount and
        // initParCount.
        getInitRemainderMillis();
    }

    @Override
    public void getRealTime() {
        int index = getIndex();
        if (getTotalNum() < maxIterCount) {
            // Average milliseconds per step so far times the steps left: 10000 ms elapsed at index
            // 2 with an end of 5 gives 5000 * 3 = 15000 ms.
            setRemainderMillis(getM() / index * (getTotalNum() - index));
        } else {
            setRemainderMillis(getM() / index * (maxIterCount - index));
        }

        index++;
        setIndex(index);
    }

    @Override
    public void getInitRemainderMillis() {
        int intStartTime = Integer.parseInt(StringUtil.date2HHmmssNoSep(getStartTime()));
        int intEndTime = Integer.parseInt(StringUtil.date2HHmmssNoSep(getEndTime()));
        int time = DaysUtil.getWorkingDay(getStartTime(), getEndTime());
        // A zero day count, or an end time of day after the start time, counts one more day.
        if (time == 0 || (intEndTime > intStartTime)) {
            time++;
        }

        //按每单位1600毫秒估算剩余时间
        if (getTotalNum() < maxIterCount) {
            setRemainderMillis(1600L * (getTotalNum()) * time);
        } else {
            setRemainderMillis((1600L * initParCount) * maxIterCount * time);
        }
    }
}
