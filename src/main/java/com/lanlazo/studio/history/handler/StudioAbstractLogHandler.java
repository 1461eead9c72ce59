/*
 * Base for log handlers that holds the shared StudioHisStrategyLogic. It is null until
 * setHisStrategyLogic is called.
 */
package com.lanlazo.studio.history.handler;

import com.lanlazo.studio.history.logic.StudioHisStrategyLogic;

public abstract class StudioAbstractLogHandler implements StudioLogHandler {

	private StudioHisStrategyLogic hisStrategyLogic;

	public StudioHisStrategyLogic getHisStrategyLogic() {
		return hisStrategyLogic;
	}

	public void setHisStrategyLogic(StudioHisStrategyLogic hisStrategyLogic) {
		this.hisStrategyLogic = hisStrategyLogic;
	}

}
