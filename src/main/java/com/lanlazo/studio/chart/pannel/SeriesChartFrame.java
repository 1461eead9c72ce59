/*
 * Builds and drives a chart window: a scrollable chart panel in the centre, detail panels on the
 * west and east, and a button bar at the bottom, all inside one BorderLayout panel used as the
 * content pane. The init methods register each detail panel with the chart panel under a listener
 * type, so chart changes reach them. Button presses from the bar come back to this frame, which
 * handles configuration, export, stopping and panel toggling, and passes every other action to the
 * chart panel. After display, a scheduled task steps the chart backward once a second on the Swing
 * thread until the current range reaches the end of the data.
 */
package com.lanlazo.studio.chart.pannel;

import com.lanlazo.stp.util.Scheduler;
import com.lanlazo.studio.chart.ChartDataModel;
import com.lanlazo.studio.chart.ChartExportFile;
import com.lanlazo.studio.chart.ResultChart;
import com.lanlazo.studio.chart.dto.ButtonActionType;
import com.lanlazo.studio.chart.dto.ChartListenerType;
import com.lanlazo.studio.chart.event.ButtonPressedEvent;
import com.lanlazo.studio.chart.event.ButtonPressedListener;
import com.lanlazo.studio.chart.event.ChartRedrawEvent;
import com.lanlazo.studio.chart.manager.ChartManager;
import com.lanlazo.studio.chart.util.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.RefineryUtilities;

/**
 * 
 * 按钮面板与数据展示面板分开的框架
 * 
 */
public class SeriesChartFrame extends ApplicationFrame implements ButtonPressedListener {
	private static final long serialVersionUID = 1L;
	private ChartStyleConfigFrame styleConfigFrame;
	private ChartExportFile chartExportFile = new ChartExportFile();
	private ButtonPanel buttonPanel;
	/* 用来保存起始K线详情面板 */
	private JPanel westPanel;
	private JPanel eastPanel;
	/* 将Panel杳入Box pannel当中 用来反复加减策略信息面板和详情 */
	private JPanel box;
	private ResultChartPannel chartPanel;
	/* 定时启动 */
	private ScheduledFuture<?> runner;
	/**
	 * True while westPanel and eastPanel are attached to box; buttonPressed flips it on each PACK.
	 */
	private boolean isHoldPanel = true;
	/* Manager管理器 */
	private ChartManager manager;

	// ----------以下为构造方法-----------------------------------------//
	public SeriesChartFrame(ChartManager manager, int index) {
		super(manager.getDataModel().getData().getTitle());
		this.manager = manager;
	}

	public SeriesChartFrame(ChartManager manager) {
		super(manager.getDataModel().getData().getTitle());
		this.manager = manager;
		init();
	}
	
	public SeriesChartFrame(ChartManager manager, boolean isLiveData) {
		super(manager.getDataModel().getData().getTitle());
		this.manager = manager;
		init(isLiveData);
	}

	// ----------以上为构造方法-----------------------------------------//

	/**
	 * 初始化
	 */
	public void init() {
		ResultChart chart = new ResultChart(manager);
		Map<?, ?> allLabel = chart.getChartPlot().getAllLabelMap();
		// Needs the "k", "t" and "i" lists in the label map. Example: 2 k labels, 1 t label and 3
		// i labels give 2*3 + 1*3 + 3 = 12, so the chart asks for 1200 px of height and the scroll
		// pane scrolls the rest.
		int heigth = ((List<?>) allLabel.get("k")).size() * 3 + ((List<?>) allLabel.get("t")).size() * 3
				+ ((List<?>) allLabel.get("i")).size();
		this.chartPanel = new ResultChartPannel(chart, this);
		/* 初始化KeyListener */
		chartPanel.setPreferredSize(new Dimension(680, heigth * 100));
		// The chart panel listens to its own key events, so keyboard handling works only while it
		// has focus.
		chartPanel.addKeyListener(chartPanel);
		JScrollPane jScrollPane = new JScrollPane(chartPanel);
		jScrollPane.setBorder(new MatteBorder(0, 1, 0, 1, Color.RED));
		// ChartPannel进入Frame
		// --------------------------------------------------------------------------------------------------------//
		box = new JPanel(new BorderLayout());
		box.setPreferredSize(new Dimension(1200, 800));
		box.add(jScrollPane, BorderLayout.CENTER);

		// --------------------------------------------------------------------------------------------------------//
		// 详情信息:详情信息面板
		KDetailInfoPanel kInfoPanel = new KDetailInfoPanel();
		// Each detail panel is registered under its own listener type, so it receives only that
		// kind of chart change.
		chartPanel.addChartChangeListener(kInfoPanel, ChartListenerType.K);
		// 买卖成交详情信息面板
		BuySellOrderDetailInfoPanel buySellOrders = new BuySellOrderDetailInfoPanel(manager);
		chartPanel.addChartChangeListener(buySellOrders, ChartListenerType.POSITION);
		// 指标详情信息面板
		IndicatorDetailInfoPanel indicatorInfoPanel = new IndicatorDetailInfoPanel();
		chartPanel.addChartChangeListener(indicatorInfoPanel, ChartListenerType.INDICATOR);

		/* 添加左面版 */
		westPanel = new JPanel();
		westPanel.setLayout(new BorderLayout());
		/* 设置首选宽 */
		westPanel.setPreferredSize(new Dimension(220, -1));
		JPanel tmpPanel = new JPanel();
		/* 竖版增加K线详情面板和买卖成交详情面板 */
		tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.Y_AXIS));
		tmpPanel.add(kInfoPanel.initDetailInfoPanel());
		tmpPanel.add(buySellOrders.initDetailInfoPanel());
		/* 加入到左边面板当中 */
		westPanel.add(tmpPanel, BorderLayout.CENTER);
		// Only strategy data gets the order detail panel, placed under the K-line and trade
		// panels.
		if(manager.getDataModel().isStrategy()){
			OrderDetailInfoPanel orderDetailInfoPanel = new OrderDetailInfoPanel();
			chartPanel.addChartChangeListener(orderDetailInfoPanel, ChartListenerType.ORDER);
			westPanel.add(orderDetailInfoPanel.initDetailInfoPanel(), BorderLayout.PAGE_END);
		}
		box.add(westPanel, BorderLayout.WEST);
		/* 添加右部面板 */
		eastPanel = new JPanel(new GridLayout(1, 1));
		eastPanel.setPreferredSize(new Dimension(150, -1));
		eastPanel.add(indicatorInfoPanel.initDetailInfoPanel());
		box.add(eastPanel, BorderLayout.EAST);

		// --------------------------------------------------------------------------------------------------------//
		// 底部按钮Panel
		buttonPanel = new ButtonPanel(chartPanel, manager.getDataModel().isStrategy());
		box.add(buttonPanel.initButtonPanel(), BorderLayout.SOUTH);
		/** 添加监听，进行事件的按钮处理 */
		buttonPanel.addListener(this);
		List<? extends Image> images = GUIUtil.getDefaultStreamImages();
		if (images != null)
			this.setIconImages(images);
		// --------------------------------------------------------------------------------------------------------//
		/* 将box添入ContentPane */
		this.setContentPane(box);
	}
	
	/**
	 * 初始化
	 */
	private void init(boolean isLiveData) {
		ResultChart chart = new ResultChart(manager);
		Map<?, ?> allLabel = chart.getChartPlot().getAllLabelMap();
		int heigth = ((List<?>) allLabel.get("k")).size() * 3 + ((List<?>) allLabel.get("t")).size() * 3
				+ ((List<?>) allLabel.get("i")).size();
		// Same layout as init(), except the live-data flag goes to the chart and button panels and
		// the order panel is always added.
		this.chartPanel = new ResultChartPannel(chart, isLiveData, this);
		/* 初始化KeyListener */
		chartPanel.setPreferredSize(new Dimension(680, heigth * 100));
		chartPanel.addKeyListener(chartPanel);
		JScrollPane jScrollPane = new JScrollPane(chartPanel);
		jScrollPane.setBorder(new MatteBorder(0, 1, 0, 1, Color.RED));
		// ChartPannel进入Frame
		// --------------------------------------------------------------------------------------------------------//
		box = new JPanel(new BorderLayout());
		box.setPreferredSize(new Dimension(1200, 800));
		box.add(jScrollPane, BorderLayout.CENTER);

		// --------------------------------------------------------------------------------------------------------//
		// 详情信息:详情信息面板
		KDetailInfoPanel kInfoPanel = new KDetailInfoPanel();
		chartPanel.addChartChangeListener(kInfoPanel, ChartListenerType.K);
		// 买卖成交详情信息面板
		BuySellOrderDetailInfoPanel buySellOrders = new BuySellOrderDetailInfoPanel(manager);
		chartPanel.addChartChangeListener(buySellOrders, ChartListenerType.POSITION);
		// 订单详情信息面板
		OrderDetailInfoPanel orderDetailInfoPanel = new OrderDetailInfoPanel();
		chartPanel.addChartChangeListener(orderDetailInfoPanel, ChartListenerType.ORDER);
		IndicatorDetailInfoPanel indicatorInfoPanel = new IndicatorDetailInfoPanel();
		chartPanel.addChartChangeListener(indicatorInfoPanel, ChartListenerType.INDICATOR);

		/* 添加左面版 */
		westPanel = new JPanel();
		westPanel.setLayout(new BorderLayout());
		/* 设置首选宽 */
		westPanel.setPreferredSize(new Dimension(220, -1));
		JPanel tmpPanel = new JPanel();
		/* 竖版增加K线详情面板和买卖成交详情面板 */
		tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.Y_AXIS));
		tmpPanel.add(kInfoPanel.initDetailInfoPanel());
		tmpPanel.add(buySellOrders.initDetailInfoPanel());
		/* 加入到左边面板当中 */
		westPanel.add(tmpPanel, BorderLayout.CENTER);
		westPanel.add(orderDetailInfoPanel.initDetailInfoPanel(), BorderLayout.PAGE_END);
		box.add(westPanel, BorderLayout.WEST);
		/* 添加右部面板 */
		eastPanel = new JPanel(new GridLayout(1, 1));
		eastPanel.setPreferredSize(new Dimension(150, -1));
		eastPanel.add(indicatorInfoPanel.initDetailInfoPanel());
		box.add(eastPanel, BorderLayout.EAST);

		// --------------------------------------------------------------------------------------------------------//
		// 底部按钮Panel
		buttonPanel = new ButtonPanel(chartPanel, manager.getDataModel().isStrategy());
		box.add(buttonPanel.initButtonPanel(isLiveData), BorderLayout.SOUTH);
		/** 添加监听，进行事件的按钮处理 */
		buttonPanel.addListener(this);
		List<? extends Image> images = GUIUtil.getDefaultStreamImages();
		if (images != null)
			this.setIconImages(images);
		// --------------------------------------------------------------------------------------------------------//
		/* 将box添入ContentPane */
		this.setContentPane(box);
	}

	/**
	 * 显示Frame，关闭界面时不退出主程序
	 */
	public void noSystemExitDisplay() {
		ChartDataModel dataModel = manager.getDataModel();
		/* 自动导出结果图片 */
		if (dataModel.getData().isAutoExport()) {
			// Export runs before pack and setVisible, so the file is written from the model before
			// the window appears.
			chartExportFile.exportFile(dataModel);
		}
		this.pack();
		RefineryUtilities.centerFrameOnScreen(this);
		this.setVisible(true);
		// The frame ignores repaint requests from the operating system; painting comes from
		// explicit repaint calls such as the one in windowActivated.
		this.setIgnoreRepaint(true);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Closing disposes the window and stops the refresh task, but the JVM keeps running.
		this.addWindowListener(new java.awt.event.WindowAdapter() {

			@Override
			public void windowClosed(WindowEvent ev) {
				if (runner != null) {
					runner.cancel(true);
				}
			}
		});
		// First step after 2 seconds, then 1 second between the end of one step and the start of
		// the next.
		runner = Scheduler.scheduleWithFixedDelay(new ChartAutoRefresh(), 2, 1, TimeUnit.SECONDS);
	}
	
	/**
	 * Stops auto refresh, resets the chart labels, steps backward once through buttonPressed and
	 * refreshes the view, which repeats one auto-refresh tick by hand.
	 */
	public void resultRefresh() {
		/** 暂停刷新 */
		if (runner != null) {
			runner.cancel(true);
		}
		this.chartPanel.firePannelLabelInit();
		buttonPressed(new ButtonPressedEvent(ButtonActionType.BACKWARD));
		chartPanel.refreshPanel();
	}

	/**
	 * 显示Frame，关闭时退出程序，显示后定时刷新行情图
	 */
	public void display() {
		// Redraws over the whole data range, from start time to end time in epoch milliseconds as
		// doubles, before the first layout.
		chartPanel.getResultChart().getChartPlot().redrawListener(new ChartRedrawEvent((double) manager.getDataStart().getTime(), (double) manager.getDataEnd().getTime()));
		ChartDataModel dataModel = manager.getDataModel();
		/* 自动导出结果图片 */
		if (dataModel.getData().isAutoExport()) {
			chartExportFile.exportFile(dataModel);
		}
		this.pack();
		RefineryUtilities.centerFrameOnScreen(this);
		this.setVisible(true);
		this.setIgnoreRepaint(true);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.addWindowListener(new java.awt.event.WindowAdapter() {

			@Override
			public void windowClosed(WindowEvent ev) {
				// Unlike noSystemExitDisplay, closing this window ends the whole JVM.
				System.exit(0);
			}
		});
		runner = Scheduler.scheduleWithFixedDelay(new ChartAutoRefresh(), 2, 1, TimeUnit.SECONDS);
	}

	/* 关闭窗口时隐藏提示框 */
	public void windowClosing(WindowEvent e) {
		// Does not call the superclass handler, so ApplicationFrame's own close handling is
		// skipped; this only hides the chart tooltip.
		chartPanel.getToolTip().setVisible(false);
	}

	@Override
	public void windowActivated(WindowEvent e) {
		super.windowActivated(e);
		this.repaint();
	}
	/**
	 * 关闭自动刷新
	 * */
	private void closeAutoRefresh() {
		/* 取消自动刷新 */
		if (runner != null) {
			// Cancelling with interrupt may stop a tick midway; any exception from cancel is
			// ignored so the button update below still runs.
			try {
				runner.cancel(true);
			} catch (Exception e) {
			}
		}
		for (JButton button : buttonPanel.getButtontList()) {
			// Buttons are matched by tooltip text: the stop button is disabled and all other
			// buttons are enabled again.
			if (button.getToolTipText().equals("结束")) {
				button.setEnabled(false);
			} else {
				button.setEnabled(true);
			}
		}
	}

	@Override
	public synchronized void buttonPressed(final ButtonPressedEvent ev) {
		try {
			ButtonActionType type = ev.getButtonActionType();
			if (type.equals(ButtonActionType.CONFIGURATION)) {
				// A new style window opens only if none exists or the last one was hidden;
				// otherwise the press is ignored.
				if (styleConfigFrame == null || !styleConfigFrame.isVisible()) {
					this.styleConfigFrame = new ChartStyleConfigFrame(manager.getDataModel().getDataDto(),chartPanel.getResultChart(),manager.getDataModel().getData(), SeriesChartFrame.this);
				} else {
					return;
				}
			} else if (type.equals(ButtonActionType.EXPORT)) {
				ChartDataModel dataModel = manager.getDataModel();
				/* 先选择路径 */
				JFileChooser jfc = new JFileChooser();
				jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				jfc.setDialogTitle("选择导出目录");
				jfc.setApproveButtonText("保存");
				// Starts the chooser at the saved export path plus the chart name, joined with a
				// backslash separator.
				File firstPath = new File(dataModel.getData().getExportPath() + "\\" + dataModel.getData().getChartName());
				
				jfc.setCurrentDirectory(firstPath);
				jfc.setSelectedFile(firstPath);
				/* 打开选择框 */
				String path = null;
				int result = jfc.showOpenDialog(chartPanel);
				// On approve the chosen file path is saved as the model's export path before
				// exporting; on cancel path stays null and nothing is exported.
				if (result == JFileChooser.APPROVE_OPTION) {
					path = jfc.getSelectedFile().getAbsolutePath();
					dataModel.getData().setExportPath(path);
				}
				if (path != null) {
					chartExportFile.exportFile(dataModel);
				}
			} else if (type.equals(ButtonActionType.END)) {
				closeAutoRefresh();
			} else if (type.equals(ButtonActionType.PACK)) {
				if (isHoldPanel) {
					removePanel();
					isHoldPanel = false;
				} else {
					addPanel();
					isHoldPanel = true;
				}
			} else {
				// BACKWARD and the other navigation actions go to the chart panel.
				chartPanel.buttonPressed(ev);
			}
		} catch (Exception ev1) {
			ev1.printStackTrace();
		}
	}

	public ButtonPanel getPanel() {
		return buttonPanel;
	}

	public ResultChartPannel getResultChartPannel() {
		return chartPanel;
	}// getResultChartPannel

	public ChartManager getManager() {
		return manager;
	}

	public void removePanel() {
		box.remove(westPanel);
		box.remove(eastPanel);
		// revalidate lays out box again so the chart takes the freed width.
		box.revalidate();
	}

	public void addPanel() {
		// Reattaches the same panel objects, so their registered listeners and contents are kept.
		box.add(westPanel, BorderLayout.WEST);
		box.add(eastPanel, BorderLayout.EAST);
		box.revalidate();
	}

	public boolean isHoldPanel() {
		return isHoldPanel;
	}

	/**
	 * Runs on a Scheduler thread but hands each step to the Swing thread.
	 */
	private class ChartAutoRefresh implements Runnable {
		@Override
		public void run() {
			try {
				// invokeAndWait blocks the scheduler thread until the step finishes, so with the
				// fixed delay a slow step never overlaps the next one.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						//向后滚动
						buttonPressed(new ButtonPressedEvent(ButtonActionType.BACKWARD));
						//刷新展示板
						chartPanel.refreshPanel();
						//如果当前总控图与总行情数据结束时间相匹配,退出自动刷新
						if (manager.getCurrentChartRange() != null && manager.getCurrentChartRange().getEnd() != null && !manager.getCurrentChartRange().getEnd().before(manager.getDataEnd())) {
							closeAutoRefresh();
						}
					}
				});
			} catch (InterruptedException e) {
				// cancel(true) can interrupt this wait; the interrupt flag is set again so the
				// scheduler thread still sees it.
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
}
