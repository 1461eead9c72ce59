/*
 * Base Swing window for showing a strategy's parameter-optimisation progress. It holds the labels,
 * progress bar and counters that subclasses create and update, and keeps an ActionHandler set by
 * callers. confirmDispose asks the user to confirm, disposes the window and, for the 停止 button
 * value, calls _stop on the event dispatch thread. main is a demo that feeds a DFSProgress window
 * from two endless background threads.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.studio.sim.hadoop.DFSProgress;

import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public abstract class AbstractOptProgress extends JFrame implements IOptProgress {

	/**
	 * None of these components are created here. Subclasses must build them before setCurrentPgs,
	 * setTotalTime or setRunTime are called.
	 */
	protected JPanel contentPane;
	protected JLabel lblTotal;
	protected JLabel lblCurrent;
	protected JLabel runTime;
	protected JLabel totalTime;
	protected JProgressBar pgsCurrent;
	protected String strategyName;
	protected int totalCombinations;
	protected int finishedCombinations;
	protected ActionHandler actionHandler;
	/**
	 * Inserted after every 参数优化 in the title by setTitleWithPostfix. It defaults to empty, which
	 * leaves titles unchanged.
	 */
	protected String titlePostfix = "";

	protected AbstractOptProgress(String strategyName, int totalCombinations) {
		super();
		this.strategyName = strategyName;
		this.totalCombinations = totalCombinations;
	}

	@Override
	public String getTitlePostfix() {
		return titlePostfix;
	}

	@Override
	public abstract void increaseTotal(int num, String msg);

	@Override
	public abstract void increaseTotal(int num);

	protected void setTitleWithPostfix(String title) {
		super.setTitle(title.replaceAll("参数优化", "参数优化" + titlePostfix));
	}

	public abstract void setCurrentMsg(String msg);

	@Override
	public void setCurrentPgs(int pgs) {
		pgsCurrent.setValue(pgs);
	}

	public abstract void setCurrentMaximum(int maxValue);

	@Override
	public void setActionHandler(ActionHandler actionHandler) {
		this.actionHandler = actionHandler;
	}

	public static void main(String[] args) {
		final AbstractOptProgress frame = new DFSProgress("MATrend.java", 123);
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {

					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					frame.increaseTotal(5);
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		new Thread(new Runnable() {

			@Override
			public void run() {
				frame.setCurrentMsg("strategy01");
				while (true) {
					// Yields a progress value from 0 to 100 based on the clock. The same value is
					// used as the sleep time in milliseconds.
					int nextInt = (int) (System.currentTimeMillis() % 101);
					frame.setCurrentPgs(nextInt);
					try {
						Thread.sleep(nextInt);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public void setTotalTime(String totalTime) {
		this.totalTime.setText(totalTime);
	}

	@Override
	public void setRunTime(String runTime) {
		this.runTime.setText(runTime);
	}

	protected abstract AbstractOptProgress getInstance();

	protected void confirmDispose(final String buttonValue) {
		int flag = JOptionPane.showConfirmDialog(getInstance(), "策略正在运行，确定要" + buttonValue + "吗？", "提示", JOptionPane.YES_NO_OPTION);
		if (flag == JOptionPane.YES_OPTION) {
			// The window is disposed before the handler check, so it closes even with no handler.
			// The stop call is queued on the event thread, and any failure there is only printed.
			dispose();
			if (actionHandler == null)
				return;
			EventQueue.invokeLater(new Runnable() {

				@Override
				public void run() {
					try {
						if ("停止".equals(buttonValue))
							actionHandler._stop();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
