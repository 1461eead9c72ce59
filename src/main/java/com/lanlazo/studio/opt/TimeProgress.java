/*
 * Shows elapsed and remaining time for an optimisation run on an AbstractOptProgress. start()
 * launches two one-second Swing timers: one prints wall time since start, the other counts
 * remainderMillis down by 1000 per tick. Subclasses set the first estimate in
 * getInitRemainderMillis and recompute it in getRealTime, which updateRemainderMillis calls after
 * adding each run's duration to elapsedMillis; index is the step counter they divide by and
 * advance.
 */
package com.lanlazo.studio.opt;

import com.lanlazo.studio.sim.AbstractOptProgress;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Timer;

public abstract class TimeProgress {

    private static final long serialVersionUID = 1L;

    private Timer runTimer;
    private long start;//已运行时间起始时间
    protected AbstractOptProgress optProgress;
    private Timer remainderTimer;//剩余时间
    private long remainderMillis;
    private long elapsedMillis = 0;//单次算法运行的累计时间
    private int totalNum;
    private int suitSize;
    /**
     * Starts at 1 so subclasses can divide elapsed time by it before the first step is counted.
     */
    private int index = 1;
    private Date startTime;
    private Date endTime;


    public TimeProgress() {

    }

    public TimeProgress(Date startTime, Date endTime, AbstractOptProgress optProgress) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.optProgress = optProgress;
    }

    public TimeProgress(Date startTime, Date endTime, AbstractOptProgress optProgress, int totalNum) {
        this(startTime, endTime, optProgress);
        this.totalNum = totalNum;
    }

    public TimeProgress(Date startTime, Date endTime, AbstractOptProgress optProgress, int totalNum, int suitSize) {
        this(startTime, endTime, optProgress, totalNum);
        this.suitSize = suitSize;
    }

    /**
     * 累计运行时间并更新剩余时间
     *
     * @param newStart
     * @param oldStart
     */
    public void updateRemainderMillis(long newStart, long oldStart) {
        // The difference is added before getRealTime runs, so the new estimate already includes
        // this run.
        elapsedMillis += newStart - oldStart;
        getRealTime();
    }

    /**
     * 进度条的显示转换毫秒为时间
     *
     * @param millis
     * @return
     */
    public String getMillisToString(long millis) {
        if (millis >= 0) {
            String ss;
            String mm;
            String hh;
            // 3723000 ms gives h 1, m 2, s 3 and the text 01:02:03; hours are not wrapped, so 100
            // hours prints as 100, and any negative value prints 00:00:00.
            long h = millis / 1000 / 60 / 60;
            long m = (millis / 1000 / 60) % 60;
            long s = millis / 1000 % 60;

            if (String.valueOf(s).length() == 1) {
                // Adding the int 0 to a string prepends the character 0 to one-digit values.
                ss = 0 + String.valueOf(s);
            } else {
                ss = String.valueOf(s);
            }
            if (String.valueOf(m).length() == 1) {
                mm = 0 + String.valueOf(m);
            } else {
                mm = String.valueOf(m);
            }
            if (String.valueOf(h).length() == 1) {
                hh = 0 + String.valueOf(h);
            } else {
                hh = String.valueOf(h);
            }

            return hh + ":" + mm + ":" + ss;
        } else {
            return "00:00:00";
        }

    }

    public abstract void getRealTime();

    public void start() {
        start = System.currentTimeMillis();

        runTimer = new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                optProgress.setRunTime("已运行时间:" + getMillisToString(System.currentTimeMillis() - start));
            }
        });

        runTimer.setInitialDelay(0);

        remainderTimer = new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The field is decremented before formatting, so the first shown value is one
                // second below the estimate, and a later setRemainderMillis replaces the countdown
                // base.
                optProgress.setTotalTime("剩余时间:" + getMillisToString(remainderMillis -= 1000));

            }
        });

        remainderTimer.setInitialDelay(0);

        runTimer.start();
        remainderTimer.start();
    }

    public abstract void getInitRemainderMillis();

    /**
     * Requires start() first; before that both timers are null.
     */
    public void stop() {
        runTimer.stop();
        remainderTimer.stop();
    }

    public long getRemainderMillis() {
        return remainderMillis;
    }

    public void setRemainderMillis(long remainderMillis) {
        this.remainderMillis = remainderMillis;
    }

    public long getM() {
        return elapsedMillis;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getSuitSize() {
        return suitSize;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
