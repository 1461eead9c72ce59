package com.lanlazo.studio.history.handler;

import com.lanlazo.studio.history.entity.HisOptBasic;
import com.lanlazo.studio.history.entity.StudioHisStrategyContext;

/**
 * 用于处理历史优化基本信息
 *
 */
public class StudioHistoryOptBasicHandler extends StudioAbstractLogHandler {

	/**
	 * Only the first opt basic seen for a class name is cached and created; later begins with that
	 * name return at once. On finish, the cached object is updated and dropped, so a second finish
	 * does nothing.
	 */
	public void processBegin(StudioHisStrategyContext context, HisOptBasic optBasic) throws Exception {

		if (context.getOptBasic(optBasic.getClassName()) != null) {
			// 只保存第一个
			return;
		}
		context.addOptBasic(optBasic);

		this.getHisStrategyLogic().createHisOptBasic(optBasic);
	}

	public void processFinished(StudioHisStrategyContext context, HisOptBasic optBasic) throws Exception {
		HisOptBasic optBasicDb = context.getOptBasic(optBasic.getClassName());
		if (optBasicDb == null) {
			return;
		}

		// 更新优化基本信息
		this.getHisStrategyLogic().updateHisOptBasic(optBasicDb);
		context.removeOptBasic(optBasicDb.getClassName());
	}

	@Override
	public void process(StudioHisStrategyContext context, String line, String[] lines) throws Exception {
		// Only processBegin and processFinished are supported.
		throw new RuntimeException("Operating not supported.");
	}
}
