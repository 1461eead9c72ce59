package org.jfree.chart.renderer.xy;

/**
 * Candlestick renderer of the K plots; the studio's subclass draws the candles itself.
 */
public class SimpleCanlestickRenderer extends CandlestickRenderer {

    private static final long serialVersionUID = 1L;

    public SimpleCanlestickRenderer() {
        // Keeps the CandlestickRenderer defaults; candle drawing is left to the subclass.
        super();
    }
}
