/*
 * Progress view for a portfolio simulation; closing it stops the controller, then the data source,
 * then disposes itself, on a new thread.
 */
package com.lanlazo.studio.sim.portfolio;

import com.lanlazo.studio.chart.ProgressReadFile;
import com.lanlazo.studio.mds.MDS;

public class PortfolioProgressReadFile extends ProgressReadFile {
	private PortfolioStrategyController controller;
	private MDS mds;
	
	public PortfolioProgressReadFile(PortfolioStrategyController controller,MDS mds) {
		super("portfolio");
		this.controller = controller;
		this.mds = mds;
	}
	
	@Override
    protected void close() {
		new Thread(new Runnable(){
			public void run() {
				controller.stop();
				mds.stop();
				dispose();
		    }
		}).start();
    }
	
}
