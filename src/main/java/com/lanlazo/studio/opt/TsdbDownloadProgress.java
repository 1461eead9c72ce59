/*
 * Shows a small fixed-size window with a waiting message as soon as it is constructed. start()
 * runs a background thread that redraws the message once a second with zero to five trailing dots.
 * end(), also called when the window is closed, stops that loop and hides the window.
 */
package com.lanlazo.studio.opt;

import com.lanlazo.studio.chart.util.GUIUtil;

import java.awt.Font;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class TsdbDownloadProgress extends JFrame {

    private String message = "正在从TSDB查询合约，请稍后";
    private boolean isrun = true;
    private JLabel label;

    public TsdbDownloadProgress() {
        super();

        setResizable(false);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setBounds(100, 100, 450, 160);
        // With a null layout the label's setBounds places it directly in the 450 by 160 window.
        getContentPane().setLayout(null);

        label = new JLabel(message);
        label.setBounds(98, 46, 245, 23);
        label.setFont(new Font("宋体", Font.BOLD, 13));

        getContentPane().add(label);

        this.setTitle("提示");
        List<Image> images = GUIUtil.getDefaultStreamImages();
        if (images != null) {
            this.setIconImages(images);
        }

        //关闭窗口时停止提示--使用WindowAdapter
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                end();
            }
        });
        setVisible(true);

    }

    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                TsdbDownloadProgress.this.setAlwaysOnTop(true);
                int i = 0;
                while (isrun) {
                    // i++ % 6 cycles the dot count 0, 1, ... 5, then back to 0.
                    label.setText(message + getNode(i++ % 6));
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();

    }

    public void end() {
        // The loop notices the cleared flag on its next pass, which may be up to one sleep of 1000
        // ms later.
        isrun = false;
        this.setVisible(false);
    }

    private String getNode(int i) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int j = 0; j < i; j++) {
            stringBuilder.append(".");
        }
        return stringBuilder.toString();
    }
}
