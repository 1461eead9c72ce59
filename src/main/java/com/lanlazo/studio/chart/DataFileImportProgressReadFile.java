/*
 * Shows a small fixed-position window with a 0–100 progress bar that paints its percentage text
 * while data is read. Subclasses push values through setProgressValue and supply close. The bar is
 * created only when display runs init, so the value methods must not be called before display.
 */
package com.lanlazo.studio.chart;

import com.lanlazo.studio.chart.util.GUIUtil;

import java.awt.Image;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

import org.jfree.ui.ApplicationFrame;

public abstract class DataFileImportProgressReadFile extends ApplicationFrame {

	private static final long serialVersionUID = 1L;

	private JProgressBar probar=null;			//进度条

	public DataFileImportProgressReadFile() {
		super("正在读取数据");
	}

	//显示进度窗口
    public void display(){
    	//初始化
 		init();
 		//设置图标
 		Image image = GUIUtil.getDefaultStreamImage();
 		if(image != null){
 			setIconImage(image);
 		}
 		//添加进度条
 		getContentPane().add(probar);
        //设置窗口大小和位置
        setSize(500, 60);
        setLocation(700, 500);
        setVisible(true);
        setResizable(false);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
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
		probar.setValue(value);	
	}
	
	/**
	 * 获得进度条当前值
	 * */
	public int getProgressValue(){
		return probar.getValue();
	}
    
	protected abstract void close();
	
	/**
	 * The empty override replaces ApplicationFrame's own closing handler, so closing the window
	 * only disposes it through DISPOSE_ON_CLOSE instead of ending the application.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
	}

}
