/*
 * Base progress window: display builds a 0–100 bar and a side button whose click calls the
 * subclass close, and closing the window exits the application. The button text depends on the
 * name given at construction. The no-argument constructor passes an empty name, which gets the
 * chart button. dispose is routed onto the event dispatch thread, and the caller waits for it to
 * finish.
 */
package com.lanlazo.studio.chart;

import com.lanlazo.studio.chart.util.GUIUtil;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

public abstract class ProgressReadFile extends JFrame {

	private static final long serialVersionUID = 1L;

	private JProgressBar probar=null;		//进度条
	private String name;

	public ProgressReadFile() {
		this("");
	}

	public ProgressReadFile(String name) {
		super("正在运行");
		this.name = name;
	}

	//显示进度窗口
    public void display(){
    	//初始化
		init();
		//设置图标
		List<Image> images = GUIUtil.getDefaultStreamImages();
		if(images!=null){
			setIconImages(images);
		}
		//添加进度条和按钮
		getContentPane().add(probar);
		JButton jbutton;
		// Only the exact name "portfolio" gets the stop label; any other name gets the chart
		// label, and name must not be null.
		if(name.equals("portfolio")){
			jbutton = new JButton("停止");
		} else {
			jbutton = new JButton("显示行情图");
		}
        jbutton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				close();				
			}
        });
        getContentPane().add(jbutton,BorderLayout.EAST);
        //设置窗口大小和位置
        setSize(500, 60);
        setLocation(700, 500);
        setVisible(true);
        setResizable(false);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
    
	/**
	 * 初始化
	 */
	private void init(){
		//建立进度条
		probar=new JProgressBar(0,100);
	    probar.setStringPainted(true);
	}
	
	/**
	 * 设置进度条展示的进度值
	 * */
	public void setProgressValue(int value){
		// The bar exists only after display has run init, so display must come first.
		probar.setValue(value);	
	}
    
	protected abstract void close();
	
	/**
	 * 在事件分发线程中释放窗口
	 * */
	@Override
	public void dispose() {
		try {
			// invokeAndWait blocks the caller until the window is disposed; called from the event
			// dispatch thread itself it throws an Error that this catch does not handle, which is
			// why subclasses call dispose from their own threads.
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					myDispose();
				}
			});
		} catch (Exception e) {
			
		}
	}

	/**
	 * The helper reaches JFrame's dispose from inside the Runnable, because calling dispose there
	 * would re-enter this override.
	 */
	private void myDispose() {
		super.dispose();
	}
}
