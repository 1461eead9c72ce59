/*
 * Keeps a side panel of indicator names and current values for chart panels of type INDICATOR or
 * PROFIT. init adds a name label and a value label to the vertical box for each new label name and
 * records the pair in indicatorLabels. chartChanged recolours the pair named by the event and
 * shows the item's value, or blanks every value when the item is null. initDetailInfoPanel must be
 * called before init, because init adds labels to indicatorPanel, which it creates; dispose
 * empties both the panel and the map.
 */
package com.lanlazo.studio.chart.pannel;

import com.lanlazo.stp.util.MathUtil;
import com.lanlazo.studio.chart.dto.ChartPanelType;
import com.lanlazo.studio.chart.event.ChartPanelChangeEvent;
import com.lanlazo.studio.chart.event.ChartPanelChangeListener;
import com.lanlazo.studio.chart.event.PanelLabelEvent;
import com.lanlazo.studio.chart.extend.series.SimpleTimeDataItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

public class IndicatorDetailInfoPanel implements ChartPanelChangeListener {
	private JPanel indicatorPanel;
	private Map<String,JLabel[]> indicatorLabels = new HashMap<>();
	
	/**
	 * The preferred width is fixed at 150 with no preferred height, so the scroll pane lets the
	 * list grow vertically.
	 */
	public JScrollPane initDetailInfoPanel(){
		
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout());
		detailPanel.setBackground(Color.BLACK);
		
		JLabel title = new JLabel(" 指标信息");
		title.setForeground(Color.YELLOW);
		title.setHorizontalAlignment(SwingConstants.LEFT);
		title.setFont(new Font("黑体", Font.BOLD, 16));
		JPanel indicatorDetail = new JPanel();
		indicatorDetail.setLayout(new GridLayout(1,1));
		indicatorDetail.setBorder(new MatteBorder(1, 0, 0, 0, Color.RED));
		indicatorDetail.setBackground(Color.BLACK);
		this.indicatorPanel = new JPanel();
		indicatorPanel.setLayout(new BoxLayout(indicatorPanel, BoxLayout.Y_AXIS));
		indicatorPanel.setBackground(Color.BLACK);
		
		indicatorDetail.add(indicatorPanel);
		detailPanel.add(title,BorderLayout.PAGE_START);
		detailPanel.add(indicatorDetail,BorderLayout.CENTER);
		
		JScrollPane scrlist = new JScrollPane(detailPanel);
		scrlist.setBorder(new MatteBorder(0, 0, 0, 0, Color.RED));
		scrlist.setPreferredSize(new Dimension(150,-1));
		return scrlist;
	}
	
	@Override
	public void chartChanged(ChartPanelChangeEvent e) {
		if(e==null){
			return;
		}
		if(e.getChartPanelType().equals(ChartPanelType.INDICATOR)||e.getChartPanelType().equals(ChartPanelType.PROFIT)){
			try {
				// A non-SimpleTimeDataItem item throws ClassCastException, which is caught and
				// printed below.
				SimpleTimeDataItem item =  (SimpleTimeDataItem) e.getItem();
				if(item!=null){
					//1、获取Item对于的label名字
					String key = e.getName();
					//2、通过label名字lineLabels获取对应的线的label，设置颜色
					if(indicatorLabels.isEmpty()||!indicatorLabels.containsKey(key)){
						return;
					}
					JLabel[] labels = indicatorLabels.get(key);
					for (int i = 0; i < labels.length; i++) {
						labels[i].setForeground((Color)e.getColor());
					}
					//3、获取Item对应的值，显示在值label上
					labels[1].setText(MathUtil.roundFromPoint(item.getValue().doubleValue(),2));
				}else{
					//恢复默认值
					for (String key : indicatorLabels.keySet()) {
						JLabel[] labels = indicatorLabels.get(key);
						labels[1].setText(" ");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void init(PanelLabelEvent e) {
		if(e.getType().equals(ChartPanelType.INDICATOR)||e.getType().equals(ChartPanelType.PROFIT)){
			try {
				// A repeated label name is ignored, so the first pair registered is kept and
				// labels appear in the order of first registration.
				if(indicatorLabels.get(e.getLabelName())==null){
					JLabel keyLabel = new JLabel(" " + e.getLabelName());
					keyLabel.setHorizontalAlignment(SwingConstants.LEFT);
					keyLabel.setForeground(Color.WHITE);
					this.indicatorPanel.add(keyLabel);
					JLabel valueLabel = new JLabel(); 
					valueLabel.setHorizontalAlignment(SwingConstants.LEFT);
					valueLabel.setForeground(Color.RED);
					this.indicatorPanel.add(valueLabel);
					indicatorLabels.put(e.getLabelName(), new JLabel[]{keyLabel,valueLabel});
				}else{
					return;
				}
				
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void dispose(){
		try {
			indicatorPanel.removeAll();
			indicatorLabels.clear();
			indicatorPanel.repaint();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
