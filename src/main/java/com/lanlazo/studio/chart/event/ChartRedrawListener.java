/*
 * Callback interface that receives a ChartRedrawEvent holding a start and end time.
 */
package com.lanlazo.studio.chart.event;

public interface ChartRedrawListener {

    public void redrawListener(ChartRedrawEvent chartRedrawEvent);

}
