package com.lanlazo.studio.sim;

import com.lanlazo.studio.opt.ParamConfig;

import java.util.Map;

/**
 * A utility which schedule strategies according to given parameters.
 */
public interface StrategyScheduler {
	/**
	 * Initialize the scheduler.
	 * @param params Given parameters for strategies. Each set of parameters consists of variables' name
	 *  and its values, and should belong to one strategy.
	 * @throws Throwable any exception and occurred in internal.
	 */
	public void initialize(Map<String,ParamConfig> params) throws Throwable;

	/**
	 * Whether is it initialized.
	 */
	public boolean initialized();
	
	/**
	 * Start strategies.
	 * @throws Throwable any exception and occurred in internal.
	 */
	public void start() throws Throwable;
	
	/**
	 * Unlike initialize and start, this declares no checked exception, so implementations must
	 * handle shutdown failures themselves.
	 */
	public void stop();
	
	public void openReportWindow();
	
}
