/*
 * Carries the start and end of a redraw range as primitive doubles.
 */
package com.lanlazo.studio.chart.event;

public class ChartRedrawEvent {

    private double startTime;
    private double endTime;

    /**
     * Takes boxed Doubles and unboxes them, so a null argument throws NullPointerException here.
     */
    public ChartRedrawEvent(Double startTime, Double endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public double getStartTime() {
        return startTime;
    }

    public double getEndTime() {
        return endTime;
    }

}
