/*
 * Probe result handler that calls InitManager.scheduleRetry whatever the outcome. The probe result
 * only decides whether serverHost is reset beforehand and whether AuthChecker's ten-minute recheck
 * is armed afterwards.
 */
package com.lorleza.geek.upload;

import com.lorleza.geek.config.SdkConfig;
import com.lorleza.geek.http.NetworkProbe;

/**
 * 连通性检测结果<br>
 * 失败：安排重试<br>
 * 成功：1.恢复服务地址到默认状态 2.安排重试 3.重新安排检测<br>
 * 
 */
final class RetryCallback implements NetworkProbe.ResultCallback {

	final AuthChecker manager;

	RetryCallback(AuthChecker manager) {
		this.manager = manager;
	}

	@Override
	public void onResult(boolean hasNetwork) {
		if (hasNetwork) {
			SdkConfig.resetServerHost();
			InitManager.getInstance().scheduleRetry();
			// This does nothing if a recheck is already scheduled.
			manager.scheduleRecheck();
		} else {
			InitManager.getInstance().scheduleRetry();
		}
	}
}
