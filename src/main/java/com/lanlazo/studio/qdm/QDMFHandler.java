/*
 * Adds a progress callback: seconds done, total seconds, message.
 */
package com.lanlazo.studio.qdm;

/**
 * 带进度通知的 QDM 处理句柄
 */
public interface QDMFHandler extends QDMHandler {

	public boolean pgsChange(int second, int totalSecond, String message);
}
