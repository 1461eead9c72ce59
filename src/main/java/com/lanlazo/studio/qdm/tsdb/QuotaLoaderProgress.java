/*
 * Shows a small fixed-size window that tracks a data import and lets the user abort it. The
 * importer drives it through the QuotaLoaderHandler callbacks. onBegin shows the window, pgsChange
 * is called once per step and returns false once cancel is set, exceptionCaught reports a failure,
 * and onEnd disposes the window. The caller sets the step count with setTotalMaximum and the date
 * range with setStartYmd and setEndYmd, and bumps the running total with quotaIncrement; these
 * values only feed the labels. Closing the window or pressing the button asks for confirmation
 * and, on yes, ends the whole process.
 */
package com.lanlazo.studio.qdm.tsdb;

import com.lanlazo.mds.tsdb.TSDBQueryRequest;
import com.lanlazo.studio.chart.util.GUIUtil;
import com.lanlazo.studio.qdm.ImportKilledException;
import com.lanlazo.studio.qdm.QuotaLoaderHandler;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuotaLoaderProgress extends JFrame implements QuotaLoaderHandler{
	private final static Log log = LogFactory
			.getLog(QuotaLoaderProgress.class);

	private JPanel panel;
	private JLabel lblMsg;
	private JLabel lblTotal;
	private JLabel lblCurrent;
	private JProgressBar pbTotal;
	private JButton btnCancel;
	
	/**
	 * Set only in confirmDispose and read by pgsChange to tell the importer to stop.
	 */
	private boolean cancel;
	
	private int startYmd;
	private int endYmd;
	private int currentIndex;
	/**
	 * Step count shown after the slash in the total label. It stays 0 until setTotalMaximum is
	 * called, while the bar's own maximum starts at 100.
	 */
	private int maximum;

	private long quotaNum;
	/**
	 * Time of the last update to the current-contract label. Starting at 0 makes the first
	 * TSDBQueryRequest update it at once.
	 */
	private long sysMillis;
	
	/**
	 * Create the frame.
	 */
	public QuotaLoaderProgress() {
		init();
	}

	private void init(){
		this.setTitle("正在导入数据");
		// The close button does nothing by itself, so the window listener below can ask for
		// confirmation first.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setResizable(false);
		setBounds(100, 100, 507, 182);
		panel = new JPanel();
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(panel);
		
		List<Image> images = GUIUtil.getDefaultStreamImages();
		if (images != null) {
			this.setIconImages(images);
		}
		
		// With no layout manager, every component keeps the absolute bounds set on it.
		panel.setLayout(null);
		
		lblMsg = new JLabel("行情数据正在初始化，请稍后...");
		lblMsg.setFont(new Font("宋体", Font.PLAIN, 13));
		lblMsg.setVerticalAlignment(SwingConstants.TOP);
		lblMsg.setHorizontalAlignment(SwingConstants.LEFT);
		lblMsg.setBounds(27, 13, 427, 33);
		panel.add(lblMsg);
		
		lblTotal = new JLabel("导入进度(0/0)");
		lblTotal.setFont(new Font("宋体", Font.BOLD, 13));
		lblTotal.setBounds(37, 40, 427, 15);
		panel.add(lblTotal);
		
		pbTotal = new JProgressBar();
		pbTotal.setStringPainted(true);
		pbTotal.setMaximum(100);
		pbTotal.setBounds(37, 65, 427, 15);
		panel.add(pbTotal);
		
		lblCurrent = new JLabel("正在导入...");
		lblCurrent.setFont(new Font("宋体", Font.PLAIN, 13));
		lblCurrent.setBounds(37, 90, 427, 15);
		panel.add(lblCurrent);
		
		btnCancel = new JButton("取消");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				confirmDispose("取消"); 
				}
			});

		btnCancel.setBounds(393, 115, 71, 23);
		panel.add(btnCancel);
		
		addWindowListener(new WindowAdapter(){
			/* 
			 * 关闭窗口时，对当前窗口的处理
			 * (non-Javadoc)
			 * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
			 */
			@Override
			public void windowClosing(WindowEvent e){
				confirmDispose("关闭");        
				}
			});
	}
	@Override
	public void onBegin() {
		setVisible(true);
	}


	@Override
	public void onEnd() {
		dispose();
	}

	@Override
	public boolean pgsChange(int totalIndex,int totalNum, Object data) {
		if(data instanceof TSDBQueryRequest){
			long sm = System.currentTimeMillis();
			if(sm-sysMillis>2000){
				TSDBQueryRequest request = (TSDBQueryRequest) data;
				lblCurrent.setText("正在导入:"+request.getContractCode()+"["+startYmd+"-"+endYmd+"], 总计导入:"+quotaNum+"条");
				sysMillis =sm;
			}
		}
		
		currentIndex++;
		pbTotal.setValue(currentIndex);
		lblTotal.setText("导入进度("+currentIndex+"/"+maximum+")");
		// Returning false tells the caller to stop importing.
		return !cancel;
	}

	@Override
	public void exceptionCaught(Throwable e) {
		// An ImportKilledException gets no dialog; any other error shows its message before the
		// window closes.
		if(!(e instanceof ImportKilledException)){
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		
		dispose();
	}
	
	/**
	 * Fills the bar to its maximum, however many steps were counted.
	 */
	public void toEnd(){
		pbTotal.setValue(pbTotal.getMaximum());
	}

	public void setTotalMaximum(int maximum){
		this.maximum = maximum;
		pbTotal.setMaximum(maximum);
	}
	
	public int getTotalMaximum(){
		return this.maximum;
	}
	
	public void quotaIncrement(){
		quotaNum++;
	}
	
	public int getStartYmd() {
		return startYmd;
	}

	public void setStartYmd(int startYmd) {
		this.startYmd = startYmd;
	}

	public int getEndYmd() {
		return endYmd;
	}

	public void setEndYmd(int endYmd) {
		this.endYmd = endYmd;
	}
	
	private void confirmDispose(String task){
		int str = JOptionPane.showConfirmDialog(QuotaLoaderProgress.this, 
				"数据正在初始化，确定要"+ task+"吗？", "提示", JOptionPane.YES_NO_OPTION);
		// 0 is JOptionPane.YES_OPTION. After dispose the JVM exits with status 1, so a confirmed
		// cancel ends the process rather than waiting for the importer to read the flag.
		if(str == 0){
			dispose();
			cancel = true;
			System.exit(1);
		}
	}
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Runs the window on its own. A background thread reports a fixed request every 500 ms
		// forever, and because it is not a daemon it keeps the JVM alive after main returns from
		// its 10 second sleep.
		final QuotaLoaderProgress frame = new QuotaLoaderProgress();
		
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		new Thread(new Runnable(){
			public void run() {
				frame.setTotalMaximum(100);
				TSDBQueryRequest request = new TSDBQueryRequest("", "");
				request.setContractCode("IF1409");
				frame.setStartYmd(20140916);
				frame.setEndYmd(20140916);
				
				while(true){
					frame.pgsChange(1, 0, request);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();

		try {
			Thread.sleep(10*1000);
		} catch (InterruptedException e) {
		}
	}

}
