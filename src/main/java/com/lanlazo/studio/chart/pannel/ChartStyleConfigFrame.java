/*
 * Shows a chart-style settings window with four tabs: general settings, candlestick style, order
 * marks and deal marks. The constructor first builds working copies of the styles (realOrderStyle,
 * realDealStyle, realSty), then init hands them to the tab panels. Confirm does several things in
 * order: it saves any styles flagged as defaults, copies the working styles into every
 * SeriesDataDto and OHLC series, writes the general settings and notifies the listener. It then
 * forces a plot redraw and disposes the window. Cancel also saves flagged defaults before
 * disposing, so default changes persist even when the rest is discarded.
 */
package com.lanlazo.studio.chart.pannel;

import com.lanlazo.stp.STPC;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.chart.ResultChart;
import com.lanlazo.studio.chart.SeriesData.KSeriesData;
import com.lanlazo.studio.chart.dto.ButtonActionType;
import com.lanlazo.studio.chart.dto.ChartData;
import com.lanlazo.studio.chart.dto.KStyle;
import com.lanlazo.studio.chart.dto.SeriesDataDto;
import com.lanlazo.studio.chart.dto.SignStyle;
import com.lanlazo.studio.chart.event.ButtonPressedEvent;
import com.lanlazo.studio.chart.event.ButtonPressedListener;
import com.lanlazo.studio.chart.extend.series.SimpleOHLCSeries;
import com.lanlazo.studio.chart.util.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.ui.RefineryUtilities;

public class ChartStyleConfigFrame extends JFrame{
	
	/**
	 * 控件
	 */
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * 图表对象
	 */
	private Map<String, SignStyle> orderStyle;
	private Map<String, SignStyle> dealStyle;
	private OrderDealTabPanel order;
	private OrderDealTabPanel deal;
	private KStyleTabPanel KTab;
	private RuleChartConfigPanel basicPanel;
	private Map<String, SignStyle> realOrderStyle;
	private Map<String, SignStyle> realDealStyle;
	private Map<String, SeriesDataDto> dto;
	private KStyle realSty;
	private KStyle defSty;
	private ResultChart chart;
	private ChartData data;
	private JTabbedPane tabbedPane;
	private ButtonPressedListener listener;
	
	/**
	 * All fields must be assigned before init runs, because init passes them straight into the tab
	 * panels; data, chart and its manager must be non-null.
	 */
	public ChartStyleConfigFrame(Map<String, SeriesDataDto> dto, ResultChart chart, ChartData data, ButtonPressedListener listener){
		super("结果图配置");
		this.listener = listener;
		Image image = GUIUtil.getDefaultStreamImage();
		if(image!=null){
			setIconImage(image);
		}
		this.setMinimumSize(new Dimension(400,350));
		this.setResizable(true);
		// 初始化图表信息
		this.dto = dto;
		this.chart = chart;
		this.data = data;
		this.orderStyle = data.getOrderSign();
		this.dealStyle = data.getDealSign();
		defSty = data.getkStyle();
		this.realOrderStyle = new HashMap<>();
		this.realDealStyle = new HashMap<>();
		// 实盘直接拿第一个结果关联的样式，否则拿图表数据中的样式
		if (chart.getManager().getDataModel().isStrategy()) {
			for (String position : dto.keySet()) {
				SeriesDataDto item = dto.get(position);
				
				realOrderStyle.put("买开", item.getBuyOpenOrderData().getStyle().clone());
				realOrderStyle.put("买平", item.getBuyCloseOrderData().getStyle().clone());
				realOrderStyle.put("卖开", item.getSellOpenOrderData().getStyle().clone());
				realOrderStyle.put("卖平", item.getSellCloseOrderData().getStyle().clone());
				realDealStyle.put("买开", item.getBuyOpenData().getStyle().clone());
				realDealStyle.put("买平", item.getBuyCloseData().getStyle().clone());
				realDealStyle.put("卖开", item.getSellOpenData().getStyle().clone());
				realDealStyle.put("卖平", item.getSellCloseData().getStyle().clone());
				break;
			}
		} else {
			// Cloning each entry lets the tabs edit copies, leaving the ChartData maps as they
			// were until defaults are saved.
			for (String model : orderStyle.keySet()) {
				realOrderStyle.put(model, orderStyle.get(model).clone());
			}
			for (String model : dealStyle.keySet()) {
				realDealStyle.put(model, dealStyle.get(model).clone());
			}
		}
		// Takes the style of the first OHLC series of the first position that has K data; if that
		// style is null the search moves on to the next position. It falls back to a clone of the
		// default style when nothing is found.
		for (String position : dto.keySet()) {
			KSeriesData kDate = dto.get(position).getkData();
			if(kDate != null){
				for (String model : kDate.getkSeries().keySet()) {
					realSty = ((SimpleOHLCSeries)kDate.getkSeries().get(model)).getkStyle();
					break;
				}
			}
			if (realSty != null) break;
		}
		if (realSty == null) {
			realSty=defSty.clone();
		}

		// init must come after realSty is resolved, since KStyleTabPanel receives it directly.
		init();
		this.setVisible(true);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// 将窗口放在屏幕中央
		RefineryUtilities.centerFrameOnScreen(this);
	}
	
	public void init(){
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		JPanel center = new JPanel();
		this.getContentPane().add(center, BorderLayout.CENTER);
		center.setLayout(new BorderLayout());
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		center.add(tabbedPane,BorderLayout.CENTER);
		basicPanel = new RuleChartConfigPanel(chart.getChartPlot().getAllLabelMap(),chart.getManager());
		tabbedPane.addTab("常规",basicPanel);
		KTab = new KStyleTabPanel(defSty,realSty);
		tabbedPane.addTab("风格", KTab);
		order = new OrderDealTabPanel(this.orderStyle, this.realOrderStyle);
		tabbedPane.addTab("委托", order);
		deal = new OrderDealTabPanel(this.dealStyle, this.realDealStyle);
		tabbedPane.addTab("成交", deal);
		
		JPanel south = new JPanel();
		this.getContentPane().add(south, BorderLayout.SOUTH);
		south.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		okButton=new JButton("确认");
		cancelButton = new JButton("取消");
		south.add(okButton);
		south.add(cancelButton);
		
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only the visible tab is refreshed here; edits on other tabs were already
				// captured by the tab-change listener below.
				switch (tabbedPane.getSelectedIndex()) {
				case 0:// 常规
					basicPanel.refreshStyle();
					break;
				case 1:// 风格
					KTab.refreshStyle();
					break;
				case 2:// 委托
					order.refreshStyle();
					break;
				case 3:// 成交
					deal.refreshStyle();
					break;
				}
				// Defaults are saved before the working styles are applied to the series.
				refreshSignDefault();
				for (String model : dto.keySet()) {
					final SeriesDataDto item = dto.get(model);
					// Part-filled order series get the same style object as the full order series
					// of the same direction and action.
					if(chart.getManager().getDataModel().isStrategy()){
						//实盘的时候需要改变SeriesDataDto的样式
						item.getBuyOpenData().setStyle(deal.getRealStyle().get("买开"));
						item.getBuyCloseData().setStyle(deal.getRealStyle().get("买平"));
						item.getSellOpenData().setStyle(deal.getRealStyle().get("卖开"));
						item.getSellCloseData().setStyle(deal.getRealStyle().get("卖平"));
						
						item.getBuyOpenOrderData().setStyle(order.getRealStyle().get("买开"));
						item.getBuyCloseOrderData().setStyle(order.getRealStyle().get("买平"));
						item.getSellOpenOrderData().setStyle(order.getRealStyle().get("卖开"));
						item.getSellCloseOrderData().setStyle(order.getRealStyle().get("卖平"));
						item.getBuyOpenPartOrderData().setStyle(order.getRealStyle().get("买开"));
						item.getBuyClosePartOrderData().setStyle(order.getRealStyle().get("买平"));
						item.getSellOpenPartOrderData().setStyle(order.getRealStyle().get("卖开"));
						item.getSellClosePartOrderData().setStyle(order.getRealStyle().get("卖平"));
					}
					
					KSeriesData kData = item.getkData();
					if(kData != null){
						Map ohlcData = kData.getkSeries();
						for (String model1 : (Set<String>) ohlcData.keySet()) {
							// In strategy mode setkStyle is used and otherwise setIndkStyle; both
							// receive the indicator count plus three as the second argument.
							if(chart.getManager().getDataModel().isStrategy()){
								((SimpleOHLCSeries)ohlcData.get(model1)).setkStyle(KTab.getRealSty(),chart.getManager().getDataModel().getIndicatorSize()+3);
							}else{
								((SimpleOHLCSeries)ohlcData.get(model1)).setIndkStyle(KTab.getRealSty(),chart.getManager().getDataModel().getIndicatorSize()+3);
							}
						}
					}
				}
				basicPanel.writeFile();
				if(listener != null){
					ButtonPressedEvent event2 = new ButtonPressedEvent(ButtonActionType.CONFIG_REFRESH);
					listener.buttonPressed(event2);
				}
				//强制使更新风格生效
				chart.getChartPlot().getCombinedDomainXYPlot().notifyListeners(new PlotChangeEvent(chart.getChartPlot().getCombinedDomainXYPlot()));
				dispose();
			}
		});
		
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshSignDefault();
				dispose();
			}
		});
		
		// Every tab switch refreshes all four panels, so whatever was edited on the tab just left
		// is stored before another tab is shown.
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				basicPanel.refreshStyle();
				order.refreshStyle();
				deal.refreshStyle();
				KTab.refreshStyle();
			}
		});
	}
	
	/**
	 * Does nothing unless at least one panel flagged its style as the new default. It replaces the
	 * matching ChartData maps or K style, then rewrites the whole config file: one "order" line
	 * per order sign, one "deal" line per deal sign, and finally the K style line.
	 */
	private void refreshSignDefault() {
		if (order.isSetDef() || deal.isSetDef() || KTab.isSetDef()) {
			this.data.getSignStyle();
			if (order.isSetDef()) {
				this.data.setOrderSign(order.getDefStyle());
			}
			if (deal.isSetDef()) {
				this.data.setDealSign(deal.getDefStyle());
			}
			if (KTab.isSetDef()) {
				this.data.setkStyle(KTab.getDefSty());
			}

			String file = this.data.getChartConfigFile();
			if (file != null) {
				File f = new File(file);
				// A failure to create the file is only printed; writing is still attempted and any
				// exception there is printed as well.
				if (!f.exists()) {
					try {
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				PrintWriter pw = null;
				try {
					pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f),STPC.CHARSET_UTF8));
					for (String key : this.data.getOrderSign().keySet()) {
						pw.println(StringUtil.join("order", key, this.data.getOrderSign().get(key).toString()));
					}
					for (String key : this.data.getDealSign().keySet()) {
						pw.println(StringUtil.join("deal", key, this.data.getDealSign().get(key).toString()));
					}
					pw.println(this.data.getkStyle().toString());
					pw.flush();
					pw.close();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					try {
						if(pw!=null){
							pw.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public static void main(String[] args) {
		
	}
}
