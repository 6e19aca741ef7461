package com.lorleza.wlan.sdk.device;

import com.lorleza.wlan.sdk.api.SdkApi;
import com.lorleza.wlan.sdk.engine.DeviceInfo;

import org.json.JSONObject;

/**
 * A host's login request, run on the config thread; the result goes to the callback.
 */
public final class ConfigTask implements Runnable {
	private final DeviceInfo deviceInfo;
	private final JSONObject params;
	private final SdkApi.AuthCallback callback;

	public ConfigTask(DeviceInfo deviceInfo, JSONObject params, SdkApi.AuthCallback callback) {
		this.deviceInfo = deviceInfo;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.onLoginResult(deviceInfo.login(params == null ? new JSONObject() : params));
	}
}
