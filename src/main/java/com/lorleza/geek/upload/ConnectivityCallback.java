/*
 * Second step of AuthChecker's recheck, receiving the probe result. Without network it clears
 * scheduled and re-arms the ten-minute check. With network it posts an empty JSON object to the
 * URL built from verifyHost and hands the reply to AuthHttpCallback.
 */
package com.lorleza.geek.upload;

import com.lorleza.geek.config.ReportKeys;
import com.lorleza.geek.config.SdkConfig;
import com.lorleza.geek.http.NetworkProbe;
import com.lorleza.geek.http.PlainStringCodec;
import com.lorleza.geek.http.RequestListeners;

import org.json.JSONObject;

/**
 * 连通性检测结果：无网络时重新安排检测，有网络时请求验证地址
 * 
 */
final class ConnectivityCallback implements NetworkProbe.ResultCallback {

	final AuthChecker manager;

	ConnectivityCallback(AuthChecker manager) {
		this.manager = manager;
	}

	@Override
	public void onResult(boolean hasNetwork) {

		if (!hasNetwork) {
			// The flag must be cleared first, or scheduleRecheck's guard would skip the post.
			manager.scheduled = false;
			manager.scheduleRecheck();
		} else {
			// The request body is always "{}".
			String json = new JSONObject().toString();
			String url = null;
			// Same rule as AuthChecker's builders, but reading verifyHost. A null verifyHost
			// leaves url null, and it is still passed to post.
			String path = SdkConfig.verifyHost;
			if (path != null) {
				if (path.contains(ReportKeys.SCHEME)) {
					url = path.replace(ReportKeys.HOST_TOKEN,
							ReportKeys.HOST_VALUE);
				} else {
					String host = SdkConfig.serverHost;
					path = path.replace(ReportKeys.HOST_TOKEN,
							ReportKeys.HOST_VALUE);
					url = host + path;
				}
			}

			RequestListeners.HttpCallback callback = new AuthHttpCallback(manager);

			new PlainStringCodec().post(url, json, callback);
		}
	}
}
