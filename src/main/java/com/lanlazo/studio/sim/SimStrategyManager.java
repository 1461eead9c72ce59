/*
 * A singleton StrategyManager for simulation in which every management operation is refused: each
 * method shown throws OperationNotSupportException with one fixed message. In this document its
 * only use is as the manager argument passed to StrategyTemplateUtil.createObjectValue when
 * SingleStrategyScheduler builds parameter values. That code therefore gets a manager object, but
 * any create, lookup, lifecycle, update or restart call made on it fails at once.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.stp.events.StrategyEditListener;
import com.lanlazo.stp.events.StrategyRelationListener;
import com.lanlazo.stp.exception.OperationNotSupportException;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyFilter;
import com.lanlazo.stp.strategy.StrategyManager;
import com.lanlazo.stp.strategy.StrategyParam;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimStrategyManager implements StrategyManager {
	
	private static Log log = LogFactory.getLog(SimStrategyManager.class);
	/**
	 * Created eagerly when the class loads; the private constructor keeps getInstance as the only
	 * way to obtain it.
	 */
	private static final SimStrategyManager instance = new SimStrategyManager();
	private SimStrategyManager(){}
	public static SimStrategyManager getInstance() {
		return instance;
	}
	/**
	 * Throws rather than returning null, so a caller expecting a created strategy gets an
	 * exception.
	 */
	@Override
	public IBaseStrategy create(String userId, IBaseStrategy strategy) {
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	@Override
	public List<IBaseStrategy> findAll() {
		// Lookups also throw instead of returning an empty list, so callers cannot treat this
		// manager as simply having no strategies.
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	@Override
	public List<IBaseStrategy> findAll(StrategyFilter filter) {
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	@Override
	public IBaseStrategy findByStrategyId(String strategyId) {
		// Single-strategy lookups by id, user, or user and id all throw the same exception.
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	@Override
	public List<IBaseStrategy> findByUser(String userId) {
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	@Override
	public IBaseStrategy findByUserAndStrategyId(String userId,
			String strategyId) {
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	@Override
	public String findUserByStrategyId(String strategyId) {
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	/**
	 * Lifecycle calls (pause, remove, start, stop) are refused the same way as creation.
	 */
	@Override
	public IBaseStrategy pause(String userId, String strategyId) {
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	@Override
	public IBaseStrategy remove(String userId, String strategyId) {
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	@Override
	public IBaseStrategy restartByParam(String strategyId, StrategyParam param) {
		// Restarting, with parameters or with a strategy object, is unsupported.
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	@Override
	public IBaseStrategy restart(String strategyId, IBaseStrategy strategy) {
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	@Override
	public IBaseStrategy start(String userId, String strategyId) {
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	@Override
	public IBaseStrategy stop(String userId, String strategyId) {
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	@Override
	public void update(String strategyId, StrategyParam param) {
		// Parameter updates are refused; in the listener overload the listener is never called.
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	@Override
	public void update(String strategyId, StrategyParam param,
			StrategyEditListener listener) {
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}

	@Override
	public IBaseStrategy createDeserialSty(String userId, IBaseStrategy strategy) {
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}
	@Override
	public IBaseStrategy create(String userId, IBaseStrategy strategy,
			StrategyRelationListener strategyRelationListener) {
		// The overloads taking a StrategyRelationListener throw before the listener is used.
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}
	@Override
	public IBaseStrategy restartByParam(String strategyId,
			StrategyParam param,
			StrategyRelationListener strategyRelationListener) {
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}
	@Override
	public IBaseStrategy restart(String strategyId,
			IBaseStrategy strategy,
			StrategyRelationListener strategyRelationListener) {
		throw new OperationNotSupportException("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c");
	}
	
	
}
