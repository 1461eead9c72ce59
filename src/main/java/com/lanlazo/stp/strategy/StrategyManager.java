/*
 * Declares per-user strategy lifecycle operations: create, find, pause, start, stop, remove,
 * restart and update. Strategies are passed and returned as IBaseStrategy views. Overloads taking
 * a StrategyRelationListener or StrategyEditListener add a callback argument to the same
 * operation.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.events.StrategyEditListener;
import com.lanlazo.stp.events.StrategyRelationListener;

import java.util.List;

/**
 * 策略管理器：按用户创建、查找、启停和更新策略。
 */
public interface StrategyManager {

    IBaseStrategy create(String userId, IBaseStrategy strategy);

    IBaseStrategy create(String userId, IBaseStrategy strategy, StrategyRelationListener listener);

    IBaseStrategy createDeserialSty(String userId, IBaseStrategy strategy);

    List<IBaseStrategy> findAll();

    List<IBaseStrategy> findAll(StrategyFilter filter);

    IBaseStrategy findByStrategyId(String strategyId);

    List<IBaseStrategy> findByUser(String userId);

    IBaseStrategy findByUserAndStrategyId(String userId, String strategyId);

    String findUserByStrategyId(String strategyId);

    IBaseStrategy pause(String userId, String strategyId);

    IBaseStrategy remove(String userId, String strategyId);

    IBaseStrategy start(String userId, String strategyId);

    IBaseStrategy stop(String userId, String strategyId);

    /**
     * Restart and update take only a strategy ID, unlike pause, start, stop and remove, which also
     * need the user ID.
     */
    IBaseStrategy restartByParam(String strategyId, StrategyParam param);

    IBaseStrategy restartByParam(String strategyId, StrategyParam param, StrategyRelationListener listener);

    /**
     * Besides restarting from a new StrategyParam, a strategy can be restarted from an
     * IBaseStrategy instance.
     */
    IBaseStrategy restart(String strategyId, IBaseStrategy strategy);

    IBaseStrategy restart(String strategyId, IBaseStrategy strategy, StrategyRelationListener listener);

    void update(String strategyId, StrategyParam param);

    void update(String strategyId, StrategyParam param, StrategyEditListener listener);
}
