/*
 * Swing progress window for a distributed parameter optimization, built on AbstractOptProgress.
 * The constructor lays out labels, one progress bar and a cancel button at fixed pixel positions.
 * Progress arrives only as an overall percentage through setCurrentPgs, which turns it into a
 * count of finished combinations for the title and the total label. The other progress methods
 * have empty bodies, so messages, maximum changes and increments have no effect here.
 */
package com.lanlazo.studio.sim.hadoop;

import com.lanlazo.studio.chart.util.GUIUtil;
import com.lanlazo.studio.sim.AbstractOptProgress;

import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * 开启分布式运行进度条窗口，显示市场全匹配和策略运行全匹配的进度。
 */
public class DFSProgress extends AbstractOptProgress {

	/**
	 * 生成分布式进度条
	 */
	public DFSProgress(String name, int total, String postfix) {
		super(name, total);
		draw(postfix);
	}

	/**
	 * 生成分布式进度条
	 */
	public DFSProgress(String name, int total) {
		this(name, total, "");
	}

	/**
	 * Reads totalCombinations and strategyName from the superclass, which must already have set
	 * them. The postfix appears only in this first text, because setCurrentPgs replaces it with a
	 * fixed distributed suffix.
	 */
	private void draw(String postfix) {
		setTitleWithPostfix("参数优化(" + 0 + "/" + totalCombinations + ")" + postfix);
		// 不设置close
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setResizable(false);
		setBounds(100, 100, 507, 210);

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// 图标
		List<? extends Image> icons = GUIUtil.getDefaultStreamImages();
		// With no icons available, the frame keeps its default icon.
		if (icons != null) {
			setIconImages(icons);
		}
		// With a null layout, each setBounds places its component absolutely inside the 507x210
		// frame.
		contentPane.setLayout(null);
		runTime = new JLabel();
		runTime.setFont(new Font("宋体", Font.BOLD, 13));
		runTime.setBounds(100, 50, 200, 15);
		contentPane.add(runTime);
		totalTime = new JLabel();
		totalTime.setFont(new Font("宋体", Font.BOLD, 13));
		totalTime.setBounds(260, 50, 200, 15);
		contentPane.add(totalTime);
		lblTotal = new JLabel("总体进度(" + 0 + "/" + totalCombinations + ")" + postfix);
		lblTotal.setFont(new Font("宋体", Font.BOLD, 13));
		lblTotal.setBounds(37, 80, 427, 15);
		contentPane.add(lblTotal);
		pgsCurrent = new JProgressBar();
		pgsCurrent.setMaximum(100);
		pgsCurrent.setStringPainted(true);
		pgsCurrent.setBounds(37, 110, 427, 15);
		contentPane.add(pgsCurrent);
		JLabel lblInfor = new JLabel("策略[" + strategyName + "]正在进行参数优化，请稍后...");
		lblInfor.setFont(new Font("宋体", Font.PLAIN, 13));
		lblInfor.setVerticalAlignment(SwingConstants.TOP);
		lblInfor.setHorizontalAlignment(SwingConstants.LEFT);
		lblInfor.setBounds(27, 13, 427, 33);
		contentPane.add(lblInfor);
		// WindowListener
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				confirmDispose("关闭");
			}
		});
		// 取消按钮
		JButton btnCancel = new JButton("取消");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				confirmDispose("取消");
			}
		});
		btnCancel.setBounds(350, 140, 71, 23);
		contentPane.add(btnCancel);
	}

	/**
	 * 折算成整体比例
	 */
	@Override
	public void setCurrentPgs(int percentage) {
		// Integer division rounds down. With 40 combinations, 25 gives 10 and 33 gives 13
		// (1320/100). The min keeps the shown count at or below the total if the percentage
		// exceeds 100.
		this.finishedCombinations = (totalCombinations * percentage) / 100;
		int finished = Math.min(finishedCombinations, totalCombinations);
		// 标题
		setTitleWithPostfix("参数优化(" + finished + "/" + totalCombinations + ")" + "(" + "分布式" + ")");
		// 总体进度
		lblTotal.setText("总体进度(" + finished + "/" + totalCombinations + ")" + "(" + "分布式" + ")");
		// 当前行情进度条
		pgsCurrent.setValue(percentage);
	}

	/**
	 * 返回当前实例
	 */
	@Override
	protected AbstractOptProgress getInstance() {
		return this;
	}

	/***** unimplemented methods *****/
	@Override
	public void setCurrentMsg(String messages) {
	}

	/**
	 * The bar's maximum stays at the 100 set in draw.
	 */
	@Override
	public void setCurrentMaximum(int maxPgs) {
	}

	@Override
	public void increaseTotal(int addition) {
	}

	@Override
	public void increaseTotal(int addition, String message) {
	}

}
