package org.jfree.chart.plot;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * XYPlot that knows whether its data are sampled (one point every few seconds instead of every tick).
 * On a sampled plot the chart panel moves the crosshair pixel by pixel instead of point by point.
 * This plain plot is not sampled; a plot whose data may become sampled overrides {@link #isSample()}.
 */
public class SampleXYPlot extends XYPlot {

    private static final long serialVersionUID = 1L;

    public SampleXYPlot(XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis, XYItemRenderer renderer) {
        super(dataset, domainAxis, rangeAxis, renderer);
    }

    /**
     * @return whether the plotted data are sampled
     */
    public boolean isSample() {
        // Constant false, and nothing here tracks sampling, so a plot whose data can become
        // sampled must override this.
        return false;
    }
}
