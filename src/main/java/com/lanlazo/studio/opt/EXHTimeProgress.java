/*
 * Estimates the remaining time of an exhaustive optimisation in milliseconds. The constructor
 * takes a first guess from the date range and the total count, and each getRealTime call
 * recomputes it from getM() and the current index, then advances the index.
 */
package com.lanlazo.studio.opt;

import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.sim.AbstractOptProgress;
import com.lanlazo.studio.util.DaysUtil;

import java.util.Date;

/**
 * 穷举进度时间纪录
 */
public class EXHTimeProgress extends TimeProgress {

    public EXHTimeProgress() {
    }


    public EXHTimeProgress(Date startTime, Date endTime, AbstractOptProgress optProgress, int totalSamplingParam, int totalPara) {
        super(startTime, endTime, optProgress, totalSamplingParam, totalPara);
        getInitRemainderMillis();
    }

    @Override
    public void getRealTime() {
        int tmpIndex = getIndex();
        // getM() is divided by getSuitSize()*index and multiplied by what is left of the total.
        // For example, getM() 5000, suit size 2, index 5 and total 40 give 5000/10*(40-10) =
        // 15000.
        setRemainderMillis(getM() / (getSuitSize() * tmpIndex) * (getTotalNum() - getSuitSize() * tmpIndex));

        int tmpIndex2 = tmpIndex;
        setIndex(++tmpIndex2);

    }

    @Override
    public void getInitRemainderMillis() {
        int start = Integer.parseInt(StringUtil.date2HHmmssNoSep(getStartTime()));
        int end = Integer.parseInt(StringUtil.date2HHmmssNoSep(getEndTime()));
        int workingDay = DaysUtil.getWorkingDay(getStartTime(), getEndTime());
        // workingDay goes up by one when the range has no working day, or when the end's formatted
        // time is later than the start's.
        if (workingDay == 0 || end > start) {
            workingDay++;
        }

        // For example, a total of 10 and workingDay 2 give 1270*10*2 = 25400.
        setRemainderMillis(1270 * getTotalNum() * workingDay);
    }
}
