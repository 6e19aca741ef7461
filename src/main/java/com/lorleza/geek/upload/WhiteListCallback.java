/*
 * Probe result handler that, with network, resets serverHost, fetches the whitelist and arms the
 * ten-minute recheck. Without network nothing happens: no fetch and no recheck is started from
 * here.
 */
package com.lorleza.geek.upload;

import com.lorleza.geek.config.SdkConfig;
import com.lorleza.geek.http.NetworkProbe;

/**
 * 连通性检测结果<br>
 * 成功:1.恢复服务地址到默认状态 2.获取最新白名单 3.重新安排检测<br>
 * 
 */
final class WhiteListCallback implements NetworkProbe.ResultCallback {

	final AuthChecker manager;

	WhiteListCallback(AuthChecker manager) {
		this.manager = manager;
	}

	@Override
	public void onResult(boolean hasNetwork) {
		if (hasNetwork) {
			SdkConfig.resetServerHost();
			WhiteListManager.getInstance().fetchWhiteList();
			manager.scheduleRecheck();
		}
	}

}
