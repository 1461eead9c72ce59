/*
 * Shows a frame of check boxes where the user picks, for each chart series, whether it is shown
 * and which indicator series are stacked on it, and stores those picks in the data model's config
 * file. open builds the grid through creatCheck, which first creates every row with defaults and
 * then overwrites them from the config file. configValueMap holds each row's key box and its
 * overlay boxes and is shared by reading and writing. Pressing 完成 calls writerFile, notifies the
 * single registered listener with a refresh event and disposes the frame; 取消 only disposes it.
 */
package com.lanlazo.studio.chart.pannel;

import com.lanlazo.studio.chart.dto.ButtonActionType;
import com.lanlazo.studio.chart.event.ButtonPressedEvent;
import com.lanlazo.studio.chart.event.ButtonPressedListener;
import com.lanlazo.studio.chart.manager.ChartManager;
import com.lanlazo.studio.chart.util.ChartConstant;
import com.lanlazo.studio.chart.util.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.ui.RefineryUtilities;

/**
 * 结果图配置。
 */
public class SeriesStackConfiguration extends JFrame {

	private static final long serialVersionUID = 1L;
	private JButton staBtn;
	private JButton conBtn;
	private ButtonPressedListener listener;
	/**
	 * Starts true and is set true again after each completed save; callers read or reset it
	 * through isChange and setChange.
	 */
	private boolean isChange = true;
	/**
	 * Maps each row's key box to its overlay boxes, in insertion order, so rows are written in
	 * display order: k rows, then t rows, then i rows, then the optional NetProfit row. It is
	 * rebuilt on each creatCheck call.
	 */
	private LinkedHashMap<JCheckBox, List<JCheckBox>> configValueMap;
	private ChartManager manager;
	
	/**
	 * Instantiates a new series stack configuration.
	 *
	 * @param manager the manager
	 */
	public SeriesStackConfiguration(ChartManager manager) {
		super("结果图配置");
		this.manager = manager;
	}
	
	/**
	 * Open.
	 *
	 * @param resultChartPannel the result chart pannel
	 */
	public void open(ResultChartPannel resultChartPannel) {
		// writerFile works from the map filled here, so open has to run before any save.
		JPanel mainPane = creatCheck(resultChartPannel.getResultChart().getChartPlot().getAllLabelMap());
		JPanel controlPane = new JPanel(new BorderLayout());
		Image img = GUIUtil.getDefaultStreamImage();
		if (img != null) {
			setIconImage(img);
		}
		controlPane.add(mainPane, BorderLayout.CENTER);
		setContentPane(controlPane);
		
		JPanel btnPan = new JPanel(new GridLayout());
		btnPan.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		staBtn = new JButton("完成");
		conBtn = new JButton("取消");
		btnPan.add(new Label());
		btnPan.add(staBtn);
		btnPan.add(new Label());
		btnPan.add(conBtn);
		btnPan.add(new Label());
		controlPane.add(btnPan, BorderLayout.SOUTH);
		
		setContentPane(controlPane);
        pack();
        RefineryUtilities.centerFrameOnScreen(this);
        setVisible(true);
        setAlwaysOnTop(true);
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// The file is written before the listener fires, so a refresh handler sees the new config;
		// an exception in any of these steps is swallowed and leaves the frame open.
		staBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// 写入到配置文件
					writerFile();
					isChange = true;
					fireListener();
					SeriesStackConfiguration.this.dispose();
				} catch (Exception ex) {
				}
			}
			
		});
		conBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					SeriesStackConfiguration.this.dispose();
				} catch (Exception ex) {
				}
			}
		});
	}
	
	/**
	 * 获取主面板。
	 *
	 * @param seriesMap 图表集合
	 * @return 主面板
	 */
	private JPanel creatCheck(Map<String, List<String>> seriesMap) {
		this.configValueMap = new LinkedHashMap<>();
		BufferedReader br = null;
		JPanel indictorPan = new JPanel();
		// The grid has one row per k, t and i label, plus one for a possible NetProfit row, plus
		// one for the header. For example, 2 k, 1 t and 3 i labels give mainRow 7 and an 8x1 grid.
		// The k, t and i lists must all be present, or size() throws a NullPointerException.
		int mainRow = seriesMap.get("k").size()
				+ seriesMap.get("t").size() + seriesMap.get("i").size() + 1;
		indictorPan.setLayout(new GridLayout(1 + mainRow, 1));
		indictorPan.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 2));
		JLabel label = new JLabel("基础图");
		JLabel label1 = new JLabel("叠加指标");
		panel.add(label);
		panel.add(label1);
		panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		indictorPan.add(panel);
		// In k rows the key box is checked by default and every i label is offered as an overlay,
		// followed by a TICK box that stays last in the list, so its saved token ends the line.
		for (int i = 0; i < seriesMap.get("k").size(); i++) {
			List<JCheckBox> checkBoxValueList = new ArrayList<JCheckBox>();
			JPanel subKPane = new JPanel();
			subKPane.setLayout(new GridLayout(1, seriesMap.get("i").size() + 1));
			JPanel kPane = new JPanel();
			kPane.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			JCheckBox checkBoxKey = new JCheckBox(seriesMap.get("k").get(i));
			checkBoxKey.setSelected(true);
			kPane.add(checkBoxKey);
			subKPane.add(kPane);
			JPanel iiiccc = new JPanel();
			iiiccc.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			for (String indictor : seriesMap.get("i")) {
				JCheckBox checkBox = new JCheckBox(indictor);
				iiiccc.add(checkBox);
				checkBoxValueList.add(checkBox);
			}
			JCheckBox checkBox3 = new JCheckBox("TICK");
			iiiccc.add(checkBox3);
			checkBoxValueList.add(checkBox3);
			subKPane.add(iiiccc);
			configValueMap.put(checkBoxKey, checkBoxValueList);
			indictorPan.add(subKPane);
		}
		// t rows offer every i label but have no TICK box.
		for (int i = 0; i < seriesMap.get("t").size(); i++) {
			List<JCheckBox> checkBoxValueList = new ArrayList<JCheckBox>();
			JPanel subKPane = new JPanel();
			subKPane.setLayout(new GridLayout(1, seriesMap.get("i").size() + 1));
			JPanel kPane = new JPanel();
			kPane.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			JCheckBox checkBoxKey = new JCheckBox(seriesMap.get("t").get(i));
			checkBoxKey.setSelected(true);
			kPane.add(checkBoxKey);
			subKPane.add(kPane);
			JPanel iiiccc = new JPanel();
			iiiccc.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			for (String indictor : seriesMap.get("i")) {
				JCheckBox checkBox = new JCheckBox(indictor);
				iiiccc.add(checkBox);
				checkBoxValueList.add(checkBox);
			}
			subKPane.add(iiiccc);
			configValueMap.put(checkBoxKey, checkBoxValueList);
			indictorPan.add(subKPane);
		}
		// In i rows the label equal to the row's own is skipped, so a row never lists itself as an
		// overlay.
		for (int i = 0; i < seriesMap.get("i").size(); i++) {
			List<JCheckBox> checkBoxValueList = new ArrayList<JCheckBox>();
			JPanel subKPane = new JPanel();
			subKPane.setLayout(new GridLayout(1, seriesMap.get("i").size()));
			JPanel kPane = new JPanel();
			kPane.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			JCheckBox checkBoxKey = new JCheckBox(seriesMap.get("i").get(i));
			checkBoxKey.setSelected(true);
			kPane.add(checkBoxKey);
			subKPane.add(kPane);
			JPanel iiiccc = new JPanel();
			iiiccc.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			for (String indictor : seriesMap.get("i")) {
				if (indictor.equals(seriesMap.get("i").get(i))) {
					continue;
				}
				JCheckBox checkBox = new JCheckBox(indictor);
				iiiccc.add(checkBox);
				checkBoxValueList.add(checkBox);
			}
			subKPane.add(iiiccc);
			configValueMap.put(checkBoxKey, checkBoxValueList);
			indictorPan.add(subKPane);
		}
		// This row uses only the first NetProfit label and has an empty overlay list, so only its
		// own flag is saved and restored.
		if (seriesMap.get("NetProfit") != null && seriesMap.get("NetProfit").size() != 0) {
			List<JCheckBox> checkBoxValueList = new ArrayList<JCheckBox>();
			JPanel subKPane = new JPanel();
			subKPane.setLayout(new GridLayout(1, 2));
			JPanel kPane = new JPanel();
			kPane.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			JCheckBox checkBoxKey = new JCheckBox(seriesMap.get("NetProfit").get(0));
			checkBoxKey.setSelected(true);
			kPane.add(checkBoxKey);
			subKPane.add(kPane);
			JPanel iiiccc = new JPanel();
			iiiccc.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			subKPane.add(iiiccc);
			configValueMap.put(checkBoxKey, checkBoxValueList);
			indictorPan.add(subKPane);
		}
		
		try {
			// Each line holds the series key followed by a flag digit (1 checked, 0 unchecked),
			// then optional comma-separated overlay names; for example, A1,B,STICK checks row A,
			// overlay B and TICK. Overlays not named keep their unchecked default. Keys are
			// matched through ChartConstant.getKeyByValue, falling back to the box text.
			br = new BufferedReader(new InputStreamReader(new FileInputStream(manager.getDataModel().getConfigFile())));
			String line = null;
			String[] strs = null;
			while ((line = br.readLine()) != null) {
				// A line with no comma, or with one only at index 0, goes to the flag-only branch
				// below.
				if (line.indexOf(",") > 0) {
					strs = line.split(",");
					for (JCheckBox checkBoxKey1 : configValueMap.keySet()) {
						if ((ChartConstant.getKeyByValue(checkBoxKey1.getText()) != null ? ChartConstant.getKeyByValue(checkBoxKey1.getText()) : checkBoxKey1.getText())
								.equals(strs[0].substring(0, strs[0].length() - 1))) {
							// A flag other than 0 or 1 leaves that row at its defaults.
							if (strs[0].endsWith("0")) {
								checkBoxKey1.setSelected(false);
								for (int i = 1; i < strs.length; i++) {
									for (JCheckBox checkBoxValue : configValueMap.get(checkBoxKey1)) {
										if (checkBoxValue.getText().equals("TICK")) {
											// TICK state comes from the last token alone, not from
											// strs[i], because for rows with a TICK box writerFile
											// puts STICK or DTICK after every other overlay.
											if (strs[strs.length - 1].equals("DTICK")) {
												checkBoxValue.setSelected(false);
											}
											else if (strs[strs.length - 1].equals("STICK")) {
												checkBoxValue.setSelected(true);
											}
										}
										else if (checkBoxValue.getText().equals(strs[i])) {
											checkBoxValue.setSelected(true);
										}
									}
								}
							}
							else if (strs[0].endsWith("1")) {
								checkBoxKey1.setSelected(true);
								for (int i = 1; i < strs.length; i++) {
									for (JCheckBox checkBoxValue : configValueMap.get(checkBoxKey1)) {
										if (checkBoxValue.getText().equals("TICK")) {
											if (strs[strs.length - 1].equals("DTICK")) {
												checkBoxValue.setSelected(false);
											}
											else if (strs[strs.length - 1].equals("STICK")) {
												checkBoxValue.setSelected(true);
											}
										}
										else if (checkBoxValue.getText().equals(strs[i])) {
											checkBoxValue.setSelected(true);
										}
									}
								}
							}
						}
					}
				}
				else {
					for (JCheckBox checkBoxKey1 : configValueMap.keySet()) {
						// A line without a comma only sets the key box. An empty line makes
						// substring throw, which ends reading in the catch with the rows as set so
						// far.
						if ((ChartConstant.getKeyByValue(checkBoxKey1.getText()) != null ? ChartConstant.getKeyByValue(checkBoxKey1.getText()) : checkBoxKey1.getText())
								.equals(line.substring(0, line.length() - 1))) {
							if (line.endsWith("0")) {
								checkBoxKey1.setSelected(false);
							}
							else if (line.endsWith("1")) {
								checkBoxKey1.setSelected(true);
							}
						}
					}
				}
			}
			br.close();
			br = null;
		}catch(Exception e) {
			e.printStackTrace();
			try {
				if(br!=null){
					br.close();
				}
			}catch(Exception eee) {
				e.printStackTrace();
			}
			return indictorPan;
		}
		return indictorPan;
	}
	
	/**
	 *  写入文件。
	 */
	public void writerFile() {	
		FileWriter fileWriter = null;
		PrintWriter out = null;
		try {
			// A FileWriter opened without append empties the file. The stream below then appends
			// to the now empty file, so the file ends up holding only the lines written in this
			// loop.
			fileWriter = new FileWriter(manager.getDataModel().getConfigFile());
			fileWriter.write("");
			fileWriter.flush();
			fileWriter.close();
			out = new PrintWriter(new FileOutputStream(manager.getDataModel().getConfigFile(), true));
			String strx = null;
			for (JCheckBox key : configValueMap.keySet()) {
				// Each line mirrors what creatCheck reads: the key (mapped through
				// ChartConstant.getKeyByValue when it has a mapping), then flag 1 or 0, then the
				// overlays. For example, row A checked with overlay B checked and TICK unchecked
				// is written as A1,B,DTICK.
				strx = ChartConstant.getKeyByValue(key.getText()) != null ? ChartConstant.getKeyByValue(key.getText()) : key.getText();
				if(key.isSelected()){
					strx = strx + "1";
				}else{
					strx = strx + "0";
				}
				for(JCheckBox keyy : configValueMap.get(key)){
					// TICK is always written, as STICK or DTICK, while other overlays are written
					// only when checked.
					if(keyy.getText().equals("TICK")){
						if(keyy.isSelected()){
							strx = strx + ",";
							strx = strx + "STICK";
						}else{
							strx = strx + ",";
							strx = strx + "DTICK";
						}
					}else if(keyy.isSelected()){
						strx = strx + ",";
						strx = strx + keyy.getText();
					}
				}
				out.println(strx);
			}
			out.flush();
			out.close();
			out = null;
		}catch(Exception e) {
			e.printStackTrace();
			try {
				if(fileWriter!=null){
					fileWriter.close();
				}
				if(out!=null){
					out.close();
				}
			}catch(Exception eee) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Checks if is change.
	 *
	 * @return true, if is change
	 */
	public boolean isChange() {
		return isChange;
	}

	/**
	 * Sets the change.
	 *
	 * @param isChange the new change
	 */
	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}
	
	/**
	 *  添加监听器
	 * @param listener
	 */
	public void addButtonPressListener(ButtonPressedListener listener) {
		// Only one listener is kept; a later call replaces the earlier one.
		this.listener = listener;
	}


	/**
	 *  触发监听器
	 */
	public void fireListener() {
		if (listener != null) {
			// Sends CONFIG_REFRESH; with no listener registered, nothing happens.
			ButtonPressedEvent event = new ButtonPressedEvent(ButtonActionType.CONFIG_REFRESH);
			listener.buttonPressed(event);
		}
	}
}
