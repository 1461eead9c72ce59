/*
 * Opens the result chart frame over the test model on the event dispatch thread, presses its
 * configuration button and opens the series stack window. It then checks that the frame and both
 * style windows are showing, and paints every showing frame into an offscreen image. The test is
 * skipped where no display exists, and tearDown disposes every frame so windows do not reach later
 * tests.
 */
package com.lanlazo.studio.chart;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.lanlazo.studio.chart.dto.ButtonActionType;
import com.lanlazo.studio.chart.event.ButtonPressedEvent;
import com.lanlazo.studio.chart.manager.ChartManager;
import com.lanlazo.studio.chart.pannel.ChartStyleConfigFrame;
import com.lanlazo.studio.chart.pannel.SeriesChartFrame;
import com.lanlazo.studio.chart.pannel.SeriesStackConfiguration;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 结果图窗口及其按钮打开的风格配置窗口(ChartStyleConfigFrame, SeriesStackConfiguration)能打开并绘制.
 */
public class StyleWindowsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Frame.getFrames returns all frames the application has created, including hidden ones.
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
    }

    private static void paint(Frame f) {
        // BufferedImage rejects a zero size, so a frame that is still 0×0 paints into a 1×1 image.
        BufferedImage img = new BufferedImage(Math.max(1, f.getWidth()), Math.max(1, f.getHeight()), BufferedImage.TYPE_INT_RGB);
        f.paintAll(img.getGraphics());
    }

    @Test
    public void chartFrameAndStyleWindowsOpenAndPaint() throws Exception {
        // A failed assumption marks the test as skipped, not failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        final ChartManager manager = new ChartManager(ChartTestData.model(folder.getRoot()));
        // The frame is made inside the anonymous Runnable, which can capture only final locals, so
        // a one-element array carries it out.
        final SeriesChartFrame[] frame = new SeriesChartFrame[1];
        // invokeAndWait builds the windows on the Swing thread and returns only after run ends, so
        // the frame loop below sees them.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame[0] = new SeriesChartFrame(manager);
                frame[0].noSystemExitDisplay();
                frame[0].buttonPressed(new ButtonPressedEvent(ButtonActionType.CONFIGURATION));
                new SeriesStackConfiguration(manager).open(frame[0].getResultChartPannel());
            }
        });
        boolean style = false, stack = false;
        // Only showing frames count; the or-assignments keep each flag true once any matching
        // frame is found.
        for (Frame f : Frame.getFrames()) {
            if (!f.isShowing()) {
                continue;
            }
            style |= f instanceof ChartStyleConfigFrame;
            stack |= f instanceof SeriesStackConfiguration;
            paint(f);
        }
        assertTrue(frame[0].isShowing());
        assertTrue(style);
        assertTrue(stack);
    }
}
