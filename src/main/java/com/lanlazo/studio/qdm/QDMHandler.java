/*
 * Callbacks for the start and the end of processing.
 */
package com.lanlazo.studio.qdm;

/**
 * QDM 处理句柄，通知开始与结束
 */
public interface QDMHandler {

	public void onBegin();

	public void onEnd();
}
