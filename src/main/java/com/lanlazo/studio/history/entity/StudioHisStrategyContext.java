/*
 * Caches the objects of one history session in four concurrent maps, keyed by opt class name,
 * portfolio id, strategy id and order local id. The handlers check these maps to decide whether an
 * object is new, and so whether to create or update its stored record. They remove entries when an
 * object finishes. ConcurrentHashMap rejects null keys and values, so adding an object whose key
 * is null throws.
 */
package com.lanlazo.studio.history.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 历史策略上下文
 * 
 *
 */
public class StudioHisStrategyContext {

	private Map<String/* optClassName */, HisOptBasic> opts = new ConcurrentHashMap<>();
	private Map<String/* portfolioId */, HisPortfolioBasic> portfolioBasics = new ConcurrentHashMap<>();
	private Map<String/* StrategyId */, HisStrategy> strategies = new ConcurrentHashMap<>();
	private Map<String/* orderId */, HisOrder> orders = new ConcurrentHashMap<>();

	/**
	 * Replaces any existing entry with the same class name; a null className in getOptBasic or
	 * removeOptBasic throws, as those methods have no guard.
	 */
	public void addOptBasic(HisOptBasic optBasic) {
		opts.put(optBasic.getClassName(), optBasic);
	}

	public HisOptBasic getOptBasic(String className) {
		return opts.get(className);
	}

	public void removeOptBasic(String className) {
		opts.remove(className);
	}

	public void addPortfolioBasic(HisPortfolioBasic portfolioBasic) {
		portfolioBasics.put(portfolioBasic.getPortfolioId(), portfolioBasic);
	}

	public HisPortfolioBasic getPortfolioBasic(String portfolioId) {
		return portfolioBasics.get(portfolioId);
	}

	public void removePortfolioBasic(String portfolioId) {
		portfolioBasics.remove(portfolioId);
	}

	public void addStrategy(HisStrategy strategy) {
		strategies.put(strategy.getStrategyId(), strategy);
	}

	public HisStrategy getStrategy(String StrategyId) {
		// The guard is needed because ConcurrentHashMap.get throws on a null key.
		if (StrategyId == null) {
			return null;
		}
		return strategies.get(StrategyId);
	}

	public void removeStrategy(String strategyId) {
		if (strategyId == null) {
			return;
		}
		strategies.remove(strategyId);
	}

	public void addOrder(HisOrder order) {
		orders.put(order.getLocalID(), order);
	}

	public void removeOrder(String localId) {
		if (localId == null) {
			return;
		}
		orders.remove(localId);
	}

	/**
	 * 根据策略id删除委托单
	 * 
	 * @param strategyId
	 */
	public void removeOrdersByStrategyId(String strategyId) {
		// Copies the keys first so the loop walks a fixed list; orders added during the loop are
		// not visited.
		String[] keys = orders.keySet().toArray(new String[0]);

		for (String key : keys) {
			HisOrder order = orders.get(key);
			// Orders with no strategy attached are kept.
			if (order == null || order.getStrategy() == null) {
				continue;
			}

			// A null strategyId matches no order whose strategy has an id, so nothing is removed.
			if (order.getStrategy().getStrategyId().equals(strategyId)) {
				orders.remove(key);
			}
		}
	}

	public HisOrder getOrder(String localId) {
		if (localId == null) {
			return null;
		}
		return orders.get(localId);
	}

}
