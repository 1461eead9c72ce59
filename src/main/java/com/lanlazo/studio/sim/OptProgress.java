/*
 * Swing window for parameter optimization progress, with a total bar over all combinations and a
 * current bar for the run in progress. The constructors chain down to one that stores the title
 * postfix and draws a fixed-layout frame. increaseTotal then advances the finished count and
 * refreshes title, label and bar, while setCurrentMsg and setCurrentMaximum update the current
 * run. Closing the window and pressing the stop button both go through confirmDispose of the base
 * class.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.studio.chart.util.GUIUtil;

import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * 参数优化进度，包括总体进度和当前进度
 *
 */
public class OptProgress extends AbstractOptProgress {

    /**
     * Its maximum is the total combination count; the current bar starts with a maximum of 100,
     * which setCurrentMaximum can change.
     */
    JProgressBar pgsTotal;

    /**
     * 构造方法
     * @param strategyName 优化的策略名称
     * @param totalCombinations 总串数
     */
    public OptProgress(String strategyName, int totalCombinations) {
        this(strategyName, totalCombinations, "");
    }

    /**
     * 构造方法
     * @param strategyName 优化的策略名称
     * @param totalCombinations 总串数
     * @param redPostfix 标题附加描述
     */
    public OptProgress(String strategyName, int totalCombinations, String redPostfix) {
    	this(strategyName, totalCombinations, redPostfix, "");
    }

    /**
     * 构造方法
     * @param strategyName 优化的策略名称
     * @param totalCombinations 总串数
     * @param redPostfix 标题附加描述
     * @param postfix 进度附加显示内容
     */
    public OptProgress(String strategyName, int totalCombinations, String redPostfix, String postfix) {
        super(strategyName, totalCombinations);
        // The red postfix is kept as titlePostfix, while postfix only goes into the initial title
        // and total label text.
        this.titlePostfix = redPostfix;
        draw(postfix);
    }
    private void draw(String postfix) {
        this.setTitleWithPostfix("参数优化(" + 0 + "/" + totalCombinations + ")"+postfix);
        // Closing does nothing by itself; the window listener below calls confirmDispose instead.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.setResizable(false);
        setBounds(100, 100, 507, 230);
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        List<Image> streamImages = GUIUtil.getDefaultStreamImages();
        if (streamImages != null) {
            this.setIconImages(streamImages);
        }
        // With no layout manager every component is placed by the absolute bounds below inside the
        // 507x230 frame.
        contentPane.setLayout(null);
        
        runTime = new JLabel();
        runTime.setFont(new Font("宋体", Font.BOLD, 13));
        runTime.setBounds(100, 37, 200, 15);
        contentPane.add(runTime);
        
        totalTime = new JLabel();
        totalTime.setFont(new Font("宋体", Font.BOLD, 13));
        totalTime.setBounds(260, 37, 200, 15);
        contentPane.add(totalTime);

        lblTotal = new JLabel("总体进度(0/" + totalCombinations + ")"+postfix);
        lblTotal.setFont(new Font("宋体", Font.BOLD, 13));
        lblTotal.setBounds(37, 56, 427, 15);
        contentPane.add(lblTotal);

        pgsTotal = new JProgressBar();
        pgsTotal.setStringPainted(true);
        pgsTotal.setMaximum(totalCombinations);
        pgsTotal.setBounds(37, 83, 427, 15);
        contentPane.add(pgsTotal);

        pgsCurrent = new JProgressBar();
        pgsCurrent.setMaximum(100);
        pgsCurrent.setStringPainted(true);
        pgsCurrent.setBounds(37, 131, 427, 15);
        contentPane.add(pgsCurrent);

        lblCurrent = new JLabel("正在执行...");
        lblCurrent.setFont(new Font("宋体", Font.PLAIN, 13));
        lblCurrent.setBounds(37, 106, 427, 15);
        contentPane.add(lblCurrent);

        JLabel label = new JLabel("策略[" + strategyName + "]正在进行参数优化，请稍后...");
        label.setFont(new Font("宋体", Font.PLAIN, 13));
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setBounds(27, 13, 427, 33);
        contentPane.add(label);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                confirmDispose("关闭");
            }
        });
        JButton btnNewButton = new JButton("停止");
        btnNewButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirmDispose("停止");
            }
        });
        btnNewButton.setBounds(393, 168, 71, 23);
        contentPane.add(btnNewButton);
    }

    @Override
    public void increaseTotal(int totalSize, String redPostfix) {
        // The count may pass totalCombinations; the text is capped, e.g. 12 finished of 10 shows
        // 10/10, while the bar gets the raw 12, which JProgressBar clamps to its maximum.
        finishedCombinations += totalSize;
        int totalSize0 = Math.min(finishedCombinations, totalCombinations);
        this.setTitleWithPostfix("参数优化(" + totalSize0 + "/" + totalCombinations + ")"+redPostfix);
        lblTotal.setText("总体进度(" + totalSize0 + "/" + totalCombinations + ")"+redPostfix);
        pgsTotal.setValue(finishedCombinations);
    }

    @Override
    public void increaseTotal(int size) {
        // Same update with an empty postfix.
        this.increaseTotal(size,"");
    }

    @Override
    public void setCurrentMsg(String msg) {
        lblCurrent.setText("正在执行[" + msg + "]...");
    }

    @Override
    public void setCurrentMaximum(int maximum) {
        pgsCurrent.setMaximum(maximum);
    }

    @Override
    protected AbstractOptProgress getInstance() {
        return this;
    }
}
