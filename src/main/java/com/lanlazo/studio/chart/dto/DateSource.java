/*
 * Carries the inputs of DateRoundAxis calculations: either a start and an end with their times of
 * day, or a start and a signed step in milliseconds, plus a running betweenStep total. startTime
 * and endTime are fixed at construction and are not updated by setStart or setEnd. getFinalStart
 * and getFinalEnd instead build a new Time from the current dates on each call.
 */
package com.lanlazo.studio.chart.dto;

import com.lanlazo.stp.entity.Time;

import java.util.Date;

/**
 * 时间迭代器，时间时间源
 */
public class DateSource {
	private Date start;
	private Date end;
	private long step;
    private Time startTime;
    private Time endTime;
    //跨度即实质间隔
    private long betweenStep;

	public DateSource() {
	}
	
	
	public DateSource(Date start, Date end) {
		super();
		this.start = start;
		this.end = end;
        startTime = new Time(start.getTime());
        endTime = new Time(end.getTime());
	}
	
	public DateSource(long start,long end){
		this(new Date(start),new Date(end));
	}
	
	/**
	 * Leaves end and endTime null, so this form suits only step-based calls such as
	 * tradeTimeOperate, which overwrites step with the remainder.
	 */
	public DateSource(Date start,long step) {
		super();
		this.start = start;
        startTime = new Time(start);
		this.step = step;
	}
	public Date getStart() {
		return start;
	}
	public void setStart(Date start) {
		this.start = start;
	}
	public Date getEnd() {
		return end;
	}
	public void setEnd(Date end) {
		this.end = end;
	}

    public long getStep() {
        return step;
    }
    public long getAbsSetp(){
        return Math.abs(step);
    }
    public void setStep(long step) {
        this.step = step;
    }

    public Time getStartTime() {
        return startTime;
    }

    public Time getEndTime() {
        return endTime;
    }

    public void setStartTime(Time startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Time endTime) {
        this.endTime = endTime;
    }

    //用于记录时间剩余步调
    public void betweenSetpAdd(long add){
        betweenStep += add;
    }
    public long getBetweenStep(){
        return betweenStep;
    }

    public Time getFinalStart(){
        return new Time(new Date(start.getTime()));
    }
    public Time getFinalEnd(){
        return new Time(new Date(end.getTime()));
    }

}
