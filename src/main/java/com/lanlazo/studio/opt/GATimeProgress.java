/*
 * Estimates the remaining time of a genetic optimisation in milliseconds. The constructor takes a
 * first guess from the date range and the run size. Each getRealTime call then recomputes it from
 * getM() and the current index, and advances the index.
 */
package com.lanlazo.studio.opt;

import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.sim.AbstractOptProgress;
import com.lanlazo.studio.util.DaysUtil;

import java.util.Date;

/**
 * 遗传优化进度时间纪录
 */
public class GATimeProgress extends TimeProgress {

    /**
     * The upper limit on steps; getTotalNum is used instead when it is smaller.
     */
    private int maxIterCount;
    private int indCount;

    public GATimeProgress() {
    }

    public GATimeProgress(Date startTime, Date endTime, AbstractOptProgress optProgress, int totalSamplingParam, int maxIterCount, int indCount) {
        super(startTime, endTime, optProgress, totalSamplingParam);
        this.maxIterCount = maxIterCount;
        this.indCount = indCount;
        getInitRemainderMillis();
    }


    @Override
    public void getRealTime() {

        int tmpIndex = getIndex();

        // getM() is divided by the index and multiplied by the steps left, counted against the
        // smaller of getTotalNum and maxIterCount. For example, getM() 6000, index 3 and
        // maxIterCount 10, with getTotalNum larger, give 2000*7 = 14000.
        if (getTotalNum() < maxIterCount) {
            setRemainderMillis(getM() / tmpIndex * (getTotalNum() - tmpIndex));
        } else {
            setRemainderMillis(getM() / tmpIndex * (maxIterCount - tmpIndex));
        }

        int tmpIndex2 = tmpIndex;
        setIndex(++tmpIndex2);

    }

    @Override
    public void getInitRemainderMillis() {

        int start = Integer.parseInt(StringUtil.date2HHmmssNoSep(super.getStartTime()));
        int end = Integer.parseInt(StringUtil.date2HHmmssNoSep(super.getEndTime()));
        int workingDay = DaysUtil.getWorkingDay(super.getStartTime(), super.getEndTime());
        // workingDay goes up by one when the range has no working day, or when the end's formatted
        // time is later than the start's.
        if (workingDay == 0 || end > start) {
            workingDay++;
        }

        // The 1600L literal makes the second product a long. For example, indCount 20,
        // maxIterCount 50 and workingDay 3 give 4,800,000.
        if (getTotalNum() < maxIterCount) {
            setRemainderMillis(1600 * getTotalNum() * workingDay);
        } else {
            setRemainderMillis(1600L * indCount * maxIterCount * workingDay);
        }

    }
}
