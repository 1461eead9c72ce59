package com.lanlazo.studio.history.handler;

import com.lanlazo.studio.history.entity.HisPortfolioBasic;
import com.lanlazo.studio.history.entity.StudioHisStrategyContext;

/**
 * 用于处理历史组合基本信息
 *
 */
public class StudioHistoryPortfolioBasicHandler extends StudioAbstractLogHandler {

	/**
	 * Creates and caches a portfolio basic the first time its id is seen; repeated begins with
	 * that id are ignored.
	 */
	public void processBegin(StudioHisStrategyContext context, HisPortfolioBasic portfolioBasic) throws Exception {

		if (context.getPortfolioBasic(portfolioBasic.getPortfolioId()) != null) {
			// 只保存第一个
			return;
		}
		context.addPortfolioBasic(portfolioBasic);

		this.getHisStrategyLogic().createHisPortfolioBasic(portfolioBasic);
	}

	/**
	 * Unlike the opt handler, this stores the passed object rather than the cached one, so the
	 * finish argument must carry the final values.
	 */
	public void processFinished(StudioHisStrategyContext context, HisPortfolioBasic portfolioBasic) throws Exception {
		if (context.getPortfolioBasic(portfolioBasic.getPortfolioId()) == null) {
			return;
		}

		// 更新组合基本信息
		this.getHisStrategyLogic().updateHisPortfolioBasic(portfolioBasic);
		// Removing the entry makes a second finish for this id a no-op, and lets a later begin
		// create the portfolio again.
		context.removePortfolioBasic(portfolioBasic.getPortfolioId());
	}

	@Override
	public void process(StudioHisStrategyContext context, String line, String[] lines) throws Exception {
		// Only the typed begin and finish methods are supported.
		throw new RuntimeException("Operating not supported.");
	}
}
