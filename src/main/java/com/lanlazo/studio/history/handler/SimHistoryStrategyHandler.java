/*
 * Records a strategy the first time its id is seen: it stamps the create time, creates the stored
 * record and caches the strategy in the context. Each later call with that id only copies the new
 * params onto the cached object and stores them.
 */
package com.lanlazo.studio.history.handler;

import com.lanlazo.studio.history.entity.HisStrategy;
import com.lanlazo.studio.history.entity.StudioHisStrategyContext;

import java.util.Date;

public class SimHistoryStrategyHandler extends StudioAbstractLogHandler {

	public void process(StudioHisStrategyContext context, HisStrategy strategy) throws Exception {
		// 查看缓存中是否已存在
		HisStrategy strategyDb = context.getStrategy(strategy.getStrategyId());
		if (strategyDb == null) {
			// A create time set by the caller is kept.
			if (strategy.getCreateTime() == null) {
				strategy.setCreateTime(new Date());
			}

			// 91: 虚拟策略
			if (strategy.getStrategyType() == 91) {
				// 虚拟策略 创建后直接保存
				this.getHisStrategyLogic().createVirtualHisStrategy(strategy);
			} else {
				// The opt basic is looked up by class name; when one was registered earlier, the
				// run type is set to "opt".
				strategy.setOptBasic(context.getOptBasic(strategy.getClassName()));
				if (strategy.getOptBasic() != null) {
					strategy.setRunType("opt");
				}
				this.getHisStrategyLogic().createHisStrategy(strategy);
			}
			// Cached only after the record is created, so if creation throws, the next call tries
			// to create it again.
			context.addStrategy(strategy);
		} else {
			// 保存最后一条参数信息
			strategyDb.setParams(strategy.getParams());

			// 更新参数
			this.getHisStrategyLogic().createHisStrategyParams(strategyDb);
		}
	}

	@Override
	@Deprecated
	public void process(StudioHisStrategyContext context, String line, String[] lines) throws Exception {
		// Only the typed overload is supported; the line-based entry always throws.
		throw new RuntimeException("不支持的方法调用:process");
	}
}
