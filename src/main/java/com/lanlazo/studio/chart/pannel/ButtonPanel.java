/*
 * Builds a single row of chart-control buttons and passes each press on to registered
 * ButtonPressedListener objects as a ButtonPressedEvent carrying a ButtonActionType. One of the
 * two initButtonPanel variants adds a combo box in place of the end button's slot. Each variant
 * reassigns the button fields and buttontList, so getButtontList and the enable/disable helpers
 * act on whichever panel was built last. Navigation and zoom presses go through setActionCommand,
 * which also hooks the button to the ChartPanel and toggles every listed button around the
 * notification. getChoice returns null until the boolean variant has run.
 */
package com.lanlazo.studio.chart.pannel;

import com.lanlazo.studio.chart.dto.ButtonActionType;
import com.lanlazo.studio.chart.event.ButtonPressedEvent;
import com.lanlazo.studio.chart.event.ButtonPressedListener;
import com.lanlazo.studio.chart.util.GUIUtil;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartPanel;

public class ButtonPanel {
	private JButton allDrawBtn;
	private JButton zoomInBtn;
	private JButton zoomOutBtn;
	private JButton configurationBtn;
	private JButton packButton;
	private JButton forwardBtn;
	private JButton backwardBtn;
	private JButton endBtn;
	private JButton exportBtn;
	private ChartPanel chartPanel;
	private JComboBox choice;
	/**
	 * Listeners are notified in the order they were added; duplicates are kept and each copy is
	 * called.
	 */
	private List<ButtonPressedListener> buttonListener = new ArrayList<ButtonPressedListener>();
	/**
	 * Holds the buttons that setButtonsEnable toggles; in the no-argument variant endBtn is left
	 * out, so the end button is never re-enabled by that helper.
	 */
	private ArrayList<JButton> buttontList; 
	private boolean isStrategy;

	public ButtonPanel(ChartPanel chartPanel, boolean isStrategy) {
		this.chartPanel = chartPanel;
		this.isStrategy = isStrategy;
	}

	public void addListener(ButtonPressedListener listener) {
		buttonListener.add(listener);
	}

	/**
	 * A no-argument GridLayout puts all 13 components in one row of equal cells, and the plain
	 * Label instances act as empty spacer cells.
	 */
	public JPanel initButtonPanel() {

		JPanel infoPanel = new JPanel(new GridLayout());
		infoPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		configurationBtn = GUIUtil.createButton("/configuration.png", "结果图配置");
		packButton = GUIUtil.createButton("/pack.png", "全图显示");
		
		exportBtn = GUIUtil.createButton("/export.png", "导出");
		zoomInBtn = GUIUtil.createButton("/enlargeDraw.png", "放大");
		zoomOutBtn = GUIUtil.createButton("/narrowDraw.png", "缩小");
		forwardBtn = GUIUtil.createButton("/lastPage.png", "向前");
		backwardBtn = GUIUtil.createButton("/nextPage.png", "向后");
		allDrawBtn = GUIUtil.createButton("/allPage.png", "全部");
		endBtn = GUIUtil.createButton("/stopDraw.png", "结束");

		// Only buttons in this list are touched by the initial disabling below and by
		// setActionCommand's enable/disable cycle.
		buttontList = new ArrayList<JButton>();
		buttontList.add(configurationBtn);
		buttontList.add(packButton);
		buttontList.add(exportBtn);
		buttontList.add(zoomInBtn);
		buttontList.add(zoomOutBtn);
		buttontList.add(forwardBtn);
		buttontList.add(backwardBtn);
		buttontList.add(allDrawBtn);


		infoPanel.add(new Label());
		infoPanel.add(exportBtn);
		infoPanel.add(configurationBtn);
		infoPanel.add(packButton);
		infoPanel.add(new Label());
		infoPanel.add(allDrawBtn);
		infoPanel.add(zoomInBtn);
		infoPanel.add(zoomOutBtn);
		infoPanel.add(forwardBtn);
		infoPanel.add(backwardBtn);
		infoPanel.add(new Label());
		infoPanel.add(endBtn);
		infoPanel.add(new Label());
		
		// Disables every listed button whose tooltip is not one of the three excluded labels, so
		// the configuration and pack buttons start enabled. The others stay disabled until some
		// setActionCommand call re-enables the whole list.
		for(JButton button : buttontList) {
			if (!button.getToolTipText().equals("结束") && !button.getToolTipText().equals("结果图配置")&& !button.getToolTipText().equals("全图显示"))
				button.setEnabled(false);
		}

		allDrawBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				setActionCommand(allDrawBtn, ButtonActionType.ALLDRAW);
			}
		});

		zoomInBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				setActionCommand(zoomInBtn, ButtonActionType.ZOOMIN);
			}
		});

		zoomOutBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				setActionCommand(zoomOutBtn, ButtonActionType.ZOOMOUT);
			}
		});

		exportBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				addButtonEvent(ButtonActionType.EXPORT);
			}
		});

		configurationBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				addButtonEvent(ButtonActionType.CONFIGURATION);
			}
		});

		forwardBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				setActionCommand(forwardBtn, ButtonActionType.FORWARD);
			}
		});

		backwardBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				setActionCommand(backwardBtn, ButtonActionType.BACKWARD);
			}
		});

		// The end button disables itself before notifying. It is not in buttontList here, so it
		// stays disabled for the life of this panel.
		endBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				endBtn.setEnabled(false);
				addButtonEvent(ButtonActionType.END);
			}
		});

		packButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				addButtonEvent(ButtonActionType.PACK);		
			}
		});

		return infoPanel;
	}

	/**
	 * Same buttons and handlers as the no-argument variant, but the end button is built and listed
	 * without being placed in the panel. A label and the refresh-interval combo box take that
	 * slot, and no buttons are disabled at start. The isRuning argument is not read.
	 */
	public JPanel initButtonPanel(boolean isRuning) {

		JPanel infoPanel = new JPanel(new GridLayout());
		infoPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		configurationBtn = GUIUtil.createButton("/configuration.png", "结果图配置");
		packButton = GUIUtil.createButton("/pack.png", "全图显示");
		exportBtn = GUIUtil.createButton("/export.png", "导出");
		zoomInBtn = GUIUtil.createButton("/enlargeDraw.png", "放大");
		zoomOutBtn = GUIUtil.createButton("/narrowDraw.png", "缩小");
		forwardBtn = GUIUtil.createButton("/lastPage.png", "向前");
		backwardBtn = GUIUtil.createButton("/nextPage.png", "向后");
		allDrawBtn = GUIUtil.createButton("/allPage.png", "全部");
		endBtn = GUIUtil.createButton("/stopDraw.png", "结束");

		buttontList = new ArrayList<JButton>();
		buttontList.add(configurationBtn);
		buttontList.add(packButton);
		buttontList.add(exportBtn);
		buttontList.add(zoomInBtn);
		buttontList.add(zoomOutBtn);
		buttontList.add(forwardBtn);
		buttontList.add(backwardBtn);
		buttontList.add(allDrawBtn);
		// Here endBtn is listed, so setActionCommand's re-enable step also turns it back on.
		buttontList.add(endBtn);

		infoPanel.add(new Label());
		infoPanel.add(exportBtn);
		infoPanel.add(configurationBtn);
		infoPanel.add(packButton);
		infoPanel.add(new Label());
		infoPanel.add(allDrawBtn);
		infoPanel.add(zoomInBtn);
		infoPanel.add(zoomOutBtn);
		infoPanel.add(forwardBtn);
		infoPanel.add(backwardBtn);
		JLabel constTimeLabel = new JLabel("刷新频率");
		constTimeLabel.setFont(new Font("宋体", Font.BOLD, 12));
		constTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		infoPanel.add(constTimeLabel);

		// No listener is attached to the combo box here; callers read or observe it through
		// getChoice.
		choice = new JComboBox();
		choice.addItem("1s");
		choice.addItem("5s");
		choice.addItem("10s");
		choice.addItem("30s");
		choice.addItem("1m");
		choice.addItem("5m");
		choice.addItem("实时刷新");
		choice.addItem("停止");

		infoPanel.add(choice);
		infoPanel.add(new Label());

		allDrawBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				setActionCommand(allDrawBtn, ButtonActionType.ALLDRAW);
			}
		});

		zoomInBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				setActionCommand(zoomInBtn, ButtonActionType.ZOOMIN);
			}
		});

		zoomOutBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				setActionCommand(zoomOutBtn, ButtonActionType.ZOOMOUT);
			}
		});

		exportBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				addButtonEvent(ButtonActionType.EXPORT);
			}
		});

		configurationBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				addButtonEvent(ButtonActionType.CONFIGURATION);
			}
		});

		forwardBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				setActionCommand(forwardBtn, ButtonActionType.FORWARD);
			}
		});

		backwardBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				setActionCommand(backwardBtn, ButtonActionType.BACKWARD);
			}
		});

		// Unlike the no-argument variant, this handler does not disable the end button, so END can
		// be sent repeatedly.
		endBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				addButtonEvent(ButtonActionType.END);
			}
		});

		packButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				addButtonEvent(ButtonActionType.PACK);
			}
		});

		return infoPanel;
	}

	/**
	 * A fresh event is created for each listener, so listeners never share an instance. With no
	 * listeners the call does nothing, and an exception from one listener stops the later ones
	 * from being called.
	 */
	private void addButtonEvent(ButtonActionType type) {

		for (ButtonPressedListener listener : buttonListener) {
			listener.buttonPressed(new ButtonPressedEvent(type));
		}
	}

	/**
	 * Registers chartPanel as an ActionListener on the button, so the ChartPanel also receives
	 * that button's later action events. All listed buttons are disabled while listeners run
	 * synchronously, then every listed button is enabled again, including ones disabled at start.
	 * Focus returns to the pressed button.
	 */
	private void setActionCommand(JButton button, ButtonActionType commandType) {
		button.addActionListener(chartPanel);
		setButtonsEnable(false);
		addButtonEvent(commandType);
		setButtonsEnable(true);
		button.requestFocus();
	}

	/**
	 * Applies the same state to every button in buttontList; it fails with NullPointerException if
	 * neither initButtonPanel variant has run yet.
	 */
	private void setButtonsEnable(boolean isEnable) {
		for (JButton button : buttontList) {
				button.setEnabled(isEnable);
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers affect later enable/disable
	 * cycles.
	 */
	public ArrayList<JButton> getButtontList() {
		return buttontList;
	}

	public JComboBox getChoice() {
		return choice;
	}

}
