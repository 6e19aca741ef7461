/*
 * Probe result handler holding an upload delay. With network, it resets serverHost, starts
 * UploadManager.upload with the stored delay and arms the ten-minute recheck. Without network it
 * does nothing, so neither the upload nor a retry is started from here.
 */
package com.lorleza.geek.upload;

import com.lorleza.geek.config.SdkConfig;
import com.lorleza.geek.http.NetworkProbe;

/**
 * 连通性检测结果:<br>
 * 成功：1.恢复服务地址到默认状态 2.上传统计数据 3.重新安排检测<br>
 * 
 */
final class UploadRetryCallback implements NetworkProbe.ResultCallback {

	final AuthChecker manager;
	/**
	 * Passed unchanged to UploadManager.upload.
	 */
	final long delay;

	UploadRetryCallback(AuthChecker manager, long delay) {
		this.manager = manager;
		this.delay = delay;
	}

	@Override
	public void onResult(boolean hasNetwork) {
		if (hasNetwork) {
			SdkConfig.resetServerHost();
			UploadManager.getInstance().upload(delay);
			manager.scheduleRecheck();
		}
	}
}
