/*
 * Shows a small hint window during start-up whose label is animated by a background thread, and
 * closing the window exits the application. The thread loops until it is interrupted.
 */
package com.lanlazo.studio.chart;

import com.lanlazo.studio.chart.util.GUIUtil;

import java.awt.Image;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * 初始化完成进度图
 * */
public class InitProgressReadFile extends JFrame {

	private static final long serialVersionUID = 1L;
	private JLabel lab;

	public InitProgressReadFile() {
		super("提示");
	}

	//开启线程
    public void display(){
    	//初始化
    	lab = new JLabel();
		//设置图标
		List<Image> images = GUIUtil.getDefaultStreamImages();
		if(images!=null){
			setIconImages(images);
		}
 		//添加提示标签
		getContentPane().add(lab);
        //设置窗口大小和位置
        setSize(400, 60);
        setLocation(700, 500);
        setVisible(true);
        setResizable(false);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					String value;
					// Each pass starts from the base text and appends one dot per second for six
					// seconds, so the label grows from one to six dots and then starts over.
					while(true){
						value ="正在初始化数据";
						for(int ii = 0 ; ii < 6; ii++) {
							value += '.';
							lab.setText(value);
							Thread.sleep(1000);
						}	
					}
				}catch (InterruptedException e){
					e.printStackTrace();
				}
			}
		}).start();
    }
}
