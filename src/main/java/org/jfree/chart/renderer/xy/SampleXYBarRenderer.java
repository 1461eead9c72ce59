package org.jfree.chart.renderer.xy;

/**
 * Bar renderer of the volume bars drawn under the candles of a (possibly sampled) K plot.
 * The studio's subclass draws each bar as wide as the candles beside it.
 */
public class SampleXYBarRenderer extends XYBarRenderer {

    private static final long serialVersionUID = 1L;

    public SampleXYBarRenderer() {
        // Keeps the XYBarRenderer defaults; bar width is left to the subclass.
        super();
    }
}
